/*
 * A LitePal row with an id and three text fields; each setter returns the row itself, so values
 * can be set in one chained expression before save.
 */
package com.sd.quantum.email.table;

import org.litepal.crud.LitePalSupport;

/**
 * A risk keyword that marks mail in the list.
 */
public class KeywordList extends LitePalSupport {

    /**
     * LitePal fills this with the row's primary key once the row is saved.
     */
    private long id;
    private String name;
    private String nameEn;
    private String nameType;

    public long getId() {
        return id;
    }

    public KeywordList setId(long id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public KeywordList setName(String name) {
        this.name = name;
        return this;
    }

    public String getNameEn() {
        return nameEn;
    }

    public KeywordList setNameEn(String nameEn) {
        this.nameEn = nameEn;
        return this;
    }

    public String getNameType() {
        return nameType;
    }

    public KeywordList setNameType(String nameType) {
        this.nameType = nameType;
        return this;
    }
}
