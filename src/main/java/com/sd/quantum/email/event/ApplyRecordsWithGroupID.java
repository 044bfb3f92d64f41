package com.sd.quantum.email.event;

/**
 * The key SDK's read records of a key group, as the JSON result it gave.
 */
public class ApplyRecordsWithGroupID {

    public final String data;

    private ApplyRecordsWithGroupID(String data) {
        this.data = data;
    }

    public static ApplyRecordsWithGroupID create(String data) {
        return new ApplyRecordsWithGroupID(data);
    }
}
