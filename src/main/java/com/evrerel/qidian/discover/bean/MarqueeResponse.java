package com.evrerel.qidian.discover.bean;

import java.util.List;

/**
 * The server's answer to the marquee request of a corporation.
 */
public class MarqueeResponse {
    private List<MarqueeBean> marquees;

    public List<MarqueeBean> getMarquees() {
        return marquees;
    }

    public void setMarquees(List<MarqueeBean> marquees) {
        this.marquees = marquees;
    }
}
