/*
 * Shows SkyDisk entries as rows with an icon, file name, creation time, uploader name and size. A
 * tap is passed to an optional OnItemClickListener. Rows come in three kinds: entries whose
 * version is "back", folders, and files. Each kind hides different fields and picks its icon
 * differently; for files, the icon is looked up from the uppercased extension of the name. The
 * uploader id is resolved to a contact name through ContactDaoHelper on every bind, and "未知" is
 * shown when no contact is found.
 */
package com.evrerel.qidian.discover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.utils.FileSuffix;
import com.evrerel.qidian.discover.bean.SkyDisk;
import com.evrerel.qidian.message.utils.MsgUtils;

import java.util.List;

public class SkyDiskFileAdapter extends RecyclerView.Adapter<SkyDiskFileAdapter.ViewItemHolder> {

    private List<SkyDisk> list = null;
    private Context mContext = null;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(SkyDisk skyDisk);
    }

    public static class ViewItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mMainRl;
        public ImageView mHeadIv;
        public TextView mNameTv;
        public TextView mTimeTv;
        public TextView mContentTv;
        public TextView mSizeTv;
        public View mLine;
        public ViewItemHolder(View view) {
            super(view);
            mMainRl = (RelativeLayout) view.findViewById(R.id.main_rl);
            mHeadIv = (ImageView) view.findViewById(R.id.head_iv);
            mNameTv = (TextView) view.findViewById(R.id.name_tv);
            mTimeTv = (TextView) view.findViewById(R.id.time_tv);
            mContentTv = (TextView) view.findViewById(R.id.content_tv);
            mSizeTv = (TextView) view.findViewById(R.id.size_tv);
            mLine = view.findViewById(R.id.line);
        }

    }

    public SkyDiskFileAdapter(List<SkyDisk> list, Context ctx) {
        this.list = list;
        this.mContext = ctx;
    }

    /**
     * May be called at any time; a tap reads the current listener, so the change also applies to
     * rows already bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.skydisk_file_item, null);
        return new ViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewItemHolder holder, final int position) {
        final SkyDisk skyDisk = list.get(position);
        // Rebound on every bind so that a recycled row reports its current entry.
        holder.mMainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(skyDisk);
                }
            }
        });
        holder.mNameTv.setText(skyDisk.fileName);
        holder.mTimeTv.setText(MsgUtils.getDetailFormattedTime(mContext, skyDisk.createTime));
        // A database lookup on each bind, keyed by the uploader id.
        Contact contact = ContactDaoHelper.getInstance().getDataById(skyDisk.uploadCreator);
        String name = "未知";
        if (contact!=null) {
            name = contact.getName();
        }
        holder.mContentTv.setText(name);
        holder.mSizeTv.setText(skyDisk.fileSize);
        // The "back" row shows only its name and the return icon, so size, time and uploader are
        // hidden.
        if ("back".equals(skyDisk.version)) { //返回
            holder.mSizeTv.setVisibility(View.GONE);
            holder.mTimeTv.setVisibility(View.GONE);
            holder.mContentTv.setVisibility(View.GONE);
            holder.mHeadIv.setImageResource(R.drawable.mail_filere_icon);
        } else {
            // Folders hide the size but keep the time and uploader.
            if (skyDisk.is_dir) { // 文件夹
                holder.mSizeTv.setVisibility(View.GONE);
                holder.mHeadIv.setImageResource(R.drawable.mail_file_icon);
            } else {
                holder.mSizeTv.setVisibility(View.VISIBLE);
                String fileType = "";
                // The extension is taken only when a dot appears after the first character:
                // "report.pdf" gives "PDF", while ".profile" and "readme" give "", and FileSuffix
                // picks the icon for that value.
                if (skyDisk.fileName.lastIndexOf(".") > 0) {
                    fileType = skyDisk.fileName.substring(skyDisk.fileName.lastIndexOf(".") + 1);
                }
                fileType = fileType.toUpperCase();
                holder.mHeadIv.setImageResource(FileSuffix.getDrawableBySuffix(fileType));
            }
            // Re-shown on each non-back bind, because a recycled holder may have been hidden by a
            // "back" row.
            holder.mTimeTv.setVisibility(View.VISIBLE);
            holder.mContentTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
