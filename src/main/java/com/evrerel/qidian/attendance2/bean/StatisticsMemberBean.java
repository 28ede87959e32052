/*
 * Plain holder for one member's data. It keeps phone, userName and userId strings plus int flag,
 * type, ifOnDay, dayNum, groupId, deptId and parentId. Each field has a setter and getter that
 * pass the value through unchanged.
 */
package com.evrerel.qidian.attendance2.bean;

public class StatisticsMemberBean {

    private int flag;
    private String phone;
    /**
     * groupId, deptId and parentId are ints, while userId is a string. Unset ints read as 0 and
     * unset strings as null.
     */
    private int groupId;
    private int deptId;
    /**
     * ifOnDay and dayNum match DayRecordBean's fields of the same names in type.
     */
    private int ifOnDay;
    private int dayNum;
    private int type;
    private String userName;
    private String userId;
    private int parentId;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setIfOnDay(int ifOnDay) {
        this.ifOnDay = ifOnDay;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getFlag() {
        return flag;
    }

    public String getPhone() {
        return phone;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getIfOnDay() {
        return ifOnDay;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public int getParentId() {
        return parentId;
    }
}
