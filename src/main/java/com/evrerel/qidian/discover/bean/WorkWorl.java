package com.evrerel.qidian.discover.bean;

/**
 * A post of the "工作圈" list: images, likes (okSize) and comments (talkSize) are JSON array texts.
 */
public class WorkWorl {
    public int id;
    public String creator;
    public long createTime;
    public String content;
    public String images;
    public String okSize;
    public String talkSize;
}
