/*
 * An attendance group row with its name, corporation id and group id as strings.
 */
package com.evrerel.qidian.attendance2.bean;

/**
 * An attendance group in the statistics list (bound by fastjson from attend/sum/get_group).
 */
public class GroupBean {
    private String name;
    private String corpID;
    private String groupID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorpID() {
        return corpID;
    }

    public void setCorpID(String corpID) {
        this.corpID = corpID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
