/*
 * Models a sign-in record response as three levels of inner classes. SignInDataBean holds one
 * SignRecordResponseEntity. That entity holds a result code, message and time, plus two children:
 * a SignRecordResponseRuleEntity with rule settings and a SignRecordResponseSignEntity with one
 * user's sign data. To read a sign time, call getSignRecordResponse, then
 * getSignRecordResponseSign, then the field getter. Each step returns null if its setter never
 * ran. Every member is a plain field with a get and set that store and return the value unchanged.
 */
package com.evrerel.qidian.attendance2.bean;

public class SignInDataBean {
    /**
     * This is the top of the chain and stays null until setSignRecordResponse is called.
     */
    private SignRecordResponseEntity signRecordResponse;

    public void setSignRecordResponse(SignRecordResponseEntity signRecordResponse) {
        this.signRecordResponse = signRecordResponse;
    }

    public SignRecordResponseEntity getSignRecordResponse() {
        return signRecordResponse;
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing SignInDataBean, as outer.new
     * SignRecordResponseEntity().
     */
    public class SignRecordResponseEntity {
        private String res_msg;
        private String res_time;
        /**
         * Each child entity can be null on its own. A response can carry a code and message while
         * the rule or sign data stays unset.
         */
        private SignRecordResponseRuleEntity signRecordResponseRule;
        /**
         * Reads as 0 when never set, so 0 cannot be told apart from a missing code.
         */
        private int res_code;
        private SignRecordResponseSignEntity signRecordResponseSign;

        public void setRes_msg(String res_msg) {
            this.res_msg = res_msg;
        }

        public void setRes_time(String res_time) {
            this.res_time = res_time;
        }

        public void setSignRecordResponseRule(SignRecordResponseRuleEntity signRecordResponseRule) {
            this.signRecordResponseRule = signRecordResponseRule;
        }

        public void setRes_code(int res_code) {
            this.res_code = res_code;
        }

        public void setSignRecordResponseSign(SignRecordResponseSignEntity signRecordResponseSign) {
            this.signRecordResponseSign = signRecordResponseSign;
        }

        public String getRes_msg() {
            return res_msg;
        }

        public String getRes_time() {
            return res_time;
        }

        public SignRecordResponseRuleEntity getSignRecordResponseRule() {
            return signRecordResponseRule;
        }

        public int getRes_code() {
            return res_code;
        }

        public SignRecordResponseSignEntity getSignRecordResponseSign() {
            return signRecordResponseSign;
        }

        /**
         * Also non-static and nested one level deeper, so an instance needs an enclosing
         * SignRecordResponseEntity: response.new SignRecordResponseSignEntity().
         */
        public class SignRecordResponseSignEntity {
            /**
             * The identifiers mix types: id and group are ints, while corpID, userID and groupID
             * are strings. Comparing groupID with group therefore needs a conversion.
             */
            private int id;
            private String corpID;
            private String userID;
            private String userName;
            private int userType;
            private int state;
            /**
             * The four time strings onTime1, onTime2, offTime1 and offTime2 share names with the
             * time fields of DayRecordBean. None is parsed here, and each stays null until set.
             */
            private String onTime1;
            private String onTime2;
            private String offTime1;
            private String offTime2;
            /**
             * The four numbered states, state1 to state4, sit beside the single state field. All
             * of them read as 0 when unset.
             */
            private int state1;
            private int state2;
            private int state3;
            private int state4;
            /**
             * The address strings follow the same on/off and 1/2 naming as the time strings. Each
             * stays null until set.
             */
            private String onAddr1;
            private String onAddr2;
            private String offAddr1;
            private String offAddr2;
            private String groupID;
            private String groupName;
            private int group;

            /**
             * The setters and getters below carry no logic; each one stores or returns a single
             * field.
             */
            public void setId(int id) {
                this.id = id;
            }

            public void setCorpID(String corpID) {
                this.corpID = corpID;
            }

            public void setUserID(String userID) {
                this.userID = userID;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public void setUserType(int userType) {
                this.userType = userType;
            }

            public void setState(int state) {
                this.state = state;
            }

            public void setOnTime1(String onTime1) {
                this.onTime1 = onTime1;
            }

            public void setOnTime2(String onTime2) {
                this.onTime2 = onTime2;
            }

            public void setOffTime1(String offTime1) {
                this.offTime1 = offTime1;
            }

            public void setOffTime2(String offTime2) {
                this.offTime2 = offTime2;
            }

            public void setState1(int state1) {
                this.state1 = state1;
            }

            public void setState2(int state2) {
                this.state2 = state2;
            }

            public void setState3(int state3) {
                this.state3 = state3;
            }

            public void setState4(int state4) {
                this.state4 = state4;
            }

            public void setOnAddr1(String onAddr1) {
                this.onAddr1 = onAddr1;
            }

            public void setOnAddr2(String onAddr2) {
                this.onAddr2 = onAddr2;
            }

            public void setOffAddr1(String offAddr1) {
                this.offAddr1 = offAddr1;
            }

            public void setOffAddr2(String offAddr2) {
                this.offAddr2 = offAddr2;
            }

            public void setGroupID(String groupID) {
                this.groupID = groupID;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setGroup(int group) {
                this.group = group;
            }

            public int getId() {
                return id;
            }

            public String getCorpID() {
                return corpID;
            }

            public String getUserID() {
                return userID;
            }

            public String getUserName() {
                return userName;
            }

            public int getUserType() {
                return userType;
            }

            public int getState() {
                return state;
            }

            public String getOnTime1() {
                return onTime1;
            }

            public String getOnTime2() {
                return onTime2;
            }

            public String getOffTime1() {
                return offTime1;
            }

            public String getOffTime2() {
                return offTime2;
            }

            public int getState1() {
                return state1;
            }

            public int getState2() {
                return state2;
            }

            public int getState3() {
                return state3;
            }

            public int getState4() {
                return state4;
            }

            public String getOnAddr1() {
                return onAddr1;
            }

            public String getOnAddr2() {
                return onAddr2;
            }

            public String getOffAddr1() {
                return offAddr1;
            }

            public String getOffAddr2() {
                return offAddr2;
            }

            public String getGroupID() {
                return groupID;
            }

            public String getGroupName() {
                return groupName;
            }

            public int getGroup() {
                return group;
            }
        }

        /**
         * Another non-static inner class of SignRecordResponseEntity. Many of its fields share
         * names with RuleBean.RuleResponseEntity: workTime1, workTime2, offWorkTime1,
         * offWorkTime2, timeNum, attendOut, attendLocal, attendWifi, workDay and attendArea. It
         * adds rule, and it lacks the res_* fields, groupName, attendType, attendPeriod,
         * workInterval and offInterval. The two types are separate, so one cannot stand in for the
         * other.
         */
        public class SignRecordResponseRuleEntity {
            private String workTime1;
            private String workTime2;
            private int timeNum;
            /**
             * This field is found only here, not in RuleResponseEntity, and it reads as 0 when
             * unset.
             */
            private int rule;
            private int attendOut;
            private String attendLocal;
            private String attendWifi;
            private int workDay;
            private int attendArea;
            private String offWorkTime2;
            private String offWorkTime1;

            public void setWorkTime1(String workTime1) {
                this.workTime1 = workTime1;
            }

            public void setWorkTime2(String workTime2) {
                this.workTime2 = workTime2;
            }

            public void setTimeNum(int timeNum) {
                this.timeNum = timeNum;
            }

            public void setRule(int rule) {
                this.rule = rule;
            }

            public void setAttendOut(int attendOut) {
                this.attendOut = attendOut;
            }

            public void setAttendLocal(String attendLocal) {
                this.attendLocal = attendLocal;
            }

            public void setAttendWifi(String attendWifi) {
                this.attendWifi = attendWifi;
            }

            public void setWorkDay(int workDay) {
                this.workDay = workDay;
            }

            public void setAttendArea(int attendArea) {
                this.attendArea = attendArea;
            }

            public void setOffWorkTime2(String offWorkTime2) {
                this.offWorkTime2 = offWorkTime2;
            }

            public void setOffWorkTime1(String offWorkTime1) {
                this.offWorkTime1 = offWorkTime1;
            }

            /**
             * Getters return stored values unchanged; string fields stay null if never set.
             */
            public String getWorkTime1() {
                return workTime1;
            }

            public String getWorkTime2() {
                return workTime2;
            }

            public int getTimeNum() {
                return timeNum;
            }

            public int getRule() {
                return rule;
            }

            public int getAttendOut() {
                return attendOut;
            }

            public String getAttendLocal() {
                return attendLocal;
            }

            public String getAttendWifi() {
                return attendWifi;
            }

            public int getWorkDay() {
                return workDay;
            }

            public int getAttendArea() {
                return attendArea;
            }

            public String getOffWorkTime2() {
                return offWorkTime2;
            }

            public String getOffWorkTime1() {
                return offWorkTime1;
            }
        }
    }


}
