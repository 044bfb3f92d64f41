/*
 * Plain mutable holder for one chat list entry: the text inputs a request is built from (keyword,
 * real keyword, subject, tone, length, language, polished text, email content), the returned
 * result text, and the status, loading and play values. No accessor validates or converts
 * anything, so nulls are stored as given, the int fields start at 0 and play starts false.
 */
package com.sd.quantum.email.bean;

public class AIChatListBean {

    private String emailContent;
    /**
     * keyword, loading and play are public as well as having accessors, so code may change them
     * directly; both routes read and write the same field.
     */
    public String keyword;
    private String languageType;
    private String lengthType;
    public int loading;

    public boolean play;
    /**
     * realKeyword is kept apart from keyword; neither setter touches the other field, so callers
     * must set each one they need.
     */
    private String realKeyword;
    private String resultContent;
    private int status;
    private String subject;
    private String tone;
    private String writingPolished;

    public String getEmailContent() {
        return this.emailContent;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public String getLanguageType() {
        return this.languageType;
    }

    public String getLengthType() {
        return this.lengthType;
    }

    public int getLoading() {
        return this.loading;
    }

    public String getRealKeyword() {
        return this.realKeyword;
    }

    public String getResultContent() {
        return this.resultContent;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getTone() {
        return this.tone;
    }

    public String getWritingPolished() {
        return this.writingPolished;
    }

    public boolean isPlay() {
        return this.play;
    }

    public void setEmailContent(String emailContent) {
        this.emailContent = emailContent;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public void setLengthType(String lengthType) {
        this.lengthType = lengthType;
    }

    public void setLoading(int loading) {
        this.loading = loading;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setRealKeyword(String realKeyword) {
        this.realKeyword = realKeyword;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setWritingPolished(String writingPolished) {
        this.writingPolished = writingPolished;
    }
}
