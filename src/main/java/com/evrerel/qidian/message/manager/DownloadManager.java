/*
 * Hands each download task's URL, target path and callback to one shared HttpUtils. Results reach
 * the caller only through the task's callback.
 */
package com.evrerel.qidian.message.manager;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.xutils.HttpUtils;
import com.evrerel.qidian.message.bean.DownloadTask;

/**
 * 消息附件（图片、语音）下载：按任务的地址下载到任务的本地路径，结果交给任务的回调
 */
public class DownloadManager {

    private static DownloadManager mDownloadManager;
    /**
     * Created on the first task, inside the synchronized method, and then reused for every later
     * download.
     */
    private HttpUtils httpUtils;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (mDownloadManager == null) {
            synchronized (DownloadManager.class) {
                if (mDownloadManager == null) {
                    mDownloadManager = new DownloadManager();
                }
            }
        }
        return mDownloadManager;
    }

    public synchronized void addDownloadTask(DownloadTask task) {
        MyLogger.getLogger().d("DownloadManager:download " + task.getUrl() + " -> " + task.getFilePath());
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        // No result is returned here. Success or failure is reported to the task's own callback.
        httpUtils.download(task.getUrl(), task.getFilePath(), task.getmRequestCallBack());
    }
}
