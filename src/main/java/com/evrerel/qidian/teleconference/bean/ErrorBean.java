package com.evrerel.qidian.teleconference.bean;

/**
 * The server's error body {"error": ..., "error_description": ...}, parsed by fastjson; callers read
 * the description.
 */
public class ErrorBean {

    private String error_description;

    public String getError_description() {
        return error_description;
    }

    public void setError_description(String error_description) {
        this.error_description = error_description;
    }
}
