/*
 * Shows each contact backup record as a row with its entry count and upload time, plus delete and
 * download icons. Both icons check the network first and then ask for confirmation in a dialog;
 * only the confirm button calls ContactMgr. The download path also posts a DownLoadContactEvent on
 * the default EventBus before it starts. Rows change only when a caller passes a new list to
 * refreshData, which redraws the whole list.
 */
package com.evrerel.qidian.contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.contact.DownLoadContactEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.bean.ContactsBackupItemBean;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContactBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 until refreshData is first called; refreshData then
     * replaces this reference.
     */
    private ArrayList<ContactsBackupItemBean> listDatas = new ArrayList<>();

    private Activity mActivity;
    public ContactBackupAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflates with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_backup, parent, false);
        return new ViewItemHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        ViewItemHolder viewItemHolder = (ViewItemHolder) holder;

        final ContactsBackupItemBean itemData = listDatas.get(position);

        // The title embeds the record's total count, e.g. a total of 120 gives "个人通讯录(120条）".
        viewItemHolder.tv_title.setText("个人通讯录(" + itemData.getTotal() + "条）");

        // The Date constructor reads getTime as milliseconds since the epoch, and the pattern
        // formats it in the device's default time zone, e.g. "2019-03-05 14:07".
        Date currentTime = new Date(itemData.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = formatter.format(currentTime);

        viewItemHolder.tv_date.setText("上传时间：" + dateString);

        // Listeners are set again on every bind, so a recycled holder acts on the item now at this
        // position; itemData is captured as final for the inner classes.
        viewItemHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and no dialog opens, so the delete request
                // is never sent.
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    ToastUtil.showToast(mActivity, "网络未连接");
                } else {
                    // The first listener belongs to the cancel button and does nothing; the second
                    // runs the delete. This adapter does not remove the row itself, so the list
                    // changes only after the next refreshData.
                    DialogFactory.getConfirmDialog(mActivity, "是否确定删除该条备份记录？",
                            "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ContactMgr.getInstance().deleteContactBackupById(itemData.getId());
                                }
                            }).show();
                }
            }

        });
        viewItemHolder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                    ToastUtil.showToast(mActivity, "网络未连接");
                } else {
                    // The prompt warns that confirming replaces the phone's local contacts with
                    // this backup.
                    DialogFactory.getConfirmDialog(mActivity, "将个人通信录下载至手机？\n请注意：确定后将替换手机本地通信录",
                            "取消", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The loading event is posted before downloadContact is
                                    // called, so subscribers hear about the download before it
                                    // begins.
                                    EventBus.getDefault().post(new DownLoadContactEvent(DownLoadContactEvent.LOAD_ING));
                                    String url = itemData.getUrl();
                                    ContactMgr.getInstance().downloadContact(url);
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listDatas.size();
    }


    /**
     * Keeps the caller's list object rather than a copy, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void refreshData(ArrayList<ContactsBackupItemBean> data) {
        listDatas = data;
        notifyDataSetChanged();
    }

    /**
     * Looks up the four views once per inflated row, so binding does not search the layout again.
     */
    class ViewItemHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_date;
        private ImageView iv_download;
        private ImageView iv_delete;

        public ViewItemHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_download = (ImageView) view.findViewById(R.id.iv_download);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }





}
