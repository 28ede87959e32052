package com.evrerel.qidian.discover.bean;

/**
 * A banner of the Discover tab: its picture and, when set, the page it opens.
 */
public class BannerAd {
    public int imgId;
    public String bannerUrl;
    public String bannerTitle;
}
