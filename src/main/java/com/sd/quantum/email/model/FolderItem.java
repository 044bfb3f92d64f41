package com.sd.quantum.email.model;

/**
 * A mail folder: the name shown to the user and the folder's name on the server.
 */
public class FolderItem
{
  public FolderItem(String chName, String enName)
  {
    this.chName = chName;
    this.enName = enName;
  }

  public String chName;
  public String enName;
}
