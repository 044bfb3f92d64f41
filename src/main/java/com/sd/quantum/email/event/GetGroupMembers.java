package com.sd.quantum.email.event;

/**
 * The key SDK's member list of a key group, as the JSON result it gave.
 */
public class GetGroupMembers {

    public final String data;

    private GetGroupMembers(String data) {
        this.data = data;
    }

    public static GetGroupMembers create(String data) {
        return new GetGroupMembers(data);
    }
}
