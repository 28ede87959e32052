/*
 * Wraps one attendance-rule response. RuleBean holds a single RuleResponseEntity, which carries
 * the result fields res_code, res_msg and res_time together with the rule settings. These settings
 * are the work and off-work times, intervals, work day, location, Wi-Fi and area values. Callers
 * reach every setting through getRuleResponse, which returns null until setRuleResponse has run.
 * Each accessor is a plain get or set with no validation.
 */
package com.evrerel.qidian.attendance2.bean;

public class RuleBean {

    /**
     * Stays null until set. Check it before use, since every rule value sits inside it.
     */
    private RuleResponseEntity ruleResponse;

    public void setRuleResponse(RuleResponseEntity ruleResponse) {
        this.ruleResponse = ruleResponse;
    }

    public RuleResponseEntity getRuleResponse() {
        return ruleResponse;
    }

    /**
     * This is an inner class, not a static one, so each instance belongs to an enclosing RuleBean.
     * Code outside RuleBean must create it as ruleBean.new RuleResponseEntity().
     */
    public class RuleResponseEntity {
        /**
         * The response outcome (res_msg, res_time, res_code) lives in the same object as the rule
         * values, so one instance carries both.
         */
        private String res_msg;
        private String res_time;
        private int attendType;
        private int attendOut;
        private String attendPeriod;
        private String attendLocal;
        private int workDay;
        private int attendArea;
        /**
         * Reads as 0 if never set, like every int field in this class.
         */
        private int res_code;
        private int workInterval;
        private String groupName;
        /**
         * The time fields are numbered strings: workTime1, workTime2, offWorkTime1 and
         * offWorkTime2. None of them is parsed or checked here, and each stays null until set.
         */
        private String workTime1;
        private String workTime2;
        private int timeNum;
        private String attendWifi;
        private String offWorkTime2;
        private int offInterval;
        private String offWorkTime1;

        public void setRes_msg(String res_msg) {
            this.res_msg = res_msg;
        }

        public void setRes_time(String res_time) {
            this.res_time = res_time;
        }

        public void setAttendType(int attendType) {
            this.attendType = attendType;
        }

        public void setAttendOut(int attendOut) {
            this.attendOut = attendOut;
        }

        public void setAttendPeriod(String attendPeriod) {
            this.attendPeriod = attendPeriod;
        }

        public void setAttendLocal(String attendLocal) {
            this.attendLocal = attendLocal;
        }

        public void setWorkDay(int workDay) {
            this.workDay = workDay;
        }

        public void setAttendArea(int attendArea) {
            this.attendArea = attendArea;
        }

        public void setRes_code(int res_code) {
            this.res_code = res_code;
        }

        public void setWorkInterval(int workInterval) {
            this.workInterval = workInterval;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setWorkTime1(String workTime1) {
            this.workTime1 = workTime1;
        }

        public void setWorkTime2(String workTime2) {
            this.workTime2 = workTime2;
        }

        public void setTimeNum(int timeNum) {
            this.timeNum = timeNum;
        }

        public void setAttendWifi(String attendWifi) {
            this.attendWifi = attendWifi;
        }

        public void setOffWorkTime2(String offWorkTime2) {
            this.offWorkTime2 = offWorkTime2;
        }

        public void setOffInterval(int offInterval) {
            this.offInterval = offInterval;
        }

        public void setOffWorkTime1(String offWorkTime1) {
            this.offWorkTime1 = offWorkTime1;
        }

        /**
         * Getters return the stored value unchanged.
         */
        public String getRes_msg() {
            return res_msg;
        }

        public String getRes_time() {
            return res_time;
        }

        public int getAttendType() {
            return attendType;
        }

        public int getAttendOut() {
            return attendOut;
        }

        public String getAttendPeriod() {
            return attendPeriod;
        }

        public String getAttendLocal() {
            return attendLocal;
        }

        public int getWorkDay() {
            return workDay;
        }

        public int getAttendArea() {
            return attendArea;
        }

        public int getRes_code() {
            return res_code;
        }

        public int getWorkInterval() {
            return workInterval;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getWorkTime1() {
            return workTime1;
        }

        public String getWorkTime2() {
            return workTime2;
        }

        public int getTimeNum() {
            return timeNum;
        }

        public String getAttendWifi() {
            return attendWifi;
        }

        public String getOffWorkTime2() {
            return offWorkTime2;
        }

        public int getOffInterval() {
            return offInterval;
        }

        public String getOffWorkTime1() {
            return offWorkTime1;
        }
    }
}
