/*
 * A plain bean filled through its setters when the version response is parsed. The snake_case
 * field names mirror the response's keys. file_name has no counterpart there and is set
 * separately.
 */
package com.evrerel.qidian.app.event.version;

/**
 * A new version as GET /neas_sc/v1/versions answers it (parsed by fastjson), plus the local file name.
 */
public class UpdateInfo {

    private String version;
    private String description;
    private boolean is_force;
    private String file_url;
    private String file_name;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The getter is spelled is_force() rather than isIs_force(). Setter-based parsing fills the
     * field through setIs_force.
     */
    public boolean is_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
