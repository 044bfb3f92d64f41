/*
 * Holds a contact's address and a nickname that AddressNameUtil reformats at construction.
 * Equality and hashing use only the address, so two items with the same address but different
 * nicknames count as one in sets and map keys.
 */
package com.sd.quantum.email.model;

import java.io.Serializable;
import java.util.Objects;

import unnamed.AddressNameUtil;

public class ContactItem implements Serializable
{
  public ContactItem(String address, String nickname)
  {
    this.address = address;
    this.nickname = AddressNameUtil.formatName(nickname, 13);
  }

  public String address;
  public String nickname;

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ContactItem that = (ContactItem) o;
    return Objects.equals(address, that.address);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(address);
  }
}
