package com.sd.quantum.email.kit;

/**
 * The headers the app writes on its mail: the key group, mail type (0 plain, 1 encrypted, 2 password), burn after
 * reading, forwarding, the quantum UUID and the cloud attachment JSON, with the message's UID.
 */
public class MessageHeaderResult {
    public long uid;
    public String groupKeyId = "";
    public int emailType;
    public String readFired = "";
    public String xForward = "";
    public String xUUID = "";
    public String fid = "";
}
