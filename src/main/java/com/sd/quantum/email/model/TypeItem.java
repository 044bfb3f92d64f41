package com.sd.quantum.email.model;

/**
 * An encryption type the send screen offers (0 none, 1 key, 2 password) and whether it is chosen.
 */
public class TypeItem
{
  public String name;
  public int type;
  public boolean isSelected;

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public boolean isSelected()
  {
    return isSelected;
  }

  public void setSelected(boolean selected)
  {
    isSelected = selected;
  }
}
