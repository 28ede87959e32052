package com.evrerel.qidian.workmoments.entity;

/**
 * Paging of a work-circle list: page (-1 asks for items older than max_id), rows per page, and the
 * since_id/max_id bounds.
 */
public class PageInfo {
    int page = 1;
    int rows = 10;
    String since_id;
    String max_id;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public String getSince_id() {
        return since_id;
    }

    public void setSince_id(String since_id) {
        this.since_id = since_id;
    }

    public String getMax_id() {
        return max_id;
    }

    public void setMax_id(String max_id) {
        this.max_id = max_id;
    }
}
