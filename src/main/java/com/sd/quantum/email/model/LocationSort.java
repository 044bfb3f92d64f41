/*
 * Wraps a LocationInfo with the display name and spelling data needed for an alphabetical,
 * searchable list. The main constructor picks the English or Chinese name, then derives the sort
 * letter and the short and full spellings from it through CharacterParser. The other constructors
 * set the fields directly. compareTo orders items by sortLetter using a Chinese-locale Collator,
 * while callers set searchKey and showLetter through the setters.
 */
package com.sd.quantum.email.model;

import com.sd.quantum.email.utils.CharacterParser;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import unnamed.SpellResult;

public class LocationSort implements Comparable<LocationSort>
{
  public LocationInfo locationInfo;
  public String name;      //显示的数据
  public String simpleSpell;  //简拼
  public String wholeSpell; //全拼
  public String sortLetter;  //显示数据拼音的首字母
  public String searchKey = "";//搜索字段
  public boolean showLetter = false;


  public LocationSort(LocationInfo locationInfo, boolean isEnglish)
  {
    this.locationInfo = locationInfo;

    // The language is fixed here: the name, sort letter and spellings all follow it, so switching
    // language means building new objects or resetting these fields.
    String displayName = isEnglish ? locationInfo.getEnglish_name() : locationInfo.getChinese_name();

    this.name = displayName;
    this.sortLetter = CharacterParser.getSortLetter(displayName);

    SpellResult spellResult = CharacterParser.parseSpell(this.name);
    this.simpleSpell = spellResult.simpleSpell;
    this.wholeSpell = spellResult.wholeSpell;


  }

  /**
   * Leaves the other fields null; searchKey starts empty and showLetter false.
   */
  public LocationSort()
  {

  }

  public LocationSort(LocationInfo locationInfo, String name, String simpleSpell, String wholeSpell, String sortLetter, String searchKey, boolean showLetter)
  {
    this.locationInfo = locationInfo;
    this.name = name;
    this.simpleSpell = simpleSpell;
    this.wholeSpell = wholeSpell;
    this.sortLetter = sortLetter;
    this.searchKey = searchKey;
    this.showLetter = showLetter;
  }

  public LocationInfo getLocationInfo()
  {
    return locationInfo;
  }

  public void setLocationInfo(LocationInfo locationInfo)
  {
    this.locationInfo = locationInfo;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getSimpleSpell()
  {
    return simpleSpell;
  }

  public void setSimpleSpell(String simpleSpell)
  {
    this.simpleSpell = simpleSpell;
  }

  public String getWholeSpell()
  {
    return wholeSpell;
  }

  public void setWholeSpell(String wholeSpell)
  {
    this.wholeSpell = wholeSpell;
  }

  public String getSortLetter()
  {
    return sortLetter;
  }

  public void setSortLetter(String sortLetter)
  {
    this.sortLetter = sortLetter;
  }

  public String getSearchKey()
  {
    return searchKey;
  }

  public void setSearchKey(String searchKey)
  {
    this.searchKey = searchKey;
  }

  public boolean isShowLetter()
  {
    return showLetter;
  }

  public void setShowLetter(boolean showLetter)
  {
    this.showLetter = showLetter;
  }

  @Override
  public int compareTo(LocationSort another)
  {
    //按中文排序规则升序
    Comparator cmp = Collator.getInstance(Locale.CHINA);
    // Negating compare(another, this) gives the same sign as compare(this, another), so the order
    // is ascending: with sort letters A and B, A sorts first.
    return -cmp.compare(another.sortLetter, this.sortLetter);

  }

  @Override
  public String toString() {
    return "LocationSort{" +
            "locationInfo=" + locationInfo +
            ", name='" + name + '\'' +
            ", simpleSpell='" + simpleSpell + '\'' +
            ", wholeSpell='" + wholeSpell + '\'' +
            ", sortLetter='" + sortLetter + '\'' +
            ", searchKey='" + searchKey + '\'' +
            ", showLetter=" + showLetter +
            '}';
  }
}
