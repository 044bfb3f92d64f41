package com.sd.quantum.email.contact;

/**
 * The spelling of a name for sorting and search: the initials (simpleSpell) and the whole pinyin (wholeSpell).
 */
public class SortToken {
    public String simpleSpell = "";
    public String wholeSpell = "";
}
