/*
 * Carries the eight string settings that initVpnSdk receives: appname, cspurl, vpnserverip,
 * deviceinfo, ukeytype, username, usertoken and configpath. Each field has a getter and setter
 * that only read or assign it, with no validation or defaults, so any field never set stays null.
 * VpnSdkImp.initVpnSdk passes the whole object on to NativeLib without reading it, so each value
 * reaches that layer exactly as the caller set it.
 */
package com.sd.quantum.nativelib.bean;

public class VPN_INFO {
    private String appname;
    private String cspurl;
    private String vpnserverip;
    private String deviceinfo;
    private String ukeytype;
    private String username;
    private String usertoken;
    private String configpath;


    public String getAppname() {
        return appname;
    }

    public String getConfigpath() {
        return configpath;
    }

    public String getCspurl() {
        return cspurl;
    }

    public String getDeviceinfo() {
        return deviceinfo;
    }

    public String getUkeytype() {
        return ukeytype;
    }

    public String getUsername() {
        return username;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public String getVpnserverip() {
        return vpnserverip;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setConfigpath(String configpath) {
        this.configpath = configpath;
    }

    public void setCspurl(String cspurl) {
        this.cspurl = cspurl;
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo;
    }

    public void setUkeytype(String ukeytype) {
        this.ukeytype = ukeytype;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public void setVpnserverip(String vpnserverip) {
        this.vpnserverip = vpnserverip;
    }
}
