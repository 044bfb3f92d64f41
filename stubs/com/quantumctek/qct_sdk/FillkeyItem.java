/*
 * Stand-in for the quantum-key SDK's FillkeyItem (com.quantumctek.qct_sdk): where and how many soft keys to fill.
 */
package com.quantumctek.qct_sdk;

public class FillkeyItem {

    private int keyLen;
    private String appName;
    private String softkeyPath;
    private String userPin;
    private int userPinRetryCount;
    private String adminPin;
    private int adminPinRetryCount;

    public int getKeyLen() {
        return keyLen;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSoftkeyPath() {
        return softkeyPath;
    }

    public void setSoftkeyPath(String softkeyPath) {
        this.softkeyPath = softkeyPath;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setUserPinRetryCount(int userPinRetryCount) {
        this.userPinRetryCount = userPinRetryCount;
    }

    public void setAdminPin(String adminPin) {
        this.adminPin = adminPin;
    }

    public void setAdminPinRetryCount(int adminPinRetryCount) {
        this.adminPinRetryCount = adminPinRetryCount;
    }
}
