/*
 * Shows the account's related corporations in a list, each with a download status for its
 * contacts, and lets the user fetch a corporation's contacts or open it once they are downloaded.
 * While the view is set up, a background thread counts the contacts already stored locally for
 * each corporation and posts the counts to a main-thread handler, which builds the adapter. In
 * teleconference mode only corporations with stored contacts are listed and the edit button is
 * hidden. A download tap asks the login manager to fetch the contacts, and the outcome arrives as
 * a relate-contact event that updates the matching row, while the edit screen can return a status
 * list that replaces the adapter's statuses.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.RelateContactActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.bean.DownloadStatus;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.teleconference.activity.SelectRelateMemberActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 *切换关联团队
 *
 */
public class ChangeRelateCorpActivity extends BaseEventActivity implements View.OnClickListener {

    /**
     * Request code for the edit screen; onActivityResult only handles results that carry this
     * code.
     */
    private final static int REQ_RELATE_CORP_EDIT = 10; // 关联企业编辑
    /**
     * Message code that the counting thread posts and the handler switches on.
     */
    private final static int MSG_GET_COTACTS_NUM = 9;
    public static final String SELECT_PHONE_LIST = "select_phone_list";

    /**
     * The activity's own copy of the account's related corporations; it stays empty when the
     * account has none, so the list then shows no rows.
     */
    private List<Corporation> mCorporationList = new ArrayList<Corporation>();
    private ListView mCorporationListview = null;
    /**
     * Created only when the handler receives the counts, so it stays null until the background
     * count has finished.
     */
    private MyAdapter mCorporationAdapter = null;
    private Dialog mLoadingDialog;

    /**
     * Read from the launch intent in initData; hasAdd, maxNum, mSelectContacts and confType are
     * only passed on to the member-selection screen in teleconference mode.
     */
    private boolean isTeleConf;
    /**
     * Never null after initData, which substitutes an empty list when no selection was passed.
     */
    private ArrayList<Contact> mSelectContacts;
    private boolean hasAdd = false;
    private int maxNum;
    private String confType;

    /**
     * Launches without extras, so initData falls back to non-teleconference mode, an empty
     * selection and a maximum of Integer.MAX_VALUE.
     */
    public static void showActivity(Context activity) {
        Intent intent = new Intent(activity, ChangeRelateCorpActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The extra keys written here must match the keys initData reads; confType travels under the
     * title_name key.
     */
    public static void showActivityForResult(Activity activity, int requestCode, boolean isTeleConf, boolean hasAdd, int maxNum, ArrayList<Contact> selectContactList, String confType) {
        Intent intent = new Intent(activity, ChangeRelateCorpActivity.class);
        intent.putExtra("key_selected_uid_list", selectContactList);
        intent.putExtra("is_teleconf", isTeleConf);
        intent.putExtra("has_add", hasAdd);
        intent.putExtra("max_num", maxNum);
        intent.putExtra("title_name", confType);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean isHasAdd() {
        return hasAdd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_change_relate_team);
        MobclickAgent.onEvent(this, "address_relevance");
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        if (!isTeleConf) {
            ChangeRelateCorpEditActivity.showActivity(this, mCorporationList, mCorporationAdapter.getDownloadStateList(), REQ_RELATE_CORP_EDIT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_RELATE_CORP_EDIT) {
            switch (resultCode) {
                case RESULT_OK:
                    //处理关联团队下载状态
                    List<DownloadStatus> state_list = (List<DownloadStatus>) (data.getExtras().getSerializable("ret_state_list"));
                    // The edit screen returns its statuses under ret_state_list, and they replace
                    // the adapter's statuses position by position, so they must come in the same
                    // order and count as the listed corporations.
                    mCorporationAdapter.setDownloadStateList(state_list);
                    mCorporationListview.setSelection(0);

                    break;
                case RESULT_CANCELED:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("关联企业列表");
        tvLeftText.setText("");
        tvRight.setText("编辑");
        mCorporationListview = (ListView) findViewById(R.id.team_rv);
        findViewById(R.id.ll_bottombar).setVisibility(View.GONE);
        // Copies the entries into this activity's own list; a null or empty source leaves the
        // field empty.
        List<Corporation> list = AccountManager.getInstance().getAccount().getRelateCorpList();
        if (list != null && list.size() != 0) {
            mCorporationList.clear();
            mCorporationList.addAll(list);
        }

        // Starts the count before initData runs. The result is handled on the main thread only
        // after the current work, including initData, has finished, so by then isTeleConf has been
        // read from the intent.
        getContactsNumberForCorpList(mCorporationList);
        initData();
        // This check must come after initData, because initData is where isTeleConf is set.
        if (isTeleConf) {
            tvRight.setVisibility(View.GONE);
        }

    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null){
            isTeleConf = intent.getBooleanExtra("is_teleconf", false);
            mSelectContacts = (ArrayList<Contact>) intent.getSerializableExtra("key_selected_uid_list");
            hasAdd = intent.getBooleanExtra("has_add", false);
            // A missing max_num means no limit, Integer.MAX_VALUE.
            maxNum = intent.getIntExtra("max_num", Integer.MAX_VALUE);
            confType = intent.getStringExtra("title_name");
        }
        if (mSelectContacts == null) {
            mSelectContacts = new ArrayList<Contact>();
        }
    }
    /**
     * 获得对应关联团队的关联人数量
     *
     * @param list
     */
    private void getContactsNumberForCorpList(final List<Corporation> list) {
        // The loading dialog is created once and reused on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this, "正在获取下载人数…");
        }
        mLoadingDialog.show();
        //异步线程，获得数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps corporation id to the number of locally stored contacts; it is built on the
                // worker thread and handed over whole in the message.
                HashMap<Long, Long> contacts_num_map = new HashMap<Long, Long>();
                for (Corporation item : list) {
                    // Skips null entries and id 0, so those corporations get no map entry and show
                    // as not downloaded.
                    if (item != null && item.getCorp_id() != 0) {
                        // The DAO takes the id as a string.
                        long num = RelateContactDaoHelper.getInstance().getNumOfContactsByCorpId(String.valueOf(item.getCorp_id()));
                        contacts_num_map.put(item.getCorp_id(), num);
                    }
                }

                //发送消息，更新
                Message msg = Message.obtain(handler, MSG_GET_COTACTS_NUM);
                // Message.obtain binds the message to the handler, so sendMessage delivers it on
                // the handler's thread, where the adapter is built.
                msg.obj = contacts_num_map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * activity; it turns the count map into the list's adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_COTACTS_NUM:
                    // The dialog is dismissed in both modes before the adapter is built.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Teleconference mode lists only corporations with at least one stored
                    // contact. For example, counts {5→3, 7→0} keep only corporation 5, with count
                    // 3. The filtered list follows the map's iteration order, not the stored
                    // order, and a repeated id matches only its first corporation.
                    if (isTeleConf) {
                        HashMap<Long, Long> map1 = new HashMap<>();
                        List<Corporation> list1 = new ArrayList<>();
                        HashMap<Long, Long> map = (HashMap<Long, Long>) msg.obj;
                        for (Map.Entry<Long, Long> entry : map.entrySet()) {
                            if (entry.getValue() > 0) {
                                map1.put(entry.getKey(), entry.getValue());
                                for (Corporation corpItem : mCorporationList) {
                                    if (corpItem.getCorp_id() == entry.getKey()) {
                                        list1.add(corpItem);
                                        break;
                                    }
                                }
                            }
                        }

                        mCorporationAdapter = new MyAdapter(ChangeRelateCorpActivity.this, list1, map1, isTeleConf);
                    } else {
                        // Other modes list every stored corporation and pass the full count map.
                        HashMap<Long, Long> map = (HashMap<Long, Long>) msg.obj;
                        mCorporationAdapter = new MyAdapter(ChangeRelateCorpActivity.this, mCorporationList, map, isTeleConf);
                    }
                    mCorporationListview.setAdapter(mCorporationAdapter);
                    break;
            }
        }
    };

    /**
     * 获取关联企业的联系人
     *
     * @param corp_id
     */
    private void goIntoCorp(long corp_id) {
        // Starts fetching the corporation's contacts; the result comes back as a
        // RelateContactEvent handled in onEventMainThread.
        LoginManager.getInstance().getContactsForCorpRelated(corp_id, true);
    }

    private void finishActivity() {
        // Dismisses the loading dialog before finishing, so the dialog does not stay attached to a
        // window that is going away.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof RelateContactEvent) {
            RelateContactEvent event = (RelateContactEvent) eventType;
            if (RelateContactEvent.EventType.GET_CORP_CONTACTS == event.getEvent()) {
                // The event message has the form "corpId,count"; for example "1024,37" gives
                // corporation 1024 with 37 contacts. Both parts are parsed even on failure, where
                // the count is then replaced by 0.
                String[] str_arr = ((String) event.getMsg()).split(",");
                long corp_id = Long.valueOf(str_arr[0]);
                int num = Integer.valueOf(str_arr[1]);
                if (event.getEventResult() == RelateContactEvent.SUCCESS) {
                    mCorporationAdapter.setDownloadStateAndNum(corp_id, DownloadStatus.STATE.download_succeed, num);
                } else {
                    mCorporationAdapter.setDownloadStateAndNum(corp_id, DownloadStatus.STATE.download_failed, 0);
                }
            }
        }
    }


    //***********************************************************************************************
    //********************************************Adapter********************************************
    //***********************************************************************************************

    static class ViewHolder {
        /**
         * Each row's child views are cached on the row through setTag and reused when the row is
         * recycled.
         */
        public TextView tvName;
        public TextView tvDownloadMsg;
        public ImageView ivDownload;
    }

    /**
     * Binds corporations to rows and keeps each row's download status in mItemsDownloadState,
     * indexed the same way as mDataList; every lookup by position relies on the two lists having
     * the same length and order.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<Corporation> mDataList = null;
        private List<DownloadStatus> mItemsDownloadState = null;
        /**
         * Local contact counts by corporation id, consulted only the first time each row is bound.
         */
        private HashMap<Long, Long> mMap = null;
        /**
         * Shadows the activity's flag and stays fixed for the adapter's lifetime, so the icon
         * visibility set when a row is inflated stays correct after recycling.
         */
        private boolean isTeleConf;

        public MyAdapter(final Context context, final List<Corporation> list, HashMap<Long, Long> map, boolean isTeleConf) {
            this.mInflater = LayoutInflater.from(context);
            mMap = map;
            this.isTeleConf = isTeleConf;
            setData(list);

        }

        /**
         * Resets the statuses to one not-downloaded, first-load entry per corporation. A null
         * entry still gets a status, so positions stay aligned.
         */
        public void setData(final List<Corporation> list) {
            this.mDataList = list;
            if (mItemsDownloadState != null) {
                mItemsDownloadState.clear();
            } else {
                mItemsDownloadState = new ArrayList<DownloadStatus>();
            }

            for (Corporation corporation : list) {
                DownloadStatus s = new DownloadStatus();
                s.setNum(0);
                s.setState(DownloadStatus.STATE.not_download);
                s.setIsFirstLoad(true);
                mItemsDownloadState.add(s);
            }
        }

        /**
         * Takes over the entries of the given list, not the list itself, and then redraws.
         */
        public void setDownloadStateList(List<DownloadStatus> state_list) {
            if (mItemsDownloadState != null) {
                mItemsDownloadState.clear();
            } else {
                mItemsDownloadState = new ArrayList<DownloadStatus>();
            }
            mItemsDownloadState.addAll(state_list);
            notifyDataSetChanged();

        }

        /**
         * Returns the live status list, so any change a caller makes to it affects the rows.
         */
        public List<DownloadStatus> getDownloadStateList() {
            return mItemsDownloadState;
        }

        /**
         * 设置关联团队的下载状态和下载人数
         *
         * @param corp_id
         * @param state
         * @param num
         */
        public void setDownloadStateAndNum(long corp_id, DownloadStatus.STATE state, int num) {

            // Updates only the first row whose id matches; an unknown id changes nothing and
            // triggers no redraw.
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getCorp_id() == corp_id) {
                    mItemsDownloadState.get(i).setState(state);
                    mItemsDownloadState.get(i).setNum(num);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as row ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The download icon is hidden for teleconference mode only when the row is first
            // inflated; recycled rows keep that setting.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.relate_team_list_item_dowload, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvDownloadMsg = (TextView) convertView.findViewById(R.id.tv_download_msg);
                holder.ivDownload = (ImageView) convertView.findViewById(R.id.iv_download);
                if (isTeleConf) {
                    holder.ivDownload.setVisibility(View.GONE);
                } else {
                    holder.ivDownload.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Corporation corp = mDataList.get(position);
            holder.tvName.setText(corp.getCorp_name());
            // Resets the icon on every bind, because a recycled row may still show the update icon
            // from another corporation.
            holder.ivDownload.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_download_0));

            //首次加载时按本地已有联系人数量判断是否已下载
            if (mItemsDownloadState.get(position).isFirstLoad()) {
                // On a row's first bind the stored count decides its state. A count of 12 shows
                // 已下载12个联系人, marks the row succeeded and switches to the update icon, while a
                // missing or zero count shows 未下载 and leaves it not downloaded. The flag is then
                // cleared, so later binds read the stored state.
                Long num = mMap.get(corp.getCorp_id());
                if (num != null && num != 0) {
                    holder.tvDownloadMsg.setText("已下载" + num + "个联系人");
                    mItemsDownloadState.get(position).setState(DownloadStatus.STATE.download_succeed);
                    mItemsDownloadState.get(position).setNum(num);
                    holder.ivDownload.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_update_0));
                } else {
                    holder.tvDownloadMsg.setText("未下载");
                }
                mItemsDownloadState.get(position).setIsFirstLoad(false);

            } else {
                // Later binds draw only from the stored status, so changes made by events and taps
                // appear after notifyDataSetChanged.
                if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.not_download) {
                    holder.tvDownloadMsg.setText("未下载");
                } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.is_downloading) {
                    holder.tvDownloadMsg.setText("下载中......");
                } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_failed) {
                    holder.tvDownloadMsg.setText("下载失败");
                } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_succeed) {
                    holder.tvDownloadMsg.setText("已下载" + mItemsDownloadState.get(position).getNum() + "个联系人");
                    holder.ivDownload.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_update_0));
                }
            }


            // Listeners are reattached on every bind, so they capture this row's position and
            // corporation.
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                // The checks run in order: no network, already downloaded, then already
                // downloading. Any other state, such as not downloaded or failed, starts a fetch,
                // and corporations with id 0 are never fetched.
                @Override
                public void onClick(View v) {
                    //第一步网络判断
                    if (!NetworkUtil.isNetworkAvailable(ChangeRelateCorpActivity.this)) {
                        ToastUtil.showToast(ChangeRelateCorpActivity.this, "网络未连接");
                        return;
                    } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_succeed) {
                        Toast.makeText(ChangeRelateCorpActivity.this, "数据已下载", Toast.LENGTH_SHORT).show();
                        return;

                    } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.is_downloading) {
                        Toast.makeText(ChangeRelateCorpActivity.this, "数据下载中......", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (corp != null && corp.getCorp_id() != 0) {
                            goIntoCorp(corp.getCorp_id());
                            // Marks the row as downloading right after the request, so repeated
                            // taps hit the in-progress check; the event later sets it to succeeded
                            // or failed.
                            mCorporationAdapter.setDownloadStateAndNum(corp.getCorp_id(), DownloadStatus.STATE.is_downloading, 0);
                        }
                    }
                }
            });

            // A row tap opens the corporation only once its contacts are downloaded.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.download_succeed) {
                        //跳转到关联联系人界面
                        finishActivity();
                        // This screen finishes before the next one starts. Teleconference mode
                        // passes the selection, limit and type on to the member picker, and other
                        // modes open the contact list.
                        if (isTeleConf){
                            SelectRelateMemberActivity.showActivityForResult(ChangeRelateCorpActivity.this, corp, isTeleConf, hasAdd, maxNum, mSelectContacts, confType);
                        } else {
                            RelateContactActivity.showActivity(ChangeRelateCorpActivity.this, corp);
                        }
                    } else if (mItemsDownloadState.get(position).getState() == DownloadStatus.STATE.is_downloading) {
                        Toast.makeText(ChangeRelateCorpActivity.this, "数据下载中......", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChangeRelateCorpActivity.this, "数据未下载", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return convertView;
        }
    }
}
