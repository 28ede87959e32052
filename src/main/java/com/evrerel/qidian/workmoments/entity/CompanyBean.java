/*
 * Holds one company entry: name and groupCode are fixed in the constructor, and the select flag is
 * changed through setSelect and starts false.
 */
package com.evrerel.qidian.workmoments.entity;

/**
 * A company in the work circle's company drop-down.
 */
public class CompanyBean {
    String name;
    String groupCode;
    boolean select;

    public CompanyBean(String name, String groupCode) {
        this.name = name;
        this.groupCode = groupCode;
    }

    public String getName() {
        return name;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
