package com.evrerel.qidian.message.bean;

import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 下载加入队列时的封装对象
 */
public class DownloadTask {
        // 下载路径
        private String url;
        // 存储路径
        private String filePath;
        // 是否检测已存在的同名文件
        private boolean isCheckExits = true;
        // 文件已存在时是否重命名
        private boolean isRenameable = false;

        /**
         * Receives the downloaded File. It can be replaced after construction through
         * setmRequestCallBack.
         */
        private RequestCallBack<File> mRequestCallBack;

        /**
         * Keeps the defaults: an existing file at filePath is checked for, and a clash is not
         * resolved by renaming.
         */
        public DownloadTask(String url, String filePath, RequestCallBack<File> callback) {
            this.url = url;
            this.filePath = filePath;
            this.mRequestCallBack = callback;
        }

        /**
         * Overrides both flags at once. No constructor sets only one of them, so callers pass the
         * default explicitly for the other.
         */
        public DownloadTask(String url, String filePath, boolean isCheckExits, boolean isRenameable, RequestCallBack<File> callback) {
            this.url = url;
            this.filePath = filePath;
            this.isCheckExits = isCheckExits;
            this.isRenameable = isRenameable;
            this.mRequestCallBack = callback;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public boolean isCheckExits() {
            return isCheckExits;
        }

        public void setIsCheckExits(boolean isCheckExits) {
            this.isCheckExits = isCheckExits;
        }

        public boolean isRenameable() {
            return isRenameable;
        }

        public void setIsRenameable(boolean isRenameable) {
            this.isRenameable = isRenameable;
        }

        public RequestCallBack<File> getmRequestCallBack() {
            return mRequestCallBack;
        }

        public void setmRequestCallBack(RequestCallBack<File> mRequestCallBack) {
            this.mRequestCallBack = mRequestCallBack;
        }
}
