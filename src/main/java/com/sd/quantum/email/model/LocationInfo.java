package com.sd.quantum.email.model;

/**
 * A country or region with its phone area code, as the area-code picker lists it.
 */
public class LocationInfo
{
  private String chinese_name;
  private String english_name;
  private String phone_code;

  public String getChinese_name()
  {
    return chinese_name;
  }

  public String getEnglish_name()
  {
    return english_name;
  }

  public String getPhone_code()
  {
    return phone_code;
  }
}
