/*
 * Request envelope with appType, requestSn and token at the top level and the payload in the
 * nested DataBean, which names the model, lists the messages and holds the stream flag.
 */
package com.sd.quantum.email.bean;

import java.util.List;

public class AIRequestBean {

    private String appType;
    private DataBean data;
    private String requestSn;
    private String token;

    public static class DataBean {

        /**
         * setMessages keeps the caller's list object rather than a copy, so later changes to that
         * list are seen through getMessages.
         */
        private List<HistoryBean> messages;
        private String model;
        private boolean stream;

        public List<HistoryBean> getMessages() {
            return this.messages;
        }

        public String getModel() {
            return this.model;
        }

        /**
         * stream is false until setStream is called.
         */
        public boolean isStream() {
            return this.stream;
        }

        public void setMessages(List<HistoryBean> messages) {
            this.messages = messages;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setStream(boolean stream) {
            this.stream = stream;
        }
    }

    public String getAppType() {
        return this.appType;
    }

    public DataBean getData() {
        return this.data;
    }

    public String getRequestSn() {
        return this.requestSn;
    }

    public String getToken() {
        return this.token;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setRequestSn(String requestSn) {
        this.requestSn = requestSn;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
