/*
 * Shows a sign-up screen where a new user can either apply to join one of the teams listed in a
 * JSON argument or create a new team by name. newInstance puts the JSON into the arguments and
 * onCreate reads it. onCreateView then builds the view once: it finds the widgets, parses the JSON
 * into corps, fills one or two team rows and wires the listeners, so parsing must come before
 * initViews. Join and create requests go out through manager singletons, and their results come
 * back as EventBus events handled on the main thread. A content observer on the SMS provider reads
 * recent messages from one sender to detect an approval or a rejection, and isShow stops that
 * check once the approval dialog has been shown.
 */
package com.evrerel.qidian.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.CorpJoinEvent;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.main.activity.InviteCodeActivity;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.main.manager.RegisterManager;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:新用户注册登录界面(有多个企业可加入)
 */
public class RegisterTeamMultiFragment extends Fragment implements View.OnClickListener{

    /**
     * Inflated once and kept; onCreateView skips inflation and all setup while this is non-null,
     * so a recreated view keeps its listeners and state.
     */
    private View view;
    /**
     * Becomes true only when the approval dialog is shown, and from then on SmsObserver stops
     * querying messages; initViews resets it to false.
     */
    private boolean isShow = false;
    /**
     * Raw JSON array text taken from the arguments in onCreate and parsed by initDatas.
     */
    private String json;
    /**
     * Holds only the parsed entries that have all four keys. The view code always reads index 0,
     * and reads index 1 whenever the size is not exactly 1.
     */
    private ArrayList<Corp> corps;//企业列表
    private TextView tv_login_register_team_name_hint;
    private TextView tv_login_register_team_error_tip;
    private TextView tv_login_register_corp_list_1_name;
    private TextView tv_login_register_corp_list_1_tip;
    private TextView tv_login_register_corp_list_2_name;
    private TextView tv_login_register_corp_list_2_tip;
    private Button btn_login_register_corp_list_1;
    private Button btn_login_register_corp_list_2;
    private LinearLayout ll_login_register_corp_list;
    private EditText et_login_register_team_name;
    private Button btn_login_register_team_create;
    private RelativeLayout rl_login_register_corp_list_2;
    private TextView mInviteCodeTv;
    /**
     * Null until onActivityResult receives a non-empty code. It is passed both to the invite-code
     * screen and to createNewTeam.
     */
    private String invite_code;
    /**
     * Shared by two dialogs: the loading dialog shown while a team is created, and the approval
     * confirm dialog built from an SMS. A CreateResponseEvent dismisses whichever one this
     * currently holds.
     */
    private Dialog registerTeamDialog;
    /**
     * Registered in setLinsteners; onDestroy unregisters it and clears the reference.
     */
    private SmsObserver smsObserver;

    /**
     * Reused buffer for getLocationOnScreen (x at index 0, y at index 1), so no array is allocated
     * for each touch.
     */
    private int[] locations = new int[2];
    /**
     * Receives touches forwarded by LoginActivity. A press outside the team-name box clears its
     * focus and hides the keyboard. It is added in onCreate and removed in onDestroy.
     */
    private LoginActivity.MyTouchListener mTouchListener = new LoginActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The touch is ignored unless some view in the activity holds focus and is
                // attached to a window.
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    et_login_register_team_name.getLocationOnScreen(locations);
                    // Raw coordinates are relative to the screen, which is why the box's screen
                    // position, width and height are used for the hit test.
                    if (!MsgUtils.isTouchInsideView(motionEvent.getRawX(), motionEvent.getRawY(),
                            et_login_register_team_name.getWidth(), et_login_register_team_name.getHeight(), locations)) {
                        et_login_register_team_name.clearFocus();
                        KeyBoardUtil.closeKeybord(et_login_register_team_name, getActivity());
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so that returning to this fragment reuses the existing view instead of parsing the
        // JSON and registering listeners a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_login_register_team_multi, container, false);
            findViews();
            initDatas();
            // Must follow initDatas, because initViews reads corps.
            initViews();
            setLinsteners();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onEventMainThread receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        ((LoginActivity) getActivity()).registerMyTouchListener(mTouchListener);
        // The "json" key is the one written by newInstance.
        json = getArguments().getString("json");
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyBoardUtil.closeKeybord(et_login_register_team_name,getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((LoginActivity) getActivity()).unRegisterMyTouchListener(mTouchListener);
        // Guard because the observer exists only if onCreateView ran; the field is cleared so it
        // cannot be unregistered twice.
        if (smsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    private void findViews() {
        tv_login_register_team_name_hint = (TextView) view.findViewById(R.id.tv_login_register_team_name_hint);
        tv_login_register_team_error_tip = (TextView) view.findViewById(R.id.tv_login_register_team_error_tip);
        tv_login_register_corp_list_1_name = (TextView) view.findViewById(R.id.tv_login_register_corp_list_1_name);
        tv_login_register_corp_list_1_tip = (TextView) view.findViewById(R.id.tv_login_register_corp_list_1_tip);
        tv_login_register_corp_list_2_name = (TextView) view.findViewById(R.id.tv_login_register_corp_list_2_name);
        tv_login_register_corp_list_2_tip = (TextView) view.findViewById(R.id.tv_login_register_corp_list_2_tip);
        btn_login_register_corp_list_1 = (Button) view.findViewById(R.id.btn_login_register_corp_list_1);
        btn_login_register_corp_list_2 = (Button) view.findViewById(R.id.btn_login_register_corp_list_2);
        ll_login_register_corp_list = (LinearLayout) view.findViewById(R.id.ll_login_register_corp_list);
        et_login_register_team_name = (EditText) view.findViewById(R.id.et_login_register_team_name);
        btn_login_register_team_create = (Button) view.findViewById(R.id.btn_login_register_team_create);
        rl_login_register_corp_list_2 = (RelativeLayout) view.findViewById(R.id.rl_login_register_corp_list_2);
        mInviteCodeTv = (TextView) view.findViewById(R.id.invite_code_tv);
    }

    /**
     * Maps each entry's user_state to its button. 0 enables "申请加入". 8 or 4, plus 12 in the two-row
     * branch, disables the button as "等待审核". 64 disables it as "申请被拒绝". Any other value leaves the
     * button as the layout defines it. Each row also shows the team name and its count in the tip
     * text.
     */
    public void initViews() {
        isShow = false;
        // Exactly one entry uses a single row; any other size takes the two-row branch, which
        // reads index 1.
        if (corps.size() == 1) {
            // INVISIBLE rather than GONE, so the hidden second row still takes up its space in the
            // layout.
            rl_login_register_corp_list_2.setVisibility(View.INVISIBLE);
            tv_login_register_corp_list_1_name.setText(corps.get(0).getCorp_name());
            tv_login_register_corp_list_1_tip.setText("你有" + corps.get(0).getCount() + "个通讯录朋友已加入团队");
            if (corps.get(0).getUser_state() == 0){
                btn_login_register_corp_list_1.setEnabled(true);
                btn_login_register_corp_list_1.setText("申请加入");
            }else if(corps.get(0).getUser_state() == 8 || corps.get(0).getUser_state() == 4){
                btn_login_register_corp_list_1.setEnabled(false);
                btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_1.setText("等待审核");
            }else if(corps.get(0).getUser_state() == 64){
                btn_login_register_corp_list_1.setEnabled(false);
                btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_1.setText("申请被拒绝");
            }
        } else {
            tv_login_register_corp_list_1_name.setText(corps.get(0).getCorp_name());
            tv_login_register_corp_list_1_tip.setText("你有" + corps.get(0).getCount() + "个通讯录朋友已加入团队");
            tv_login_register_corp_list_2_name.setText(corps.get(1).getCorp_name());
            tv_login_register_corp_list_2_tip.setText("你有" + corps.get(1).getCount() + "个通讯录朋友已加入团队");

            if (corps.get(0).getUser_state() == 0){
                btn_login_register_corp_list_1.setEnabled(true);
                btn_login_register_corp_list_1.setText("申请加入");
            }else if(corps.get(0).getUser_state() == 8 || corps.get(0).getUser_state() == 4 || corps.get(0).getUser_state() == 12){
                btn_login_register_corp_list_1.setEnabled(false);
                btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_1.setText("等待审核");
            }else if(corps.get(0).getUser_state() == 64){
                btn_login_register_corp_list_1.setEnabled(false);
                btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_1.setText("申请被拒绝");
            }
            // For state 0 the second button is only enabled, and its text stays as the layout sets
            // it.
            if (corps.get(1).getUser_state() == 0){
                btn_login_register_corp_list_2.setEnabled(true);
            }else if(corps.get(1).getUser_state() == 8 || corps.get(1).getUser_state() == 4 || corps.get(1).getUser_state() == 12){
                btn_login_register_corp_list_2.setEnabled(false);
                btn_login_register_corp_list_2.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_2.setText("等待审核");
            }else if(corps.get(1).getUser_state() == 64){
                btn_login_register_corp_list_2.setEnabled(false);
                btn_login_register_corp_list_2.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                btn_login_register_corp_list_2.setText("申请被拒绝");
            }
        }
    }

    /**
     * Read-only holder for one parsed team entry: its id, name, count and the user's state toward
     * it.
     */
    private class Corp {
        int count;
        String corp_id;
        String corp_name;
        int user_state;

        public Corp(String corp_id, String corp_name, int count, int user_state) {
            this.count = count;
            this.corp_id = corp_id;
            this.corp_name = corp_name;
            this.user_state = user_state;
        }

        public int getCount() {
            return count;
        }

        public String getCorp_name() {
            return corp_name;
        }

        public int getUser_state() {
            return user_state;
        }

        public String getCorp_id() {
            return corp_id;
        }
    }

    /**
     * Parses the JSON array into corps and skips any object missing one of the four keys. For
     * example, [{"corp_id":"7","corp_name":"A","count":3,"user_state":0},{"corp_id":"9"}] yields
     * one Corp. Any exception, such as malformed or null JSON, ends parsing silently and keeps the
     * entries added so far.
     */
    private void initDatas() {
        try {
            // Created before parsing, so corps is non-null even when parsing throws.
            corps = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("corp_id") && jsonObject.has("corp_name") &&
                        jsonObject.has("count") && jsonObject.has("user_state")) {
                    corps.add(new Corp(jsonObject.getString("corp_id"), jsonObject.getString("corp_name"),
                            jsonObject.getInt("count"), jsonObject.getInt("user_state")));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Registers the SMS observer with notifyForDescendants set to true, so a change under any
     * sub-URI of the provider triggers it. It then wires the clicks and the team-name input.
     */
    public void setLinsteners() {
        // The Handler is bound to the thread running onCreateView, the main thread, so onChange
        // can update views directly.
        smsObserver = new SmsObserver(getActivity(), new Handler());
        getActivity().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        btn_login_register_team_create.setOnClickListener(this);
        btn_login_register_corp_list_1.setOnClickListener(this);
        btn_login_register_corp_list_2.setOnClickListener(this);
        mInviteCodeTv.setOnClickListener(this);
        et_login_register_team_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint over the box is visible only when the box is unfocused and empty.
                if (hasFocus) {
                    tv_login_register_team_name_hint.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(et_login_register_team_name.getText())) {
                        tv_login_register_team_name_hint.setVisibility(View.VISIBLE);
                    } else {
                        tv_login_register_team_name_hint.setVisibility(View.GONE);
                    }
                }
            }
        });
        //监听填写信息输入框
        et_login_register_team_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The create button is enabled only while the name is non-empty, and any text
                // clears the previous error tip.
                if (!TextUtils.isEmpty(et_login_register_team_name.getText())) {
                    btn_login_register_team_create.setEnabled(true);
                    tv_login_register_team_error_tip.setVisibility(View.GONE);
                } else {
                    btn_login_register_team_create.setEnabled(false);
                }
            }
        });

    }

    /**
     * EventBus calls this on the main thread. A CreateResponseEvent ends the loading dialog; on
     * success it opens login for the new team, and on failure it shows the returned message. A
     * CorpJoinEvent shows a toast and, on failure, undoes the optimistic "等待审核" state set in
     * onClick.
     */
    public void onEventMainThread(IEventType event) {
        if (event instanceof CreateResponseEvent) {
            // registerTeamDialog is set by the create click before the request goes out, so it is
            // the loading dialog here.
            registerTeamDialog.dismiss();
            CreateResponseEvent createResponseEvent = (CreateResponseEvent) event;
            if (createResponseEvent.getResponse_type() == CreateResponseEvent.CREATE_REPONSE_SUCCESS) {//创建成功
                ((LoginActivity) getActivity()).getLoginDialog().show();
                // On success response_msg carries the numeric team id; non-numeric text would make
                // Long.parseLong throw NumberFormatException.
                LoginManager.getInstance().setLogingetCorporation(Long.parseLong(createResponseEvent.getResponse_msg()));
            } else {
                tv_login_register_team_error_tip.setText(createResponseEvent.getResponse_msg());
                tv_login_register_team_error_tip.setVisibility(View.VISIBLE);
            }
        } else if (event instanceof CorpJoinEvent) {
            CorpJoinEvent corpJoinEvent = (CorpJoinEvent) event;
            if (corpJoinEvent.getResponse_type() == CorpJoinEvent.CREATE_REPONSE_SUCCESS) {//申请成功
                Toast.makeText(getActivity(), "申请加入成功，请等待管理员审核", Toast.LENGTH_SHORT).show();
            } else {
                //状态改变
                Toast.makeText(getActivity(), "申请加入失败，请稍后再试", Toast.LENGTH_SHORT).show();
                // With one entry, the failure can only belong to the first button.
                if (corps.size() == 1) {
                    btn_login_register_corp_list_1.setText("申请加入");
                    btn_login_register_corp_list_1.setEnabled(true);
                } else {
                    // response_msg carries the corp id of the failed request. An id that does not
                    // match the first entry reverts the second button.
                    if (corps.get(0).getCorp_id().equals(corpJoinEvent.getResponse_msg())) {
                        btn_login_register_corp_list_1.setText("申请加入");
                        btn_login_register_corp_list_1.setEnabled(true);
                    } else {
                        btn_login_register_corp_list_2.setText("申请加入");
                        btn_login_register_corp_list_2.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_code_tv://填写邀请码

                InviteCodeActivity.showActivity(getActivity(), invite_code, false);

                break;
            case R.id.btn_login_register_team_create://创建团队
                // The create button is enabled only when the name is non-empty, but this check
                // still shows a tip if an empty name gets through.
                if (!et_login_register_team_name.getText().toString().equals("")) {
                    MobclickAgent.onEvent(getActivity(), "CreateTeamAfterRegister");
                    registerTeamDialog = DialogFactory.getLoadingDialog(getActivity(), "正在创建团队…");
                    registerTeamDialog.show();
                    tv_login_register_team_error_tip.setVisibility(View.GONE);
                    // The loading dialog shown above stays up until the matching
                    // CreateResponseEvent dismisses it.
                    RegisterManager.getInstance().createNewTeam(et_login_register_team_name.getText().toString(), invite_code);
                } else {
                    tv_login_register_team_error_tip.setText("团队名称不能为空");
                    tv_login_register_team_error_tip.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_login_register_corp_list_1://第一个企业加入请求
                MobclickAgent.onEvent(getActivity(), "ApplyToJoinTeam");
                // The button is set to the waiting state before the request is sent; a failed
                // CorpJoinEvent re-enables it.
                btn_login_register_corp_list_1.setEnabled(false);
                btn_login_register_corp_list_1.setText("等待审核");
                btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                AccountManager.getInstance().applyJoinCorp(corps.get(0).getCorp_id());
                break;
            case R.id.btn_login_register_corp_list_2://第二个企业加入请求
                MobclickAgent.onEvent(getActivity(), "ApplyToJoinTeam");
                btn_login_register_corp_list_2.setEnabled(false);
                btn_login_register_corp_list_2.setText("等待审核");
                btn_login_register_corp_list_2.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                AccountManager.getInstance().applyJoinCorp(corps.get(1).getCorp_id());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data and the invite-code request code is used; an empty code
        // keeps the previous invite_code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == InviteCodeActivity.RESULT_INVITE_CODE) {
                if (!TextUtils.isEmpty(data.getStringExtra("invite_code"))) {
                    invite_code = data.getStringExtra("invite_code");
                }
            }
        }
    }


    /**
     * The context argument is unused; the handler decides which thread onChange runs on.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Once the approval dialog has been shown, later SMS changes are ignored until
            // initViews resets isShow.
            if (!isShow) {
                getSmsFromPhone();
            }
        }
    }

    /**
     * Reads only the newest message from one fixed sender received in the last minute. An approval
     * text holding both markers shows a login dialog for the named team. A rejection text marks
     * the matching row as refused. The team name is the text between the last 「 and 」, so
     * "…「Alpha」…" gives "Alpha"; if either bracket is missing, substring throws
     * StringIndexOutOfBoundsException.
     */
    public void getSmsFromPhone() {
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = new String[]{"body"};
        // 60000 ms is one minute: with the clock at 1,000,000, only messages whose date is above
        // 940,000 match.
        String where = " address = '1000000001' AND date >  " + (System.currentTimeMillis() - 60000);//获取短信发送时间在1分钟内的短信
        // Sorting by "date desc" puts the newest message on the first row, and only that row is
        // read below.
        Cursor cur = cr.query(Uri.parse("content://sms/"), projection, where, null, "date desc");
        if (null == cur) {
            return;
        }
        if (cur.moveToNext()) {
            String ph_msg = cur.getString(cur.getColumnIndex("body"));
            if (ph_msg.contains("同意了你的申请") && ph_msg.contains("一起链接")) {
                final String corp_name = ph_msg.substring(ph_msg.lastIndexOf("「") + 1, ph_msg.lastIndexOf("」"));
                // Replaces the reference in registerTeamDialog, so a later CreateResponseEvent
                // would dismiss this dialog instead.
                registerTeamDialog = DialogFactory.getSingleConfirmDialog(getActivity(), "", corp_name + "已通过你的加入申请，请确认并登录", "登录",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //直接调取登录
                                ((LoginActivity) getActivity()).getLoginDialog().show();
                                // The approved team is matched by name against the first entry;
                                // any other name is treated as the second entry, if there is one.
                                if (corps.size() == 1 || corps.get(0).getCorp_name().equals(corp_name)) {
                                    LoginManager.getInstance().setLogingetCorporation(Long.parseLong(corps.get(0).getCorp_id()));
                                } else {
                                    LoginManager.getInstance().setLogingetCorporation(Long.parseLong(corps.get(1).getCorp_id()));
                                }
                            }
                        });
                registerTeamDialog.show();
                // From here on the observer skips further checks.
                isShow = true;
            } else if (ph_msg.contains("拒绝了你的申请")) {
                final String corp_name = ph_msg.substring(ph_msg.lastIndexOf("「") + 1, ph_msg.lastIndexOf("」"));
                // The name is compared with the first entry, then with the second if it exists; if
                // neither matches, nothing changes.
                if (corps.get(0).getCorp_name().equals(corp_name)) {
                    btn_login_register_corp_list_1.setEnabled(false);
                    btn_login_register_corp_list_1.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                    btn_login_register_corp_list_1.setText("申请被拒绝");
                } else if (corps.size() > 1 && corps.get(1).getCorp_name().equals(corp_name)) {
                    btn_login_register_corp_list_2.setEnabled(false);
                    btn_login_register_corp_list_2.setTextColor(getActivity().getResources().getColor(R.color.cor0));
                    btn_login_register_corp_list_2.setText("申请被拒绝");
                }
            }
        }
        // The cursor is closed on every path except the early return, which happens only when the
        // query gave no cursor.
        cur.close();
    }

    /**
     * Packs the JSON into the argument bundle under "json", the key that onCreate reads back.
     */
    public static RegisterTeamMultiFragment newInstance(String json) {
        Bundle b = new Bundle();
        b.putString("json", json);
        RegisterTeamMultiFragment fragment = new RegisterTeamMultiFragment();
        fragment.setArguments(b);
        return fragment;
    }
}
