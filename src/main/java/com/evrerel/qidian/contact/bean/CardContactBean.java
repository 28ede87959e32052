/*
 * Holds a status code and a list of CardDataBean entries behind plain accessors with no checks;
 * status is 0 and the list is null until set.
 */
package com.evrerel.qidian.contact.bean;

import java.util.List;

public class CardContactBean {
    int status;
    List<CardDataBean> bizCard;

    public List<CardDataBean> getBizCard() {
        return bizCard;
    }

    public void setBizCard(List<CardDataBean> bizCard) {
        this.bizCard = bizCard;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
