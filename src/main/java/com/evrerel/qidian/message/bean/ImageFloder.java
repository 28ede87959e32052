/*
 * Holds one image folder's path, cover image and image count, and derives a display name from the
 * path.
 */
package com.evrerel.qidian.message.bean;

/**
 * 图片文件夹：路径、封面图片和图片数量（图片选择界面的文件夹列表）
 */
public class ImageFloder {

    private String dir;
    private String firstImagePath;
    private int count;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 文件夹名：路径的最后一段，如 "/sdcard/DCIM/Camera" 为 "Camera"
     */
    public String getName() {
        // Takes the part after the last '/'. With no slash, lastIndexOf gives -1, so the whole
        // path is returned. A trailing slash gives an empty name. The dir field must be set before
        // this is called.
        return dir.substring(dir.lastIndexOf('/') + 1);
    }
}
