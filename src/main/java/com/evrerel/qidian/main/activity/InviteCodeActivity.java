/*
 * Lets the user enter or edit an invite code and hands it back to the caller as an activity
 * result. A caller starts it through showActivity, passing a preset code and a toolbar flag, and
 * initView then builds the screen and prefills the field from the intent. The hint label and the
 * confirm button track whether the field is empty. The toolbar navigation, the confirm button and
 * the back label all end in finishActivity, which returns the current text under "invite_code"
 * with RESULT_OK.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;

/**
 * 类名: InviteCodeActivity.class. </br>
 * 描述: 邀请码界面
 */
public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult, so the caller's onActivityResult can tell
     * this screen's result apart.
     */
    public static final int RESULT_INVITE_CODE=1100;

    private EditText mInviteCodeEt;
    private TextView mInviteCodeHintTv, tv_login_register_name_back;
    private Button mInviteCodeBtn;

    /**
     * When toobar is false, the toolbar is hidden and the back label is shown instead.
     */
    public static void showActivity(Activity ctx,String invite_code,boolean toobar) {
        Intent intent = new Intent(ctx, InviteCodeActivity.class);
        intent.putExtra("invite_code", invite_code);
        intent.putExtra("ntlbar", toobar);
        ctx.startActivityForResult(intent, RESULT_INVITE_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_code);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_login_register_name_back = (TextView) findViewById(R.id.tv_login_register_name_back);
        // A missing "ntlbar" extra defaults to true, which shows the toolbar.
        if (getIntent().getBooleanExtra("ntlbar", true)) {
            setTitle(getResources().getString(R.string.invite_code));
            initNavigation(0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }else{
            findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
            tv_login_register_name_back.setVisibility(View.VISIBLE);
        }

        mInviteCodeEt = (EditText) findViewById(R.id.invite_code_et);
        mInviteCodeHintTv = (TextView) findViewById(R.id.invite_code_hint_tv);
        mInviteCodeBtn = (Button) findViewById(R.id.invite_code_ok_btn);

        mInviteCodeBtn.setOnClickListener(this);
        tv_login_register_name_back.setOnClickListener(this);

        // The hint shows only when the field has lost focus and is empty; while the field has
        // focus it stays hidden.
        mInviteCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mInviteCodeHintTv.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(mInviteCodeEt.getText())) {
                        mInviteCodeHintTv.setVisibility(View.VISIBLE);
                    } else {
                        mInviteCodeHintTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        mInviteCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            // The confirm button is enabled only while the field holds at least one character.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(mInviteCodeEt.getText())) {
                    mInviteCodeBtn.setEnabled(true);
                } else {
                    mInviteCodeBtn.setEnabled(false);
                }

            }
        });

        // The TextWatcher is already attached, so setText below also fires afterTextChanged and
        // enables the button when a preset code is given.
        if(getIntent() != null){
            if(!TextUtils.isEmpty(getIntent().getStringExtra("invite_code"))){
                mInviteCodeEt.setText(getIntent().getStringExtra("invite_code"));
            }

            if(!TextUtils.isEmpty(mInviteCodeEt.getText().toString())){
                mInviteCodeHintTv.setVisibility(View.GONE);
            } else {
                mInviteCodeHintTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm and the back label do the same thing, so backing out through the label still
        // returns whatever text is in the field.
        if (view.getId() == R.id.invite_code_ok_btn||view.getId() == R.id.tv_login_register_name_back) {
            finishActivity();
        }
    }

    /**
     * The result is always RESULT_OK, even if the field is empty; in that case the caller receives
     * an empty string.
     */
    private void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("invite_code", mInviteCodeEt.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
