package com.sd.quantum.email.version;

/**
 * The back end's answer to a version check: the newest version, its package's address, name, publish date and
 * notes, and whether the update is mandatory ("0" no dialog, "1" mandatory, "2" optional).
 */
public class RequestVersion {

    private String version;
    private String url;
    private String name;
    private String pubdata;
    private String notes;
    private String mandatory;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPubdata() {
        return pubdata;
    }

    public String getNotes() {
        return notes;
    }

    public String getMandatory() {
        return mandatory;
    }
}
