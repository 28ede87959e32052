/*
 * Holds one exchange of sign-in credit for phone fee: when it happened, how much credit it cost
 * and which phone number it was for.
 */
package com.evrerel.qidian.present.bean;

/**
 * One exchange of sign-in credit for phone fee.
 */
public class ExchangeBean {
    long exchangeTime;
    int creditCost;
    String phone;

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public int getCreditCost() {
        return creditCost;
    }

    public void setCreditCost(int creditCost) {
        this.creditCost = creditCost;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
