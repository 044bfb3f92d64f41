package com.sd.quantum.email.event;

/**
 * The key SDK's answer to a change of a key group's members, as the JSON result it gave.
 */
public class UpdateGroupMembersEvent {

    public final String response;

    private UpdateGroupMembersEvent(String response) {
        this.response = response;
    }

    public static UpdateGroupMembersEvent create(String response) {
        return new UpdateGroupMembersEvent(response);
    }
}
