package com.sd.quantum.email.model;

/**
 * An organisation the user can join: its code, its name and the join state (1 joined, 2 applied, 3 not joined).
 */
public class OrgJoinItem
{
  public String org_code;
  public String org_name;
  public int join_status;
}
