/*
 * Collects a team name (at most 50 characters) and an optional invite code, then posts both to the
 * server to create the team. The invite code comes back from InviteCodeActivity through
 * onActivityResult and is stored in invite_code, which createNewTeam reads at send time. A click
 * on the create button shows a loading dialog that is built once, and both network callbacks
 * dismiss it. On a readable reply, a Corporation built from the JSON is returned to the caller
 * with RESULT_OK and the screen closes; on failure it stays open with a toast.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.bean.Corporation;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Task :创建团队名称
 */

public class CreateRcsActivity extends BaseActivity implements View.OnClickListener{
    private EditText mCreateNameEt;
    private TextView mCreateNameHintTv;
    private Button mCreateNameBtn;
    private TextView mInviteCodeTv;
    private Dialog mLoadingDialog;
    /**
     * Request code that showActivity passes to startActivityForResult, so the caller can match it
     * in its own onActivityResult and read the created Corporation from the "Corporation" extra.
     */
    public static final int RESULT_CREATE_RCS = 1008;
    /**
     * Starts empty, so a team created without choosing a code sends an empty "code" parameter.
     */
    private String invite_code = "";

    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, CreateRcsActivity.class);
        activity.startActivityForResult(intent, RESULT_CREATE_RCS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_create);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getResources().getString(R.string.rcs_create));
        // Back navigation only finishes and never calls setResult, so the caller receives
        // Android's default RESULT_CANCELED with no data.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mCreateNameEt = (EditText)findViewById(R.id.create_name_et);
        mCreateNameHintTv = (TextView)findViewById(R.id.create_name_hint_tv);
        mCreateNameBtn = (Button)findViewById(R.id.create_name_btn);
        mInviteCodeTv = (TextView) findViewById(R.id.invite_code_tv);

        mCreateNameBtn.setOnClickListener(this);

        mInviteCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current code, which is empty at first; a chosen code returns through
                // onActivityResult.
                InviteCodeActivity.showActivity(CreateRcsActivity.this, invite_code, true);
            }
        });

        mCreateNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // The hint is hidden while the field has focus; when focus leaves, it shows only
                // if the field is empty. For example, "" makes it visible and "abc" keeps it gone.
                if(isFocus){
                    mCreateNameHintTv.setVisibility(View.GONE);
                } else{
                    if(TextUtils.isEmpty(mCreateNameEt.getText())){
                        mCreateNameHintTv.setVisibility(View.VISIBLE);
                    } else{
                        mCreateNameHintTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        mCreateNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sets the button's enabled state from the field, so clearing the text
                // disables creation again.
                if(!TextUtils.isEmpty(mCreateNameEt.getText())){
                    mCreateNameBtn.setEnabled(true);
                } else {
                    mCreateNameBtn.setEnabled(false);
                }
            }
        });

        // LengthFilter keeps typed or pasted text to 50 characters, dropping whatever does not
        // fit.
        mCreateNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and null data are ignored, and a blank code never overwrites one
        // chosen earlier.
        if(resultCode == Activity.RESULT_OK && data != null){
            switch (requestCode){
                case InviteCodeActivity.RESULT_INVITE_CODE:
                    if(!TextUtils.isEmpty(data.getStringExtra("invite_code"))){
                        invite_code = data.getStringExtra("invite_code");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.create_name_btn){
            // The keyboard is closed before the dialog appears. The dialog is created on the first
            // click and reused on later clicks.
            KeyBoardUtil.closeKeybord(mCreateNameEt, this);
            if(mLoadingDialog == null){
                mLoadingDialog = DialogFactory.getLoadingDialog(this, "创建中…");
            }
            mLoadingDialog.show();
            createNewTeam(mCreateNameEt.getText().toString());
        }
    }

    private void finishActivity(){
        this.finish();
    }

    /**
     * 创建填写的团队
     *
     */
    private void createNewTeam(String corp_name) {
        String path = "/neas_sc/v1/user/corps/";
        RequestParams params = new RequestParams();
        params.add("corp_name", corp_name);
        // invite_code is read at send time, so the latest code returned from InviteCodeActivity is
        // the one sent.
        params.add("code", invite_code);
        HttpEqClient.post(path, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed only while showing, so the failure toast appears whether or not the
                // dialog is still up.
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(CreateRcsActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                try{
                    // fastjson throws on a body that is not JSON; that exception and any error
                    // while reading the fields land in the catch block, which shows the failure
                    // toast and keeps the screen open.
                    JSONObject jsonObject = JSONObject.parseObject(responseString);
                    Corporation corporation = new Corporation();
                    corporation.setCorp_id(jsonObject.getLong("corp_id"));
                    corporation.setCorp_name(jsonObject.getString("corp_name"));
                    corporation.setRoot_dept_id(jsonObject.getInteger("root_dept_id"));
                    corporation.setUser_state(jsonObject.getInteger("user_state"));

                    Intent intent = new Intent();
                    // The Corporation goes back under the "Corporation" extra with RESULT_OK,
                    // which is what a caller using RESULT_CREATE_RCS receives.
                    intent.putExtra("Corporation", corporation);
                    setResult(Activity.RESULT_OK, intent);
                    Toast.makeText(CreateRcsActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                    finishActivity();
                } catch(Exception e){
                    Toast.makeText(CreateRcsActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
