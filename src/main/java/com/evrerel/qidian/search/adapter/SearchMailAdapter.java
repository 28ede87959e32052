/*
 * Shows mail search results as mail_list_item rows: read state, subject (with a fallback label),
 * preview, relative date, and attachment, star and task icons. Before each sender name is set, its
 * width is limited to the screen width minus a dp budget built from which icons are visible. The
 * sender is resolved by populateSendInfo against stored contacts. Tapping a row looks up the
 * folder name and opens MailDetailActivity for that message's uid.
 */
package com.evrerel.qidian.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.FoldersDaoHelper;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.mail.activity.MailDetailActivity;

import java.util.List;

public class SearchMailAdapter extends RecyclerView.Adapter<SearchMailAdapter.MyViewItemHolder> {

    private List<MailMessages> mDatas;
    private Context mContext;
    /**
     * Read in the constructor; its widthPixels is the base of the sender width cap on every bind.
     */
    private DisplayMetrics densityMetrics;

    public SearchMailAdapter(List<MailMessages> data, Context context) {
        mDatas = data;
        mContext = context;
        densityMetrics = mContext.getResources().getDisplayMetrics();
    }

    @Override
    public MyViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_item, parent, false);
        return new MyViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewItemHolder holder, int position) {
        final MailMessages message = mDatas.get(position);
        // tempdp sums the dp taken by the icons beside the sender: unread 14; attachment 21, else
        // 5; star 21; task 38, else 10; plus a fixed 70 below. E.g. unread, no attachment,
        // flagged, not a task: 14+5+21+10 = 50, and 50+70 = 120dp is taken off the screen width.
        int tempdp = 0;
        if (message.getRead() > 0) {
            holder.unreadIv.setVisibility(View.GONE);
        } else {
            holder.unreadIv.setVisibility(View.VISIBLE);
            tempdp += 14;
        }
        if (!TextUtils.isEmpty(message.getSubject())) {
            holder.subjectTv.setText(message.getSubject());
        } else {
            holder.subjectTv.setText("无主题");
        }

        holder.previewTv.setText(message.getPreview());
        if (message.getAttachment_count() > 0) {
            holder.attachmentIv.setVisibility(View.VISIBLE);
            tempdp += 21;
        } else {
            holder.attachmentIv.setVisibility(View.GONE);
            tempdp += 5;
        }
        if (message.getFlagged() > 0) {
            holder.starIv.setVisibility(View.VISIBLE);
            tempdp += 21;
        } else {
            // INVISIBLE keeps the star's space in the layout, and no dp is added for it.
            holder.starIv.setVisibility(View.INVISIBLE);
        }
        // Is_task is boxed and may be null; null counts as not a task.
        if (message.getIs_task() != null && message.getIs_task() > 0) {
            holder.taskIv.setVisibility(View.VISIBLE);
            tempdp += 38;
        } else {
            holder.taskIv.setVisibility(View.GONE);
            tempdp += 10;
        }
        holder.timeTv.setText(DateUtils.getRelativeTimeSpanString(message.getDate()));
        // Reset on every bind because a recycled row may still show a selected background or
        // overlay.
        holder.wholeItem.setBackgroundColor(Color.WHITE);
        holder.selectedIv.setVisibility(View.GONE);
        holder.fromTv.setMaxWidth(densityMetrics.widthPixels - ThemeUtil.dpToPx(mContext, tempdp + 70));
        Log.e("dd", "mailMessage:-- " + message.toString());
        if (!TextUtils.isEmpty(message.getSender_list())) {
            populateSendInfo(message.getSender_list(), holder);
        } else {
            holder.fromTv.setText("");
            holder.headIv.setImageDrawable(null);
        }


        holder.wholeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = FoldersDaoHelper.getInstance().getFolderNameById(message.getFolder_id());
                MailDetailActivity.showMailDetailActivity(mContext, null, message.getUid(), folderName);
            }
        });
    }

    @Override
    public int getItemCount() {

        return mDatas.size();
    }

    public static class MyViewItemHolder extends RecyclerView.ViewHolder {

        public ImageView unreadIv;
        public View wholeItem;
        public RoundImageView headIv;
        public RoundImageView selectedIv;
        public ImageView attachmentIv;
        public ImageView taskIv;
        public ImageView starIv;
        public TextView fromTv;
        public TextView subjectTv;
        public TextView previewTv;
        public TextView timeTv;

        public MyViewItemHolder(View itemView) {
            super(itemView);
            unreadIv = (ImageView) itemView.findViewById(R.id.iv_mail_unread);
            wholeItem = itemView.findViewById(R.id.rl_mail_list_item);
            headIv = (RoundImageView) itemView.findViewById(R.id.riv_mail_portrait);
            selectedIv = (RoundImageView) itemView.findViewById(R.id.riv_mail_select);
            attachmentIv = (ImageView) itemView.findViewById(R.id.iv_mail_attachment);
            taskIv = (ImageView) itemView.findViewById(R.id.iv_mail_task);
            starIv = (ImageView) itemView.findViewById(R.id.iv_mail_star);
            fromTv = (TextView) itemView.findViewById(R.id.tv_mail_sender);
            subjectTv = (TextView) itemView.findViewById(R.id.tv_mail_subject);
            previewTv = (TextView) itemView.findViewById(R.id.tv_mail_preview);
            timeTv = (TextView) itemView.findViewById(R.id.tv_mail_date);
        }
    }


    public static void populateSendInfo(String address, MyViewItemHolder holder) {
        String[] part = address.split(";");
        MyLogger.getLogger().d("MailListFragment:populateSendInfo:part[0]" + part[0] + ",address is :" + address);
        Contact uc = ContactDaoHelper.getInstance().getContactByMail(part[0]);
        if (null != uc) {
            HeadImgCreate.getAvatarBitmap(holder.headIv, uc != null ? uc.getUid() : "",
                    uc != null ? uc.getAvatarTime() : 0, uc != null ? uc.getName() : "");
            holder.fromTv.setText(uc.getName());
        } else {
            if (part.length > 1) {
                HeadImgCreate.getAvatarBitmap(holder.headIv, "", 0L, part[1].substring(0, part[1].length() > 3 ? 3 : part[1].length()));
                holder.fromTv.setText(part[1]);
            } else {
                HeadImgCreate.getAvatarBitmap(holder.headIv, "", 0L, part[0].substring(0, part[0].length() > 3 ? 3 : part[0].length()));
                holder.fromTv.setText(part[0]);
            }
        }
    }
}
