package com.evrerel.qidian.present.bean;

import java.util.List;

/**
 * Reply of GET activity/{uid}/signin/exchange: the user's exchange history.
 */
public class ExchangeRecordBean {
    List<ExchangeBean> exchange_list;

    public List<ExchangeBean> getExchange_list() {
        return exchange_list;
    }

    public void setExchange_list(List<ExchangeBean> exchange_list) {
        this.exchange_list = exchange_list;
    }
}
