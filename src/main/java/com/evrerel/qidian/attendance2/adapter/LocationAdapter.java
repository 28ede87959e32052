package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.location.bean.LocationBean;

import java.util.ArrayList;

/**
 * The places of an attendance rule: name and address per row.
 */
public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LocationBean> listData;

    public LocationAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(ArrayList<LocationBean> listData) {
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
        LocationBean bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_place_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_place_address)).setText(bean.getAddress());
        return convertView;
    }
}
