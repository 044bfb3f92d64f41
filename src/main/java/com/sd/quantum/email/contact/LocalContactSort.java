/*
 * Wraps a LocalContact with the pinyin data used for search and section sorting: initials
 * (simpleSpell), full spelling (wholeSpell) and sortLetter, all computed once in the constructor.
 * ContactLoader sets searchKey and showLetter on each query. Instances are ordered by sortLetter
 * using the Chinese collator.
 */
package com.sd.quantum.email.contact;

import android.os.Build;
import android.text.TextUtils;

import com.sd.quantum.email.table.LocalContact;

import java.text.Collator;
import java.util.Locale;

import unnamed.UuidUtil;

public class LocalContactSort implements Comparable {
    public LocalContact localContact;
    public String nickName;
    public String address;
    public String uuid;
    public String simpleSpell;//简拼
    public String wholeSpell;//全拼
    public String sortLetter;//拼音的首字母
    public String searchKey="";//搜索的key值
    public boolean showLetter = false;

    /**
     * Building an instance can write to the database: a contact without a uuid gets a generated
     * one and is saved. If the parser returns no token, simpleSpell and wholeSpell stay null.
     */
    public LocalContactSort(LocalContact model) {
        this.localContact = model;
        this.nickName = model.getNickname();
        this.address = model.getAddress();
        this.sortLetter = CharacterParser.getSortLetter(model.getNickname());
        SortToken token;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            token = CharacterParser.parseSortKey(model.getNickname());
        } else {
            token = CharacterParser.parseSortKeyLollipop(model.getNickname());
        }
        if (null != token) {
            this.simpleSpell = token.simpleSpell;
            this.wholeSpell = token.wholeSpell;
        }
        String uuid = model.getUuid();
        if (TextUtils.isEmpty(uuid)) { // 添加 UUID
            uuid = UuidUtil.generate();
            model.setUuid(uuid);
            model.save();
        }
        this.uuid = uuid;
    }

    @Override
    public int compareTo(Object o) {
        LocalContactSort another = (LocalContactSort) o;
        // Negating compare(another, this) has the same sign as compare(this, another), which gives
        // ascending order by sortLetter.
        return -Collator.getInstance(Locale.CHINA).compare(another.sortLetter, sortLetter);
    }

    @Override
    public String toString() {
        return "LocalContactSort{" +
                "nickName='" + nickName + '\'' +
                ", address='" + address + '\'' +
                ", simpleSpell='" + simpleSpell + '\'' +
                ", wholeSpell='" + wholeSpell + '\'' +
                ", sortLetter='" + sortLetter + '\'' +
                '}';
    }
}
