package com.sd.quantum.email.bean;

/**
 * One message of an AI chat: who said it ("system", "user" or "assistant") and what was said.
 */
public class HistoryBean {

    private String role;
    private String content;

    public String getRole() {
        return this.role;
    }

    public String getContent() {
        return this.content;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
