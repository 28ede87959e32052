package com.evrerel.qidian.discover.bean;

/**
 * A plug-in tile of the Discover grid: its name and icon.
 */
public class DisPlug {
    public String appName;
    public int imgId;

    public DisPlug(String appName, int imgId) {
        this.appName = appName;
        this.imgId = imgId;
    }
}
