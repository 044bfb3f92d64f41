package com.sd.quantum.email.bean;

import java.util.List;

/**
 * The back end's list of the mail accounts bound to the app user; is_public is "1" for a shared mailbox.
 */
public class BindAccountInfoBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public static class DataBean {

        private String account;
        private String is_public;

        public String getAccount() {
            return this.account;
        }

        public String getIs_public() {
            return this.is_public;
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public List<DataBean> getData() {
        return this.data;
    }
}
