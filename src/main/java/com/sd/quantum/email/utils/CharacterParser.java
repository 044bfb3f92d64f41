package com.sd.quantum.email.utils;

import com.sd.quantum.email.contact.SortToken;

import unnamed.SpellResult;

/**
 * The contact package's CharacterParser, for place names.
 */
public class CharacterParser {

    public static String getSortLetter(String name) {
        return com.sd.quantum.email.contact.CharacterParser.getSortLetter(name);
    }

    /**
     * The initials and the whole pinyin of a name; empty for no name.
     */
    public static SpellResult parseSpell(String name) {
        SpellResult result = new SpellResult();
        SortToken token = com.sd.quantum.email.contact.CharacterParser.parseSortKey(name);
        if (token != null) {
            result.simpleSpell = token.simpleSpell;
            result.wholeSpell = token.wholeSpell;
        }
        return result;
    }
}
