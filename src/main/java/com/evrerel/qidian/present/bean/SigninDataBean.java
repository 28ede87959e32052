/*
 * Holds per-user sign-in and credit counters as plain fields with getters and setters that do no
 * checks or derivation. Every numeric field defaults to 0 until set.
 */
package com.evrerel.qidian.present.bean;

public class SigninDataBean {
    String user_id;
    /**
     * This class does not keep it in step with lastSigninDate. Callers set each field on its own.
     */
    int continuedSigninTimes;
    int creditForFee;
    int feeGot;
    /**
     * An int flag whose values this class does not interpret.
     */
    int isToday;
    int lastSigninCredit;
    /**
     * Stored as a long number rather than a Date like the other beans. Its unit is not fixed here.
     */
    long lastSigninDate;
    /**
     * leftCredit and totalCredit are independent fields, and nothing here ensures the remainder
     * stays within the total.
     */
    int leftCredit;
    int totalCredit;

    public int getContinuedSigninTimes() {
        return continuedSigninTimes;
    }

    public void setContinuedSigninTimes(int continuedSigninTimes) {
        this.continuedSigninTimes = continuedSigninTimes;
    }

    public int getCreditForFee() {
        return creditForFee;
    }

    public void setCreditForFee(int creditForFee) {
        this.creditForFee = creditForFee;
    }

    public int getFeeGot() {
        return feeGot;
    }

    public void setFeeGot(int feeGot) {
        this.feeGot = feeGot;
    }

    public int getIsToday() {
        return isToday;
    }

    public void setIsToday(int isToday) {
        this.isToday = isToday;
    }

    public int getLastSigninCredit() {
        return lastSigninCredit;
    }

    public void setLastSigninCredit(int lastSigninCredit) {
        this.lastSigninCredit = lastSigninCredit;
    }

    public long getLastSigninDate() {
        return lastSigninDate;
    }

    public void setLastSigninDate(long lastSigninDate) {
        this.lastSigninDate = lastSigninDate;
    }

    public int getLeftCredit() {
        return leftCredit;
    }

    public void setLeftCredit(int leftCredit) {
        this.leftCredit = leftCredit;
    }

    public int getTotalCredit() {
        return totalCredit;
    }

    public void setTotalCredit(int totalCredit) {
        this.totalCredit = totalCredit;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
