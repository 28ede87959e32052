/*
 * A public-field holder for one department record. The no-argument constructor leaves corp_id,
 * deptId and priority at -1 and the strings empty, so unset values read as -1 or empty rather than
 * 0 or null.
 */
package com.evrerel.qidian.contact.bean;

public class UserDeptInfo {
    public long corp_id = -1;
    public int deptId = -1;
    public String deptName = "";
    public String duty = "";
    public String position = "";
    public int priority = -1;

    public UserDeptInfo(){}

    public UserDeptInfo(long corp_id, int deptId, String deptName, String duty, String position, int priority){
        this.corp_id = corp_id;
        this.deptId = deptId;
        this.deptName = deptName;
        this.duty = duty;
        this.position = position;
        this.priority = priority;
    }
}
