package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;

import com.evrerel.qidian.common.location.bean.LocationBean;

/**
 * The places of an attendance rule: name and address per row.
 */
public class LocationAdapter extends RulePlaceAdapter<LocationBean> {

    public LocationAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(LocationBean bean) {
        return bean.getTitle();
    }

    @Override
    protected String getSubtitle(LocationBean bean) {
        return bean.getAddress();
    }
}
