package com.sd.quantum.email.bean;

/**
 * The back end's answer to a cloud file upload: a code ("200" on success) and the file's id and expiry.
 */
public class CloudFileResultBean {

    private String code;
    private String msg;
    private DataBean data;

    public static class DataBean {

        private String fid;
        private String expire_time;

        public String getFid() {
            return this.fid;
        }

        public String getExpire_time() {
            return this.expire_time;
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public DataBean getData() {
        return this.data;
    }
}
