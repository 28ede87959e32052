package com.evrerel.qidian.attendance2.bean;

/**
 * An attendance Wi-Fi: its SSID and BSSID (kept as JSON in a rule's attendWifi).
 */
public class WifiBean {
    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
