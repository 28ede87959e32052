package com.evrerel.qidian.discover.bean;

import java.io.Serializable;

/**
 * A folder or file of the corporation's cloud disk.
 */
public class SkyDisk implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean is_dir;
    public long createTime;
    public String version;
    public String fileName;
    public String filePath;
    public String fileSize;
    public String id;
    public String uploadCreator;
}
