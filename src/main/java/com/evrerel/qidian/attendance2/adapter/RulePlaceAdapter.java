/*
 * Base ListView adapter for a rule's places. Subclasses give the row title and subtitle for their
 * bean type, and getView puts them into the item_rule_place layout. refreshData stores the
 * caller's list itself and redraws.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.qidian.R;

import java.util.ArrayList;

/**
 * The places of an attendance rule (a location or a Wi-Fi): a title and a second line per row.
 */
public abstract class RulePlaceAdapter<T> extends BaseAdapter {

    private Context mContext;
    private ArrayList<T> listData;

    public RulePlaceAdapter(Context context) {
        mContext = context;
    }

    public void refreshData(ArrayList<T> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    protected abstract String getTitle(T bean);

    protected abstract String getSubtitle(T bean);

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
        // The id is just the position, so ids do not follow an item when the list is refreshed or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only filled again; a layout is inflated only when
        // there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rule_place, parent, false);
        }
        T bean = listData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_place_title)).setText(getTitle(bean));
        ((TextView) convertView.findViewById(R.id.tv_place_address)).setText(getSubtitle(bean));
        return convertView;
    }
}
