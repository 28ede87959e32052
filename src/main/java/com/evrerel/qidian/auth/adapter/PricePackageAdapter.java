/*
 * Shows price packages in a RecyclerView: duration in months, discounted price per person and the
 * struck-through old price. Selection and the best-price marker are both kept as package ids
 * rather than positions, and -1 matches no package unless one really has that id. A row tap only
 * reports the package to the listener. setSelect does not notify the adapter, so the owner must
 * call it and then refresh the list for the highlight to move.
 */
package com.evrerel.qidian.auth.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;

import java.util.List;

/**
 * 专业版套餐列表（时长、优惠价、原价），单选；“最优惠”的一项带标记。
 */
public class PricePackageAdapter extends RecyclerView.Adapter<PricePackageAdapter.ViewHolder> {

    public static class PricePackage {
        public int id;
        /** 月数 */
        public int duration;
        public float discountPrice;
        public float oldPrice;

        public PricePackage() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(PricePackage aPackage);
    }

    private final List<PricePackage> mList;
    private final Context mContext;
    private OnItemClickListener mListener;
    /**
     * -1 means nothing is selected, unless a package really has id -1.
     */
    private int mSelectId = -1;
    private int mBestPriceId = -1;

    public PricePackageAdapter(List<PricePackage> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Only stores the id; rows repaint with the new selection once the adapter is notified.
     */
    public void setSelect(int id) {
        this.mSelectId = id;
    }

    /**
     * Linear search by id. Returns null when nothing is selected or the id is no longer in the
     * list; if ids repeat, the first match wins.
     */
    public PricePackage getSelect() {
        for (PricePackage p : mList) {
            if (p.id == mSelectId) {
                return p;
            }
        }
        return null;
    }

    public void setBestPriceId(int id) {
        this.mBestPriceId = id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_price_package, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PricePackage p = mList.get(position);
        holder.tvDuration.setText(p.duration + "个月");
        holder.tvPrice.setText("￥" + p.discountPrice + "/人");
        holder.tvOldPrice.setText("￥" + p.oldPrice);
        // The strike-through flag is OR-ed into the current flags on every bind, so a recycled row
        // keeps its other paint flags.
        holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvBest.setVisibility(p.id == mBestPriceId ? View.VISIBLE : View.GONE);
        // The selected state lets the row's background selector mark the chosen package.
        holder.itemView.setSelected(p.id == mSelectId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks.
                if (mListener != null) {
                    mListener.onItemClick(p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDuration;
        TextView tvPrice;
        TextView tvOldPrice;
        TextView tvBest;

        ViewHolder(View itemView) {
            super(itemView);
            tvDuration = (TextView) itemView.findViewById(R.id.tv_package_duration);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_package_price);
            tvOldPrice = (TextView) itemView.findViewById(R.id.tv_package_old_price);
            tvBest = (TextView) itemView.findViewById(R.id.tv_package_best);
        }
    }
}
