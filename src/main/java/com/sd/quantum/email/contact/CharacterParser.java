package com.sd.quantum.email.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Locale;

/**
 * 汉字转拼音，用于联系人的排序与搜索
 */
public class CharacterParser {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of a Chinese character, or null for any other character.
     */
    private static String pinyin(char c) {
        try {
            String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return all == null || all.length == 0 ? null : all[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The upper-case first letter of a name's spelling, or "#" when it starts with no letter.
     */
    public static String getSortLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char first = name.trim().charAt(0);
        String spell = pinyin(first);
        char letter = spell != null ? spell.charAt(0) : first;
        return letter < 128 && Character.isLetter(letter) ? String.valueOf(letter).toUpperCase(Locale.ROOT) : "#";
    }

    /**
     * The spelling of a name: each Chinese character by its pinyin, each word of letters or digits as it is, lower
     * case; the initials take one letter of each. Other characters are left out. Null for no name.
     */
    public static SortToken parseSortKey(String name) {
        if (name == null) {
            return null;
        }
        SortToken token = new SortToken();
        StringBuilder simple = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        boolean inWord = false;
        for (char c : name.toCharArray()) {
            String spell = pinyin(c);
            if (spell != null) {
                simple.append(spell.charAt(0));
                whole.append(spell);
                inWord = false;
            } else if (Character.isLetterOrDigit(c)) {
                char lower = Character.toLowerCase(c);
                if (!inWord) {
                    simple.append(lower);
                }
                whole.append(lower);
                inWord = true;
            } else {
                inWord = false;
            }
        }
        token.simpleSpell = simple.toString();
        token.wholeSpell = whole.toString();
        return token;
    }

    /**
     * Same as parseSortKey.
     */
    public static SortToken parseSortKeyLollipop(String name) {
        return parseSortKey(name);
    }
}
