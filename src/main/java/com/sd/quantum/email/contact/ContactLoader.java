/*
 * Keeps one shared in-memory copy of the local contacts and filters it for a search query.
 * getInstance builds the cache on its first call: it reads all contacts newest first, shows the
 * address when the nickname is empty and decodes the nickname otherwise, keeps only the most
 * recent contact per address (ignoring case, on API 24 and above) and wraps each contact in a
 * LocalContactSort. load and loadSplit match a query against the nickname, the full pinyin, the
 * initials and the address, set searchKey on each hit, sort the hits by sortLetter and rebuild the
 * shared alphabet string. refreshCache replaces the cache from the database. All of this state is
 * static, so every caller sees the same lists.
 */
package com.sd.quantum.email.contact;

import android.os.Build;
import android.text.TextUtils;

import com.sd.quantum.email.kit.PartUtil;
import com.sd.quantum.email.table.LocalContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ContactLoader {
    /**
     * Contacts as read by getInstance or refreshCache; sortList is built from this list.
     */
    private static List<LocalContact> dbList;
    /**
     * Source for load and loadSplit; stays null until getInstance finds at least one contact or
     * refreshCache runs.
     */
    private static List<LocalContactSort> sortList;
    private static ContactLoader contactLoader;
    /**
     * Distinct sortLetter values of the last load or loadSplit result, in sorted order; each of
     * those calls resets it to empty first.
     */
    private static String alphabet = "";

    private ContactLoader() {}

    public static String getAlphabet() {
        return alphabet;
    }

    /**
     * Lazy singleton without locking. The cache is filled only on the first call, so if the
     * database is empty then, sortList stays null and searches return nothing until refreshCache
     * is called.
     */
    public static ContactLoader getInstance() {
        if (contactLoader == null) {
            contactLoader = new ContactLoader();
            List<LocalContact> dbList2 = ContactUtil.queryAll();
            if (dbList2 != null && dbList2.size() > 0) {
                for (int i = 0; i < dbList2.size(); i++) {
                    String nick = dbList2.get(i).getNickname();
                    if (nick == null || nick.isEmpty()) {
                        nick = dbList2.get(i).getAddress();
                    } else {
                        nick = PartUtil.decodeNickName(nick);
                    }
                    dbList2.get(i).setNickname(nick);
                }
                List<LocalContact> dbList3 = null;
                // The stream filter runs only on API 24 and above; on older devices dbList3 stays
                // null and the full list, duplicates included, is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // keep only the first contact per address, ignoring case
                    Set<String> seenAddresses = new HashSet<>();
                    dbList3 = dbList2.stream().filter(p -> {
                        String k = p.getAddress().toLowerCase();
                        // Set.add returns false for an address already seen, so only the first
                        // occurrence survives, which is the newest because queryAll orders by
                        // lastTime descending.
                        return seenAddresses.add(k);
                    }).collect(Collectors.toList());
                }
                // A non-empty input always leaves at least one entry after the filter, so this
                // fallback only takes effect when the filter was skipped.
                if (dbList3 == null || dbList3.size() == 0) {
                    dbList = dbList2;
                } else {
                    dbList = dbList3;
                }
                sortList = new ArrayList<>();
                for (LocalContact model : dbList) {
                    LocalContactSort sort = new LocalContactSort(model);
                    sortList.add(sort);
                }
            }
            return contactLoader;
        }
        return contactLoader;
    }

    /**
     * Finds the shortest run of characters in letter whose full spelling contains key. It first
     * checks the whole name's wholeSpell, then tries substrings by growing length i and, within
     * each length, from left to right, returning the first hit. For a two-character name spelled
     * "zhang"+"san" and key "san", length 1 tries character 0 (no) and then character 1 (yes), and
     * returns that single character. It returns "" when no token is produced, nothing matches or
     * parsing throws.
     */
    private static String getSearchKey(String letter, String key) {
        SortToken token;
        // Below API 21 the older parser is used; both parsers yield a SortToken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            token = CharacterParser.parseSortKey(letter);
        } else {
            token = CharacterParser.parseSortKeyLollipop(letter);
        }
        if (null == token) {
            return "";
        } else {
            key = key.toLowerCase();
            String sp = token.wholeSpell;
            sp = sp.toLowerCase();
            // Any exception while parsing the pieces, for example a null token for a substring,
            // ends the search with "".
            try {
                if (sp.contains(key)) {
                    int len = letter.length();
                    for (int i = 1; i <= len; i++) {
                        for (int j = 0; j <= len - i; j++) {
                            String next = letter.substring(j, j + i);
                            SortToken st_next;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                st_next = CharacterParser.parseSortKey(next);
                            } else {
                                st_next = CharacterParser.parseSortKeyLollipop(next);
                            }
                            String sp_next = st_next.wholeSpell;
                            sp_next = sp_next.toLowerCase();
                            if (sp_next.contains(key)) {
                                return next;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    private static List<LocalContactSort> splitContactAddress(LocalContactSort sort, boolean iskey, String key) {
        List<LocalContactSort> myList = new ArrayList<>();
        if (sort.address == null) {
            myList.add(sort);
            return myList;
        }
        // The address is trimmed first, so double spaces only at the ends do not count as a
        // separator. A null address or one without a separator returns the original object with
        // its current searchKey.
        if (!sort.address.trim().contains("  ")) {
            myList.add(sort);
            return myList;
        }
        if (!iskey) {
            String address = sort.address.trim();
            String[] addressArr = address.split("  ");
            for (int i = 0; i < addressArr.length; i++) {
                LocalContact localContact = new LocalContact();
                localContact.setUuid(sort.uuid);
                localContact.setAddress(addressArr[i]);
                localContact.setNickname(sort.nickName);
                LocalContactSort localContactSort = new LocalContactSort(localContact);
                localContactSort.searchKey = key;
                myList.add(localContactSort);
            }
        } else {
            String address = sort.address.trim();
            String[] addressArr = address.split("  ");
            for (int i = 0; i < addressArr.length; i++) {
                if (addressArr[i].toLowerCase().contains(key.toLowerCase())) {
                    LocalContact localContact = new LocalContact();
                    localContact.setUuid(sort.uuid);
                    localContact.setAddress(addressArr[i]);
                    localContact.setNickname(sort.nickName);
                    LocalContactSort localContactSort = new LocalContactSort(localContact);
                    localContactSort.searchKey = key;
                    myList.add(localContactSort);
                }
            }
        }
        return myList;
    }

    /**
     * Tries the tests in order: nickname substring, pinyin run via getSearchKey, initials, then
     * address. The first test that matches sets searchKey and ends the checks for that contact. An
     * empty query returns every contact with searchKey "####". The returned entries are the cached
     * objects themselves, so searchKey and showLetter are changed in place.
     */
    public List<LocalContactSort> load(String query) {
        alphabet = "";
        List<LocalContactSort> myList = new ArrayList<>();
        if (sortList == null || sortList.size() == 0) {
            return myList;
        }
        for (LocalContactSort sort : sortList) {
            new StringBuilder().append("sort===").append(sort.toString());
            if (TextUtils.isEmpty(query)) {
                sort.searchKey = "####";
                myList.add(sort);
            } else {
                //输入key
                String key = query.toLowerCase();
                // A nickname match stores the query in its original case as searchKey.
                if (sort.nickName != null && sort.nickName.toLowerCase().contains(key)) {
                    sort.searchKey = query;
                    myList.add(sort);
                    continue;
                }

                //在 汉字内 提取搜索部分
                String find = getSearchKey(sort.nickName, key); //在汉字中中提取搜索部分
                if (!TextUtils.isEmpty(find)) { //搜索部分不为空
                    sort.searchKey = find;
                    myList.add(sort);
                } else {
                    //搜索缩写
                    String simpleNick = sort.simpleSpell.toLowerCase();
                    if (simpleNick.contains(key)) { //搜索缩写
                        Pattern p = Pattern.compile(Pattern.quote(key));
                        Matcher m = p.matcher(simpleNick.toLowerCase());
                        if (m.find()) {
                            //定位搜索对象
                            try {
                                // This maps the match position in the initials onto the nickname,
                                // one initial per character: initials "zs" and key "s" give start
                                // 1, so searchKey becomes the nickname's second character. If the
                                // nickname is shorter than start plus the query length, substring
                                // throws and the contact is left out.
                                sort.searchKey = sort.nickName.substring(m.start(), m.start() + query.length());
                                myList.add(sort);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A contact whose initials contain the key never reaches the address test,
                        // even if the substring step above failed.
                        continue;
                    }

                    //地址搜索
                    if (sort.address.toLowerCase().contains(key)) {
                        sort.searchKey = query;
                        myList.add(sort);
                        continue;
                    }
                }
            }
        }
        //最后排序，获取字母字符串
        if (myList.size() > 0) {
            // Sorts the hits by sortLetter, then sets showLetter only on the first entry of each
            // run of equal letters and appends that letter to alphabet. For example, letters A, A,
            // B give showLetter true, false, true and alphabet "AB".
            Collections.sort(myList);
            String lastLetter = null;
            for (LocalContactSort sort : myList) {
                if (lastLetter != null && lastLetter.equals(sort.sortLetter)) {
                    sort.showLetter = false;
                } else {
                    lastLetter = sort.sortLetter;
                    sort.showLetter = true;
                    alphabet += sort.sortLetter;
                }
            }
        }
        return myList;
    }

    /**
     * Uses the same matching order as load, but passes each hit through splitContactAddress, so a
     * contact with several addresses yields one row per address. An address match keeps only the
     * addresses that contain the query; the other matches keep all of them. Split rows are new
     * objects, while unsplit rows are the cached objects.
     */
    public List<LocalContactSort> loadSplit(String query) {
        alphabet = "";
        List<LocalContactSort> myList = new ArrayList<>();
        if (sortList == null || sortList.size() == 0) {
            return myList;
        }
        for (LocalContactSort sort : sortList) {
            new StringBuilder().append("sort===").append(sort.toString());
            if (TextUtils.isEmpty(query)) {
                sort.searchKey = "####";
                myList.add(sort);
            } else {
                String key = query.toLowerCase();
                //输入key

                if (sort.nickName != null && sort.nickName.toLowerCase().contains(key)) {
                    sort.searchKey = query;
                    myList.addAll(splitContactAddress(sort, false, query));
                    continue;
                }

                //在 汉字内 提取搜索部分
                String find = getSearchKey(sort.nickName, key); //在汉字中中提取搜索部分
                if (!TextUtils.isEmpty(find)) { //搜索部分不为空
                    sort.searchKey = find;
                    // For a pinyin or initials match, the copies get the matched part of the
                    // nickname as searchKey, not the query.
                    myList.addAll(splitContactAddress(sort, false, find));
                } else {
                    //搜索缩写
                    String simpleNick = sort.simpleSpell.toLowerCase();
                    if (simpleNick.contains(key)) { //搜索缩写
                        Pattern p = Pattern.compile(Pattern.quote(key));
                        Matcher m = p.matcher(simpleNick.toLowerCase());
                        if (m.find()) {
                            //定位搜索对象
                            try {
                                sort.searchKey = sort.nickName.substring(m.start(), m.start() + query.length());
                                myList.addAll(splitContactAddress(sort, false, sort.searchKey));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }

                    //地址搜索
                    if (sort.address.toLowerCase().contains(key)) {
                        sort.searchKey = query;
                        myList.addAll(splitContactAddress(sort, true, query));
                        continue;
                    }
                }
            }
        }
        //最后排序，获取字母字符串
        if (myList.size() > 0) {
            Collections.sort(myList);
            String lastLetter = null;
            for (LocalContactSort sort : myList) {
                if (lastLetter != null && lastLetter.equals(sort.sortLetter)) {
                    sort.showLetter = false;
                } else {
                    lastLetter = sort.sortLetter;
                    sort.showLetter = true;
                    alphabet += sort.sortLetter;
                }
            }
        }
        return myList;
    }

    /**
     * Rebuilds the cache straight from queryAll. Nicknames are used as stored and duplicate
     * addresses are kept, unlike in getInstance. With no contacts, sortList becomes an empty list
     * rather than null.
     */
    public void refreshCache() {
        if (dbList != null) {
            dbList.clear();
        }
        dbList = ContactUtil.queryAll(); // 数据库读取联系人指令
        sortList = new ArrayList<>();
        for (LocalContact model : dbList) { // 将每一个联系人转换成拼音信息
            // Building a LocalContactSort saves a new uuid for any contact that has none.
            LocalContactSort sort = new LocalContactSort(model);
            sortList.add(sort);
        }
    }
}
