package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;

import com.evrerel.qidian.attendance2.bean.WifiBean;

/**
 * The Wi-Fis of an attendance rule: SSID and BSSID per row.
 */
public class WifiAdapter extends RulePlaceAdapter<WifiBean> {

    public WifiAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getTitle(WifiBean bean) {
        return bean.getName();
    }

    @Override
    protected String getSubtitle(WifiBean bean) {
        return bean.getMac();
    }
}
