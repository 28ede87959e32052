/*
 * Lists map-picker places in a RecyclerView, title over address. The mode decides the decoration.
 * With GaoDeLocationActivity.KEY_SEARCH the first occurrence of the key in the title is coloured.
 * With AROUND_SEARCH a check mark shows on items flagged as selected. A tap reports the holder's
 * current adapter position, so the listener looks the item up in the same list.
 */
package com.evrerel.qidian.common.location;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;

import java.util.List;

/**
 * The places of the map picker: title and address per row. In the nearby list (mode 2) the selected
 * place is checked; in the search list (mode 1) the searched key is highlighted in the title. A tap
 * reports the row to MyLocationClickListener.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ItemViewHolder> {

    public interface MyLocationClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    /**
     * The caller's list itself is kept, so changes to it appear once the adapter is notified.
     */
    private final List<GaoDeLocationActivity.LocationItem> mItems;
    private final int mMode;
    private MyLocationClickListener mListener;
    /**
     * Search text to highlight; null or empty highlights nothing.
     */
    private String mKey;

    public LocationAdapter(Context context, List<GaoDeLocationActivity.LocationItem> items, int mode) {
        mContext = context;
        mItems = items;
        mMode = mode;
    }

    public void setListener(MyLocationClickListener listener) {
        mListener = listener;
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_location, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        GaoDeLocationActivity.LocationItem item = mItems.get(position);
        // A null title is shown as empty text and so can never match the key.
        String title = item.getTitle() == null ? "" : item.getTitle();
        if (mMode == GaoDeLocationActivity.KEY_SEARCH && !TextUtils.isEmpty(mKey) && title.contains(mKey)) {
            SpannableString span = new SpannableString(title);
            // Only the first occurrence is coloured: key "Park" in "Park Road Park" colours
            // characters 0 to 4.
            int start = title.indexOf(mKey);
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1E88E5")), start, start + mKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tvTitle.setText(span);
        } else {
            holder.tvTitle.setText(title);
        }
        holder.tvAddress.setText(item.getSubTitle());
        // INVISIBLE rather than GONE keeps the check mark's space, so rows line up whether checked
        // or not.
        holder.ivChecked.setVisibility(mMode == GaoDeLocationActivity.AROUND_SEARCH && item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time, so it stays right after items move. It can
                    // be RecyclerView.NO_POSITION (-1) while a layout is pending.
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems == null ? 0 : mItems.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvAddress;
        ImageView ivChecked;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_location_title);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_location_address);
            ivChecked = (ImageView) itemView.findViewById(R.id.iv_location_checked);
        }
    }
}
