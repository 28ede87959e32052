/*
 * Shows the current login corporation's name, plan status and the actions the signed-in user may
 * take, then carries out quitting or deleting that corporation. initView reads the account from
 * AccountManager on each resume. Bit 5 of user_state decides between administrator (delete) and
 * member (quit), and AccountManager flags hide rows. A confirmed quit or delete sends an HTTP
 * DELETE; on success getCorporationListAsync reloads the user's corporations, stores them in the
 * account and hands off to getCorpListSuccess, which logs out, switches to the single remaining
 * corporation, or asks the user to pick one. Bus events reaching onEventMainThread close the
 * screen or react to login results, and waitingDialog is the loading dialog shared across these
 * steps.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.main.AuthoGrantEvent;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.app.event.main.LoginResponseEvent;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * 团队管理界面
 */

public class TeamManageActivity extends BaseEventActivity implements View.OnClickListener {
    /**
     * Set only by initView from the user_state bit. onClick checks it again before opening the
     * rename, member or delete actions, so tapping the name row as a member does nothing and
     * members only reach the quit path.
     */
    private boolean isAdministartor =false;
    /**
     * Bit 5 of user_state, value 32. For example user_state 33 (binary 100001) gives 33 & 32 = 32,
     * an administrator, while 31 gives 0, a member.
     */
    public static int ADMINISTARTOR_FLAG  = 1<<5;//管理员判断标识flag
    private TextView mTeamAccountInfo;
    private TextView mTeamAccountMsg;

    /**
     * Launches this screen with a plain Intent and no extras, since everything shown is read from
     * AccountManager.
     */
    public static void showTeamManagerActivity(Context context){
        Intent intent = new Intent(context,TeamManageActivity.class);
        context.startActivity(intent);
    }

    private TextView teamName, teamMember, deleteTeam;
    /**
     * Loading dialog of the running quit or delete request. dismissDialog sets it back to null,
     * while finishActivity and the event handlers only dismiss it.
     */
    private Dialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_manage);
        initGrantView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView runs here rather than only in onCreate so the name, role and row visibility are
        // re-read from AccountManager every time the screen returns to the front, showing changes
        // stored there while another screen was on top.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        findView();
        //设置导航标题
        setTitle(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
        teamName.setText(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
        int key = AccountManager.getInstance().getAccount().getLoginCorporation().getUser_state();
        // A user_state parsed as -1 because the field was missing has every bit set, so it also
        // passes this test.
        if((ADMINISTARTOR_FLAG &key)== ADMINISTARTOR_FLAG){
            deleteTeam.setText("删除团队");
            isAdministartor = true;
            // Administrators see the member row only when AccountManager allows editing members;
            // members never see it.
            if(!AccountManager.getInstance().isEditTeamMember()) {
                teamMember.setVisibility(View.GONE);
            }
        }else{
            teamMember.setVisibility(View.GONE);
            deleteTeam.setText("退出团队");
            isAdministartor =false;
        }
        // Hides the delete/quit row for either role when exiting is not allowed, whatever label
        // was set above.
        if(!AccountManager.getInstance().isEditTeamExit()) {
            deleteTeam.setVisibility(View.GONE);
        }
        // Each optional row gets its click listener only in the branch that shows it, so a hidden
        // row gets none from here.
        if(!AccountManager.getInstance().isShowAccountBuy()) {
            findViewById(R.id.tv_team_account_ll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_team_account_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_team_account_ll).setOnClickListener(this);
        }

        if(!AccountManager.getInstance().isShowTelBuy()) {
            findViewById(R.id.tv_team_meeting_info).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_team_meeting_info).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_team_meeting_info).setOnClickListener(this);
        }
        // The name row is only made clickable when renaming is allowed, and onClick still requires
        // isAdministartor before opening the rename screen.
        if(AccountManager.getInstance().isEditTeamName()) {
            findViewById(R.id.ll_team_name).setOnClickListener(this);
        }

    }

    private void findView() {
        setTitle(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());
        // The navigation listener simply closes this screen.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        teamName = (TextView) findViewById(R.id.tv_team_name);
        teamMember = (TextView) findViewById(R.id.tv_team_member);
        deleteTeam = (TextView) findViewById(R.id.tv_team_delete);
        // findView runs on every resume, so these listeners are set again each time, each
        // replacing the previous one.
        teamMember.setOnClickListener(this);
        deleteTeam.setOnClickListener(this);
        mTeamAccountInfo = (TextView) findViewById(R.id.tv_team_account_info);
        mTeamAccountMsg = (TextView) findViewById(R.id.tv_team_account_msg);
    }

    /**
     * Fills the plan labels from the corporation's status: "FREE" offers the upgrade, "EXPIRED"
     * shows the plan as lapsed, and any other value is treated as an active plan whose licence
     * JSON supplies the seat count and end date. It runs again whenever an AuthoGrantEvent
     * arrives.
     */
    private void initGrantView() {
        Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        setTitle(corporation.getCorp_name());
        teamName.setText(corporation.getCorp_name());
        if (corporation.getStatus().equals("FREE")) {

            mTeamAccountInfo.setText("开通专业版");
            mTeamAccountMsg.setText("开通专业版，独享应用集成等更多功能");

        } else if (corporation.getStatus().equals("EXPIRED")) {

            mTeamAccountInfo.setText("专业版");
            mTeamAccountMsg.setText("已失效");
        } else {
            mTeamAccountInfo.setText("专业版");
            String license = corporation.getLicense();
            // The licence is parsed with fastjson; "end" is read as milliseconds since the epoch
            // and "number" as the seat count, so number 20 shows 授权20人 followed by the end date as
            // yyyy-MM-dd in the device's default time zone.
            JSONObject licenseJson = JSONObject.parseObject(license);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String showTime = simpleDateFormat.format(new Date(licenseJson.getLongValue("end")));
            mTeamAccountMsg.setText("授权" + licenseJson.getIntValue("number") + "人，有效期至" + showTime);
        }
    }

    /**
     * Routes taps by view id. Every branch except the account row records a Umeng analytics event
     * before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_team_name:
                if(isAdministartor) {
                    MobclickAgent.onEvent(this,"TeamUpdateName");
                    UpdateCorpNameActivity.showUpdateCorpNameActivity(this);
                }
                break;
            case R.id.tv_team_member:
                if(isAdministartor){
                    MobclickAgent.onEvent(this,"TeamManagerMember");
                    TeamEditMemberActivity.showTeamEditMemberActivity(this);
                }
                break;
            case R.id.tv_team_delete:
                // The same row deletes for administrators and quits for members. Both go through a
                // confirm dialog whose cancel button has no listener and whose confirm button
                // starts the request.
                if(isAdministartor) {
                    MobclickAgent.onEvent(this,"TeamDelete");
                    Dialog dialog = DialogFactory.getConfirmDialog(TeamManageActivity.this,
                            getResources().getString(R.string.delete_team_tips), "取消", "删除", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteTeam();
                        }
                    });
                    dialog.show();
                } else {
                    MobclickAgent.onEvent(this,"TeamQuit");
                    Dialog dialog = DialogFactory.getConfirmDialog(TeamManageActivity.this,
                            getResources().getString(R.string.quit_team_tips), "取消", "退出",null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quitTeam();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_team_account_ll: {
                AuthoExplainActivity.showActivity(this);
                break;
            }
            case R.id.tv_team_meeting_info: {
                MobclickAgent.onEvent(this,"TeamCheckConferenceConsume");
                ConferenceConsumeActivity.showConferenceConsumeActivity(this);
                break;
            }
        }
    }

    /**
     * 退出团队
     */
    private void quitTeam() {

        // Shows the loading dialog, then sends a DELETE with empty parameters to the quit URL
        // built from the current corporation id. Failure only dismisses the dialog and shows a
        // toast; success reloads the corporation list to decide where the account goes next.
        waitingDialog = DialogFactory.getLoadingDialog(this, "正在提交...");
        waitingDialog.show();
        RequestParams params = new RequestParams();

        String newUrl = HttpEqClient.getUserQuitCorpUrl(
                AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());

        HttpEqClient.delete(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                Toast.makeText(TeamManageActivity.this, "退出团队失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                getCorporationListAsync();
            }
        });
    }

    /**
     * 删除团队
     */
    private void deleteTeam() {
        // Same flow as quitTeam, but against the delete URL built from the current corporation id
        // and with its own failure toast.
        waitingDialog = DialogFactory.getLoadingDialog(this, "正在提交...");
        waitingDialog.show();
        RequestParams params = new RequestParams();

        String newUrl = HttpEqClient.getDeleteCorpUrl(
                AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());

        HttpEqClient.delete(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                Toast.makeText(TeamManageActivity.this, "删除团队失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                List<Corporation>  corporations=AccountManager.getInstance().getAccount()
                        .getCorporationList();
                getCorporationListAsync();
            }
        });
    }
    /**
     * Dismisses and clears waitingDialog, so a second call does nothing and later isShowing checks
     * see null.
     */
    private void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
    /**
     * 完成界面退出
     **/
    private void finishActivity() {
        // Dismisses the loading dialog if it is still showing, then closes the screen; unlike
        // dismissDialog it leaves the field set.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        finish();
    }
    /**
     * Handles bus events on the main thread. ContactFirstLoadEvent ends the flow: the message
     * service is started, ChangeCropEvent is posted and the screen closes. For LoginResponseEvent,
     * a response type of 0 continues with initAccountDataAfterLogin and any other value is handled
     * as a failure.
     */
    @Override
    public void onEventMainThread(IEventType event) {

        if (event instanceof ContactFirstLoadEvent) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }

            LoginManager.getInstance().startMessageService(TeamManageActivity.this);

            EventBus.getDefault().post(new ChangeCropEvent());

            finishActivity();
        } else if (event instanceof LoginResponseEvent) {
            LoginResponseEvent loginResponseEvent = (LoginResponseEvent) event;
            // For request type 3 a failure closes the loading dialog and logs the user out; for
            // request type 2 it only shows a toast.
            if (3 == loginResponseEvent.getRequest_type()) {
                if (((LoginResponseEvent) event).getResponse_type() == 0) {
                    LoginManager.getInstance().initAccountDataAfterLogin(TeamManageActivity.this);
                } else {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    LoginManager.getInstance().logOut(TeamManageActivity.this);
                }
            } else if (loginResponseEvent.getRequest_type() == 2) {
                if (((LoginResponseEvent) event).getResponse_type() == 0) {
                    LoginManager.getInstance().initAccountDataAfterLogin(TeamManageActivity.this);
                } else {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(TeamManageActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            }
        }else if(event instanceof AuthoGrantEvent){
            // Refreshes only the plan labels, not the role or row visibility.
            initGrantView();
        }
    }
    /**
     * 异步获取当前企业列表
     */
    public void getCorporationListAsync() {

        // Fetches the signed-in user's corporations with a GET to a fixed path and no parameters.
        // On success it parses the body into Corporation objects, replaces the account's
        // corporation list, saves the account and continues with getCorpListSuccess.
        HttpEqClient.get("/neas_sc/v1/user/corps",null,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                MyLogger.getLogger().d("LoginManager:getCorporationListAsync:failure"
                        + " [" + statusCode + "]" + responseString);
                // Failures are posted to the bus as LoginResponseEvent(2, 1, response text)
                // instead of being shown here.
                EventBus.getDefault().post(new LoginResponseEvent(2, 1, responseString));

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    List<Corporation> corporations = new ArrayList<Corporation>();
                    // The body must be a top-level JSON array; any other shape throws and lands in
                    // the catch below.
                    JSONArray corpJsonArray = new JSONArray(responseString);


                    for (int i = 0, len = corpJsonArray.length(); i < len; i++) {

                        org.json.JSONObject corpJsonObject = corpJsonArray.getJSONObject(i);
                        long corp_id;
                        String corp_name;
                        String corp_logo;
                        String admins;
                        String city;
                        String province;
                        int root_dept_id;
                        int user_state;
                        boolean last_login;
                        String status;
                        String config;

                        // Every field is optional: missing numbers default to -1, missing strings
                        // to the empty string.
                        if (corpJsonObject.has("corp_id")) {
                            corp_id = corpJsonObject.getLong("corp_id");
                        } else {
                            corp_id = -1;
                        }

                        if (corpJsonObject.has("corp_name")) {
                            corp_name = corpJsonObject.getString("corp_name");
                        } else {
                            corp_name = "";
                        }

                        if (corpJsonObject.has("corp_logo")) {
                            corp_logo = corpJsonObject.getString("corp_logo");
                        } else {
                            corp_logo = "";
                        }

                        if (corpJsonObject.has("admins")) {
                            admins = corpJsonObject.getString("admins");
                        } else {
                            admins = "";
                        }

                        if (corpJsonObject.has("city")) {
                            city = corpJsonObject.getString("city");
                        } else {
                            city = "";
                        }

                        if (corpJsonObject.has("province")) {
                            province = corpJsonObject.getString("province");
                        } else {
                            province = "";
                        }

                        if (corpJsonObject.has("root_dept_id")) {
                            root_dept_id = corpJsonObject.getInt("root_dept_id");
                        } else {
                            root_dept_id = -1;
                        }

                        if (corpJsonObject.has("user_state")) {
                            user_state = corpJsonObject.getInt("user_state");
                        } else {
                            user_state = -1;
                        }

                        // A missing last_login defaults to false.
                        if (corpJsonObject.has("last_login")) {
                            last_login = corpJsonObject.getBoolean("last_login");
                        } else {
                            last_login = false;
                        }
                        // A missing status becomes "FREE", which initGrantView shows as the
                        // upgrade offer.
                        if (corpJsonObject.has("status")) {
                            status = corpJsonObject.getString("status");
                        } else {
                            status = "FREE";
                        }
                        if (corpJsonObject.has("config")) {
                            config = corpJsonObject.getString("config");
                        } else {
                            config = "";
                        }

                        // The constructor takes admins and config after status, not in the order
                        // the fields are read above.
                        corporations.add(new Corporation(corp_id,
                                corp_name, corp_logo, city, province,
                                root_dept_id, user_state, last_login, status, admins, config));
                    }

                    // The stored list is replaced and saved before getCorpListSuccess reads its
                    // size.
                    AccountManager.getInstance().getAccount().setCorporationList(corporations);
                    AccountManager.getInstance().getAccount().save();
                    MyLogger.getLogger().d("LoginManager:getCorporationListAsync:success" + " [" +
                            statusCode + "]" + responseString);
                    getCorpListSuccess(responseString);
                } catch (Exception e) {
                    MyLogger.getLogger().e("LoginManager:getCorporationListAsync:JSON parsing failure" +
                            e.toString());
                    EventBus.getDefault().post(new LoginResponseEvent(2, 1, "JSON parsing failure"));
                }

            }
        });

    }

    // 按企业数量：无企业则登出，仅一个则直接切换，多个则弹出选择框
    private void getCorpListSuccess(String responseString) {
        // Reads the list just saved by getCorporationListAsync. With none left, the loading dialog
        // is closed and the user is logged out, with any exception from logOut printed rather than
        // thrown.
        if (AccountManager.getInstance().getAccount().getCorporationList().size() == 0) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            try{
                LoginManager.getInstance().logOut(TeamManageActivity.this);
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if (AccountManager.getInstance().getAccount().getCorporationList().size() == 1) {

            // With exactly one corporation the current session is released and its id goes
            // straight to setLogingetCorporation, without showing a chooser.
            LoginManager.getInstance().release(TeamManageActivity.this);
            LoginManager.getInstance().setLogingetCorporation(AccountManager.getInstance().getAccount().getCorporationList().get(0).getCorp_id());
        } else {
            // With two or more, the login corporation is cleared and saved before the chooser
            // opens, so the account holds no current corporation until one is picked.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            LoginManager.getInstance().release(TeamManageActivity.this);
            AccountManager.getInstance().getAccount().setLoginCorporation(null);
            AccountManager.getInstance().getAccount().save();
            Log.e("dd","loginCorporation"+AccountManager.getInstance().getAccount().getLoginCorporation());
            final List<Corporation> corporations = AccountManager.getInstance().getAccount().getCorporationList();
            Dialog dialog = DialogFactory.getCorpListDialog(TeamManageActivity.this, corporations, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes the same list the dialog was built from, and
                    // that corporation's id is passed to setLogingetCorporation.
                    LoginManager.getInstance().setLogingetCorporation(corporations.get(position).getCorp_id());
                }
            }, false);
            dialog.show();
        }
    }

}
