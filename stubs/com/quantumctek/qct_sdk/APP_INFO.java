/*
 * Stand-in for the quantum-key SDK's APP_INFO (com.quantumctek.qct_sdk): the app and account a call is about.
 */
package com.quantumctek.qct_sdk;

public class APP_INFO {

    private int appType;
    private String appAccount;

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppAccount() {
        return appAccount;
    }

    public void setAppAccount(String appAccount) {
        this.appAccount = appAccount;
    }
}
