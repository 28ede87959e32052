/*
 * Shows a booked teleconference to the current user and lets its creator edit it or cancel it.
 * Arguments go in through createNewInstance and are read back in initData, which works out whether
 * the user is the creator. It then fills in the name, start time, repeat days and member count and
 * locks the fields for non-creators. refreshConference redraws the same fields after the inherited
 * edits. action sends the edited conference to TeleConferenceManager, and updateConf closes the
 * screen once the update event arrives.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.teleconference.UpdateConfEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.bean.TeleConferenceBean;
import com.evrerel.qidian.teleconference.manager.TeleConferenceManager;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约会议等待界面
 */
public class TeleConfAppointWaitFragment extends TeleConfAppointFragment {

    //创建会议等待界面实例
    public static TeleConfAppointWaitFragment createNewInstance(TeleConferenceBean conference, String confToken, Date startTime) {
        // The bundle keys must match the keys that initData reads back, because the fragment gets
        // its data only through these arguments.
        TeleConfAppointWaitFragment fragment = new TeleConfAppointWaitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conference", conference);
        bundle.putSerializable("confStartTime",startTime);
        bundle.putString("confToken", confToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    Button btnCancelConf;

    @Override
    protected void initView() {
        super.initView();
        // Runs after super.initView so that the inherited views such as tvConfType and btnExit
        // already exist; the cancel button is the only view this subclass adds.
        btnCancelConf = (Button) mRootView.findViewById(R.id.btnCancelConf);
        //预约会议设置设置条目不可用
        tvConfType.setEnabled(false);
        // This label is temporary: initData later relabels btnExit as the update button.
        btnExit.setText(R.string.cancelTeleConf);
        btnCancelConf.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        //创建会议的参数
        mConference = (TeleConferenceBean) getArguments().getSerializable("conference");
        confToken = getArguments().getString("confToken");

        //获取当前用户信息
        Contact contact = AccountManager.getInstance().getAccount().getContact();
        // The phone is looked up in order: the account contact, then the saved LOGIN_PHONE
        // preference, then an empty string. Since it is never null, the equals call below cannot
        // throw, and an empty phone only matches an empty creator.
        String phone;
        if (contact == null) {
            phone = "";
        } else {
            phone = contact.getPhone();
        }
        if (TextUtils.isEmpty(phone)) {
            phone = RCSApp.getInstance().getPreferences().getString("LOGIN_PHONE", "");
        }
        //判断当前用户是否是创建者，设置相应逻辑
        if (phone.equals(mConference.getCreator())) {//用户是创建者
            isCreator = true;
            btnExit.setVisibility(View.VISIBLE);
            btnCancelConf.setVisibility(View.VISIBLE);
        } else {//用户是会议成员
            isCreator = false;
            btnExit.setVisibility(View.GONE);
            btnCancelConf.setVisibility(View.GONE);
        }

        // Only the creator gets the delete flag, so members cannot remove participants.
        isShowDelete = isCreator;

        btnExit.setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getActivity()));
        btnCancelConf.setBackgroundDrawable(BitmapUtil.getColorCorner(R.color.colorExit, R.color.colorExitTrans, getActivity()));
        btnCancelConf.setTextColor(getResources().getColor(R.color.cor0));
        btnCancelConf.setText(R.string.cancelTeleConf);
        btnExit.setText(R.string.updateConf);
        //设置会议参数、创建者、人数、进入按钮
        tvConfName.setText(mConference.getName());

        if (mConference != null) {
            // Type 1 is shown as a full date with weekday, with the formatted "星期" shortened to
            // "周". Type 2 is shown as a time of day only, because the days are listed in the
            // frequency row.
            if (mConference.getType() == 1) {
                String s = DateUtil.getTimeString(mConference.getStart_time(), "yyyy-MM-dd E HH:mm").replace("星期", "周");
                tvStartTime.setText(s);
                mStartDate = mConference.getStart_time();
            } else if (mConference.getType() == 2) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.clear();
                c.setTime(mConference.getStart_date());
                int zoneOffset = c.get(java.util.Calendar.ZONE_OFFSET);
                int dstOffset = c.get(java.util.Calendar.DST_OFFSET);
                // Adds the default zone's offset plus any daylight offset to start_date. Under
                // UTC+8 with no daylight time, ZONE_OFFSET is 28,800,000 ms, so the date moves
                // eight hours later. The hours, minutes and seconds are then overwritten with
                // those of start_time.
                c.add(java.util.Calendar.MILLISECOND, (zoneOffset + dstOffset));
                Date date = c.getTime();
                date.setHours(mConference.getStart_time().getHours());
                date.setMinutes(mConference.getStart_time().getMinutes());
                date.setSeconds(mConference.getStart_time().getSeconds());
                String s = DateUtil.getTimeString(date, "HH:mm");
                tvStartTime.setText(s);
                mStartDate = date;
            }

            if (mConference.getType() == 1) {
                tvConfFrequence.setText("仅一次");
            } else if (mConference.getType() == 2) {
                List<Integer> point = mConference.getPoint();
                StringBuilder sb = new StringBuilder();
                // Maps each day number to a label and adds a comma after every entry. For example,
                // [1,3,5] builds "周一,周三,周五,". A number outside 0–6 adds only a comma.
                for (int i = 0; i < point.size(); i++) {
                    int day = point.get(i);
                    switch (day) {
                        case 0:
                            sb.append("周日");
                            break;
                        case 1:
                            sb.append("周一");
                            break;
                        case 2:
                            sb.append("周二");
                            break;
                        case 3:
                            sb.append("周三");
                            break;
                        case 4:
                            sb.append("周四");
                            break;
                        case 5:
                            sb.append("周五");
                            break;
                        case 6:
                            sb.append("周六");
                            break;
                    }
                    sb.append(",");
                }

                // Removes the final comma, so the example above becomes "周一,周三,周五". An empty point
                // list stays an empty string.
                if (sb.length() >= 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                tvConfFrequence.setText(sb.toString());
            }
            // The inherited type field is kept in step, so that action later sends the
            // conference's own type.
            type = mConference.getType();
        } else {
            String s = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周");
            tvStartTime.setText(s);
        }

        //初始化参会人、创建数据源、设置数据
        initContacts();
        // The member count needs the adapter and contacts to be set up first.
        initAdapter();
        if (isCreator) {
            // For the creator the shown count is one less than the list size, so four entries in
            // mContacts show as 3. updateMemberNum always uses this creator form.
            tvNum.setText(getString(R.string.teleConfMember, mContacts.size() - 1));
        } else {
            tvNum.setText(getString(R.string.teleConfMember, mContacts.size()));
        }

        // Non-creators can view but not edit the name, time or frequency.
        if (!isCreator) {
            tvStartTime.setEnabled(false);
            tvConfFrequence.setEnabled(false);
            tvConfName.setEnabled(false);
        }


    }

    public void updateMemberNum() {
        tvNum.setText(getString(R.string.teleConfMember, mContacts.size() - 1));
    }

    @Override
    protected void refreshConference() {
        super.refreshConference();
        // Repeats the display logic of initData. It also disables the frequency row for both types
        // and the start time for type 2, so after a refresh these values can no longer be changed
        // from this screen.
        if (mConference != null) {
            if (mConference.getType() == 1) {
                String s = DateUtil.getTimeString(mConference.getStart_time(), "yyyy-MM-dd E HH:mm").replace("星期", "周");
                tvStartTime.setText(s);
                mStartDate = mConference.getStart_time();
            } else if (mConference.getType() == 2) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.clear();
                c.setTime(mConference.getStart_date());
                int zoneOffset = c.get(java.util.Calendar.ZONE_OFFSET);
                int dstOffset = c.get(java.util.Calendar.DST_OFFSET);
                c.add(java.util.Calendar.MILLISECOND, (zoneOffset + dstOffset));
                Date date = c.getTime();
                date.setHours(mConference.getStart_time().getHours());
                date.setMinutes(mConference.getStart_time().getMinutes());
                date.setSeconds(mConference.getStart_time().getSeconds());
                String s = DateUtil.getTimeString(date, "HH:mm");
                tvStartTime.setText(s);
                mStartDate = date;
                tvStartTime.setEnabled(false);
            }

            if (mConference.getType() == 1) {
                tvConfFrequence.setText("仅一次");
                tvConfFrequence.setEnabled(false);
            } else if (mConference.getType() == 2) {
                List<Integer> point = mConference.getPoint();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < point.size(); i++) {
                    int day = point.get(i);
                    switch (day) {
                        case 0:
                            sb.append("周日");
                            break;
                        case 1:
                            sb.append("周一");
                            break;
                        case 2:
                            sb.append("周二");
                            break;
                        case 3:
                            sb.append("周三");
                            break;
                        case 4:
                            sb.append("周四");
                            break;
                        case 5:
                            sb.append("周五");
                            break;
                        case 6:
                            sb.append("周六");
                            break;
                    }
                    sb.append(",");
                }

                if (sb.length() >= 1) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                tvConfFrequence.setText(sb.toString());
                tvConfFrequence.setEnabled(false);
            }
            type = mConference.getType();
        } else {
            String s = DateUtil.getTimeString(mStartDate, "yyyy-MM-dd E HH:mm").replace("星期", "周");
            tvStartTime.setText(s);
        }
    }


    /*修改会议*/
    @Override
    public void action() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.network_ill);
            return;
        }

        // customeDays is indexed from Monday: index i becomes day (i+1)%7. So index 0 maps to 1
        // (周一) and index 6 maps to 0 (周日), which matches the numbering used to build the frequency
        // text.
        List<Integer> point=new ArrayList<>();
        if(customeDays!=null){
            for(int i=0;i<customeDays.length;i++){
                if(customeDays[i]){
                    point.add((i+1)%7);
                }
            }
        }
        List<Contact> contacts= new ArrayList<>();
        // Contacts without a phone number are left out of the update request.
        for(Contact contact:mContacts){
            if(!TextUtils.isEmpty(contact.getPhone())){
                contacts.add(contact);
            }
        }

        if(mConference!=null&&mConference.getType()==2) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.clear();
            c.setTime(mConference.getStart_date());
            int zoneOffset = c.get(java.util.Calendar.ZONE_OFFSET);
            int dstOffset = c.get(java.util.Calendar.DST_OFFSET);
            c.add(java.util.Calendar.MILLISECOND, (zoneOffset + dstOffset));
            Date date = c.getTime();
            date.setHours(mConference.getStart_time().getHours());
            date.setMinutes(mConference.getStart_time().getMinutes());
            date.setSeconds(mConference.getStart_time().getSeconds());
            // If the user picked no custom days, the conference's stored repeat days are sent, so
            // a recurring conference is not sent with an empty schedule.
            if(point==null||point.isEmpty()){
                point=mConference.getPoint();
            }
            // The request is sent first and the dialog shown after it. The dialog is closed in
            // updateConf when UpdateConfEvent arrives.
            TeleConferenceManager.getInstance().updateConference(contacts, tvConfName.getText().toString(), type, mStartDate, point, mConference.getConf_id());
            showDialog();
        }else {
            TeleConferenceManager.getInstance().updateConference(contacts, tvConfName.getText().toString(), type, mStartDate, point, mConference.getConf_id());
            showDialog();
        }

    }

    private void showLoading(){
        // The loading dialog is created only once and then reused on later calls.
        if (mDialog == null) {
            mDialog = DialogFactory.getLoadingDialog(getActivity(), "",false,null);
        }
        mDialog.show();
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // super handles the clicks shared with the parent screen first. Only the cancel button is
        // handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCancelConf:
                // No delete request is sent while offline; a toast tells the user instead.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.network_ill);
                    return;
                }
                showDialog();
                TeleConferenceManager.getInstance().deleteAppointConference(mConference);
                break;
        }
    }

    @Override
    public void updateConf(UpdateConfEvent updateConfEvent) {
        super.updateConf(updateConfEvent);
        // Closes the dialog opened by action, confirms the update with a toast and finishes the
        // host activity, so the user goes back to the previous screen.
        mDialog.dismiss();
        ToastUtil.showToast(getActivity(),R.string.updateSuccess);
        getActivity().finish();
    }

    @Override
    protected void initContacts() {
        // Members are loaded from the existing conference rather than built from scratch.
        initConferenceMember();
    }
}
