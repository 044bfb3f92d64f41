/*
 * Holds data only: fields with a getter and a setter each and no checks. The nested FidArrBean
 * describes one file of the attachment list.
 */
package com.sd.quantum.email.bean;

import java.util.List;

/**
 * The cloud attachment JSON a mail carries: the key the files are encrypted with (Base64) and each file's id,
 * name, size and expiry time.
 */
public class CloudFileHeadBean {

    private String fileKey;
    /**
     * Null until it is set; the getter returns this same list, so changes made through it change
     * the bean.
     */
    private List<FidArrBean> fidArr;

    public static class FidArrBean {

        private String fid;
        private String filename;
        private long size;
        /**
         * Kept as the string it arrives as; nothing here parses it.
         */
        private String time;

        public String getFid() {
            return this.fid;
        }

        public String getFilename() {
            return this.filename;
        }

        public long getSize() {
            return this.size;
        }

        public String getTime() {
            return this.time;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    public String getFileKey() {
        return this.fileKey;
    }

    public List<FidArrBean> getFidArr() {
        return this.fidArr;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFidArr(List<FidArrBean> fidArr) {
        this.fidArr = fidArr;
    }
}
