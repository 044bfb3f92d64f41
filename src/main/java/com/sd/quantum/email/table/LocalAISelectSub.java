/*
 * A LitePal row pairing a subject text with an int type and a selected flag. Setters return the
 * row, so calls chain, as in new LocalAISelectSub().setSubject(s).setType(t).save().
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A choice shown in the AI assistant (subject, length, tone, language).
 */
public class LocalAISelectSub extends LitePalSupport {

    private long id;
    private String subject;
    private int type;
    /**
     * Stored with the row, so a saved choice keeps its selected state when it is read back.
     */
    private boolean select;

    public long getId() {
        return id;
    }

    public LocalAISelectSub setId(long id) {
        this.id = id;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public LocalAISelectSub setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public int getType() {
        return type;
    }

    public LocalAISelectSub setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isSelect() {
        return select;
    }

    public LocalAISelectSub setSelect(boolean select) {
        this.select = select;
        return this;
    }
}
