package com.sd.quantum.email.event;

import com.sd.quantum.email.kit.Message;

import java.util.List;

/**
 * The result of a folder sync: the messages that changed and the UIDs that are gone from the server.
 */
public class MessageUpdateEvent {

    public final List<Message> msgList;
    public final long[] invalidArr;
    public final String folderName;

    public MessageUpdateEvent(List<Message> msgList, long[] invalidArr, String folderName) {
        this.msgList = msgList;
        this.invalidArr = invalidArr;
        this.folderName = folderName;
    }
}
