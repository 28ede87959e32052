/*
 * Binds a list of Corporation objects to RecyclerView rows that show the name and report taps
 * through an optional OnItemClickListener.
 */
package com.evrerel.qidian.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.main.bean.Corporation;

import java.util.List;

/**
 * 企业（团队）列表，点击一行回调 OnItemClickListener.itemClick。
 */
public class CorporationAdapter extends RecyclerView.Adapter<CorporationAdapter.ViewHolder> {

    private final List<Corporation> mList;
    private final Context mContext;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void itemClick(Corporation corporation);
    }

    public CorporationAdapter(List<Corporation> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_corporation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so that the row's click reports the corporation bound at this
        // position.
        final Corporation corporation = mList.get(position);
        holder.tvName.setText(corporation.getCorp_name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // receives clicks.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.itemClick(corporation);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_corporation_name);
        }
    }
}
