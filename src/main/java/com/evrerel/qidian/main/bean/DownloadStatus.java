/*
 * DownloadStatus is a serializable holder for one download's count, its STATE and whether it is
 * the first load. State starts null until set, and num and isFirstLoad start as 0 and false.
 */
package com.evrerel.qidian.main.bean;

import java.io.Serializable;

/**
 * 下载状态
 */

public class DownloadStatus implements Serializable{
    public enum STATE{
        not_download,
        is_downloading,
        download_failed,
        download_succeed
    }

    private long num;
    private STATE state;

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    private boolean isFirstLoad;

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setIsFirstLoad(boolean isFirstLoad) {
        this.isFirstLoad = isFirstLoad;
    }
}
