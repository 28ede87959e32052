package com.evrerel.qidian.contact.bean;

/**
 * One cloud backup of the personal address book, as the backup list returns it: its id, how many
 * contacts it holds, when it was uploaded (epoch ms) and where its content is downloaded from.
 */
public class ContactsBackupItemBean {
    private String id;
    private int total;
    private long time;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
