package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.bean.WifiBean;

import java.util.ArrayList;

/**
 * The Wi-Fis of an attendance rule: SSID and BSSID per row.
 */
public class WifiAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<WifiBean> listData;

    public WifiAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(ArrayList<WifiBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rule_place, parent, false);
        }
        WifiBean bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_place_title)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tv_place_address)).setText(bean.getMac());
        return convertView;
    }
}
