package com.sd.quantum.email.model;

/**
 * A downloaded attachment as the attachment manager lists it, with the message it came from.
 */
public class AttachmentItem
{
  public String name;
  public String path;
  public String type;
  public int size;
  public String folder_name;
  public long msg_uid;
  public String msg_uuid;
  public String msg_sender;
  public String msg_sender_address;
  public String msg_time;
}
