package com.sd.quantum.email.bean;

/**
 * A scope tab of the global search (all, sender, recipient, subject, body) and whether it is chosen.
 */
public class SearchAllTitleBean {

    private String id;
    private String title;
    private boolean select;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSelect() {
        return this.select;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
