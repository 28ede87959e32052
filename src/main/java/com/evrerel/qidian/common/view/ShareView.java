/*
 * Shows a grid of share targets and reports the tapped cell's position to an
 * OnShareSelectedListener. initView fills two parallel arrays of icons and labels that
 * ShareAdapter reads by the same index, so cell 0 is icon_wechat with wx_friend and cell 3 is
 * icon_lian with copyUrl.
 */
package com.evrerel.qidian.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;

public class ShareView extends BaseView {

    GridView gvShare;
    /**
     * Parallel to strIds: entry n of each forms grid cell n, so both must keep the same length and
     * order.
     */
    int[] resIds;
    int[] strIds;

    OnShareSelectedListener listener;

    public interface OnShareSelectedListener {
        void onShareSelect(int position);
    }

    public ShareView(Context context) {
        super(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_share, null);
        resIds = new int[]{R.drawable.icon_wechat, R.drawable.icon_friend_circle, R.drawable.icon_text, R.drawable.icon_lian};
        strIds = new int[]{R.string.wx_friend, R.string.wx_circle, R.string.message, R.string.copyUrl};
        gvShare = (GridView) mView.findViewById(R.id.gvShare);

        gvShare.setAdapter(new ShareAdapter());
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the position is passed, so what each number means rests on the order set in
                // initView.
                if (listener != null) {
                    listener.onShareSelect(position);
                }
            }
        });
        addView(mView);
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The cell count follows resIds alone; strIds must have at least as many entries or
            // getView fails.
            return resIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed drawable id of the cell, not its label.
            return resIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_share, null);
            }
            ImageView ivShare = (ImageView) convertView.findViewById(R.id.ivShare);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvShare);
            ivShare.setImageResource(resIds[position]);
            tvName.setText(strIds[position]);
            return convertView;
        }

    }

    public void setListener(OnShareSelectedListener listener) {
        this.listener = listener;
    }

}
