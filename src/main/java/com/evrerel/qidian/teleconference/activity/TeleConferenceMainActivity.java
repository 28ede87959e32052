/*
 * Lists the user's conferences and starts new ones. Each onResume asks for the conferences of the
 * account phone, and a GetMyConferenceEvent replaces the list shown. The immediate button opens a
 * member picker seeded with the user's own contact. Its result creates an immediate conference,
 * and the resulting JoinTeleConfEvent opens the detail screen in wait mode. Deletion goes through
 * the action dialog: the conference is signed first, and the SignConfEvent carries the token that
 * deleteConference needs. Every handled event dismisses the loading dialog.
 */
package com.evrerel.qidian.teleconference.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.teleconference.GetMyConferenceEvent;
import com.evrerel.qidian.app.event.teleconference.JoinTeleConfEvent;
import com.evrerel.qidian.app.event.teleconference.SignConfEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电话会议列表
 *
 */
public class TeleConferenceMainActivity extends BaseEventActivity {
    /**
     * Cap on picked members, passed to the picker as max_num.
     */
    public static final int MAX_MEMBER_NUM = 50;
    ListView lvConference;
    TextView btnImmediate, btnAppointment;
    List<TeleConferenceBean> conferences;
    ConferenceAdapter mAdapter;
    Dialog mActionDialog;
    /**
     * Position chosen in the action dialog (0 = 加入, 1 = 删除). It is read when the SignConfEvent
     * arrives, to decide whether to delete.
     */
    int action;
    String[] mActions = {"加入", "删除"};
    Contact mContact;
    TeleConferenceBean mActionConf;
    /**
     * Members handed to the picker; initContacts resets it to the user's own contact only.
     */
    ArrayList<Contact> mContacts;
    Dialog mDialog;
    /**
     * Stays empty when no account is logged in; used both for the contact lookup and for the
     * conference query.
     */
    String phone = "";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TeleConferenceMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_conference_main);
        // initView and initData are called directly here after the layout is set.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.conferenceCall);
        tvRight.setText("");
        tvRight.setEnabled(false);

        lvConference = (ListView) findViewById(R.id.lvConference);
        btnImmediate = (TextView) findViewById(R.id.btnImmediate);
        btnAppointment = (TextView) findViewById(R.id.btnAppointment);
        conferences = new ArrayList<>();
        mAdapter = new ConferenceAdapter();
        lvConference.setAdapter(mAdapter);
        btnImmediate.setOnClickListener(this);
        btnAppointment.setOnClickListener(this);
        lvConference.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!NetworkUtil.isNetworkAvailable(TeleConferenceMainActivity.this)) {
                    ToastUtil.showToast(TeleConferenceMainActivity.this, R.string.network_ill);
                    return;
                }
                // Type 2 conferences with status 0 also pass their start time, for the
                // appointment-wait fragment. Other conferences launch without one, so the detail
                // screen's startTime is null for them.
                TeleConferenceBean conferenceBean = conferences.get(position);
                if (conferenceBean.getType() == 2 && conferenceBean.getStatus() == 0) {
                    TeleConfDetailActivity.startActivity(TeleConferenceMainActivity.this, conferenceBean, TeleConfDetailActivity.TYPE_DETAIL, conferenceBean.getStart_time());
                } else {
                    TeleConfDetailActivity.startActivity(TeleConferenceMainActivity.this, conferenceBean, TeleConfDetailActivity.TYPE_DETAIL);
                }
            }
        });
    }

    @Override
    protected void initData() {
        Account account = AccountManager.getInstance().getAccount();
        if(account!=null)
          phone = account.getPhone();
        mContacts = new ArrayList<>();
        // Seeds the picker with the user's own contact, when the local directory has it.
        mContact = ContactDaoHelper.getInstance().getContactByNum(phone);
        if (mContact != null)
            mContacts.add(mContact);
        if(mContact!=null)
            MyLogger.getLogger(this.getClass().getName()).d(" my phone  ="+mContact.getPhone());
        else
            MyLogger.getLogger(this.getClass().getName()).d(" my contact null");
        // The loading dialog stays up until the first event reaches onEventMainThread.
        showLoading();

    }

    private void showLoading() {
        // Created once and reused, including by onActivityResult.
        if (mDialog == null) {
            mDialog = DialogFactory.getLoadingDialog(this, "", false, null);
        }
        mDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-queries on every resume, so the list reflects changes made in the detail screens.
        TeleConferenceManager.getInstance().getMyConference(phone);
    }

    private void showActionDialog(final int index) {
        if (mActionDialog == null) {
            // Built once and reused. Position 1 records the conference and starts the delete;
            // position 0 only records the action.
            mActionDialog = DialogFactory.getListDialog(this, mActions, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    action = position;
                    mActionConf = conferences.get(index);
                    switch (position) {
                        case 1:
                            deleteConference();
                            mActionDialog.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        mActionDialog.show();
    }

    private void deleteConference() {
        // Deleting needs a token, so the conference is signed first. The SignConfEvent branch then
        // calls deleteConference while action is 1.
        TeleConferenceManager.getInstance().signConference(mActionConf);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnImmediate:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.network_ill);
                    return;
                }
                Intent intent = new Intent(TeleConferenceMainActivity.this, SelectMemberActivity.class);
                // 109 is both the request source and the request code. The picker's contact_list
                // comes back in onActivityResult under the same code.
                intent.putExtra("key_request_from", 109);
                intent.putExtra("key_selected_uid_list", mContacts);
                intent.putExtra("title_name", getString(R.string.immediateConf));
                intent.putExtra("has_add", false);
                intent.putExtra("max_num", TeleConferenceMainActivity.MAX_MEMBER_NUM);
                intent.putExtra("is_teleconf", true);
                startActivityForResult(intent, 109);
                MobclickAgent.onEvent(TeleConferenceMainActivity.this,"icon_tel_now");
                break;
            case R.id.btnAppointment:
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.network_ill);
                    return;
                }
                Intent intent2 = new Intent(TeleConferenceMainActivity.this, TeleConferenceAppointmentActivity.class);
                startActivity(intent2);
                MobclickAgent.onEvent(TeleConferenceMainActivity.this,"icon_tel_reserve");
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {

        if (event instanceof JoinTeleConfEvent) {
            JoinTeleConfEvent joinTeleConfEvent = (JoinTeleConfEvent) event;
            if (joinTeleConfEvent.getTeleConferenceBean() != null) {
                // Only a type 0 conference created here opens the detail in TYPE_WAIT, and the
                // picker seed is reset to the user's own contact.
                if (joinTeleConfEvent.getTeleConferenceBean().getType() == 0) {  //创建即时会议
                    TeleConfDetailActivity.startActivity(this, joinTeleConfEvent.getTeleConferenceBean(), TeleConfDetailActivity.TYPE_WAIT);
                    initContacts();
                }
            }
        } else if (event instanceof GetMyConferenceEvent) {
            List<TeleConferenceBean> conferenceBeanList = ((GetMyConferenceEvent) event).getConferences();
            // A null result keeps the list already shown.
            if (conferenceBeanList != null) {
                conferences.clear();
                conferences.addAll(conferenceBeanList);
                mAdapter.notifyDataSetChanged();
            }
        } else if (event instanceof SignConfEvent) {
            String token = ((SignConfEvent) event).getConferenceToken();
            // An empty token ends handling here; action 0 does nothing further.
            if (TextUtils.isEmpty(token)) return;
            switch (action) {
                case 0:
                    break;
                case 1:
                    TeleConferenceManager.getInstance().deleteConference(mActionConf, token);
                    break;
                default:
                    break;

            }
        }  else if (event instanceof ErrorEvent) {
        String errorStr = ((ErrorEvent) event).getErrorStr();
        if(TextUtils.isEmpty(errorStr)){
            // An empty error becomes a generic text, so a toast still shows unless it matches one
            // of the two suppressed messages.
            errorStr = TextUtil.GET_DATA_FAILED;

        }
        if(!TextUtils.isEmpty(errorStr)){
            if(TextUtils.equals(errorStr,"会议不存在或未召开或已经结束")){
            }else if (TextUtils.equals(errorStr,"会议不存在.")){

            }else{
                ToastUtil.showToast(this,errorStr);
            }
        }

        }
        // Reached for every event type, so any reply closes the loading dialog.
        mDialog.dismiss();
    }

    private void initContacts() {
        mContacts.clear();
        if (mContact != null)
            mContacts.add(mContact);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or missing data leaves mContacts untouched.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        List<Contact> contacts;
        switch (requestCode) {
            case 109:
                contacts = (List<Contact>) data.getSerializableExtra("contact_list");
                if (contacts != null) {
                    mContacts.clear();
                    mContacts.addAll(contacts);
                    showLoading();
                    // Creates a type 0 conference named 即时会议 starting now, with the picked
                    // members. initContacts below then resets the seed to the user's own contact,
                    // whether or not contacts came back.
                    TeleConferenceManager.getInstance().createConf(mContacts, "即时会议", 0, new Date(System.currentTimeMillis()), null);
                }
                initContacts();

                break;
        }

    }

    /**
     * Caches the row's child views on the row via setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView ivStatus;
        TextView tvCreator;
        TextView tvMembers, tvConference, tvTime;
    }

    public class ConferenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conferences.size();
        }

        @Override
        public Object getItem(int position) {
            return conferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item id is just the position in conferences.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is given; otherwise reuses the holder stored in
            // its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeleConferenceMainActivity.this).inflate(R.layout.item_phone_conference, null);
                holder = new ViewHolder();
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
                holder.tvConference = (TextView) convertView.findViewById(R.id.tvConference);
                holder.tvCreator = (TextView) convertView.findViewById(R.id.tvCreator);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvStartTime);
                holder.tvMembers = (TextView) convertView.findViewById(R.id.metting_menbers);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setData(holder, position);
            return convertView;
        }

        private void setData(ViewHolder holder, final int position) {
            TeleConferenceBean bean = conferences.get(position);
            int status = bean.getStatus();
            // Status 0 shows the booking icon and 1 the joinable icon. Status 2 and any other
            // value show the end icon.
            if (status == 0) { //预约会议
                holder.ivStatus.setBackground(getResources().getDrawable(R.drawable.icon_destine));

            } else if (status == 1) {   //可加入
                holder.ivStatus.setBackground(getResources().getDrawable(R.drawable.icon_connect));
            } else if (status == 2) {   //已结束
                holder.ivStatus.setBackground(getResources().getDrawable(R.drawable.icon_end));

            } else {
                holder.ivStatus.setBackground(getResources().getDrawable(R.drawable.icon_end));
            }
            StringBuffer sb = new StringBuffer();
            final String creator = bean.getCreator_name();
            String name = bean.getName();
            // An empty name falls back by type: 0 gives 即时会议, 1 gives 预订会议, and any other type
            // gives 周期会议.
            if(TextUtils.isEmpty(name)){
              if(bean.getType() == 0){
                  name = "即时会议";
              }else if(bean.getType() == 1){
                  name = "预订会议";
              }else
                  name = "周期会议";
            }
            sb.append("--").append(name);
            Paint paint = new Paint();
            // Width is measured with a default Paint against a fixed 100 px, not with the
            // TextView's own font. When it exceeds 100, about 11 px per character is assumed.
            // Example: if the creator measures 34, then (100 − 34) / 11 = 6, so the first 6
            // characters of "--name" plus "..." are shown. Math.max stops a negative length when
            // the creator alone is wider than 100, and Math.min caps the length at the text
            // length.
            int width = (int) paint.measureText(creator + sb.toString());
            if(width>100){
                holder.tvConference.setText(sb.toString().substring(0,Math.max(0, Math.min(sb.length(), (int)((100f-paint.measureText(creator))/(float)11))))+"...");
            }else
                 holder.tvConference.setText(sb.toString());
            holder.tvCreator.setText(creator);
            // Shown as (online/total), e.g. "(3/5)".
            holder.tvMembers.setText("(" + bean.getOnline_number() + "/" + bean.getNumber() + ")");

            // Both branches format the start time with the same pattern.
            if (bean.getType() == 2) {
                String time = DateUtil.getTimeStr(bean.getStart_time(), "yyyy-MM-dd HH:mm");
                holder.tvTime.setText(time);
            } else {
                String time = DateUtil.getTimeStr(bean.getStart_time(), "yyyy-MM-dd HH:mm");
                holder.tvTime.setText(time);
            }
        }
    }
}
