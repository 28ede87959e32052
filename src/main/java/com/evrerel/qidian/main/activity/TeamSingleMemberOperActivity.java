/*
 * Shows one team member's details and lets the user rename them or remove them from the logged-in
 * corporation. The contact arrives as a serializable intent extra put there by
 * showTeamSingleMemberOperActivity, and it fills the name field and the phone and email labels.
 * Editing the name enables the title-bar "done" button (tvRight), which sends a PUT and writes the
 * returned name to the local contact store. The remove button asks for confirmation, then sends a
 * DELETE and on success clears local data and refreshes corporation info. Both requests share
 * waitingDialog, which is created before the request and dismissed in its callback.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 单一删除用户
 */
public class TeamSingleMemberOperActivity extends BaseEventActivity {
    private TextView phone, email;
    private EditText name;
    /**
     * Member being shown; read from the "contact" extra and updated in place when a rename
     * succeeds.
     */
    private Contact contact;
    private LinearLayout nameLl;
    private TextView deleteMemberTv;
    /**
     * Loading dialog for whichever request is in flight; set just before a request and cleared by
     * dismissDialog.
     */
    private Dialog waitingDialog;

    /**
     * Passes the contact under the "contact" key, which findAndInitView reads back, so Contact
     * must be Serializable.
     */
    public static void showTeamSingleMemberOperActivity(Context context, Contact contact) {
        Intent intent = new Intent(context, TeamSingleMemberOperActivity.class);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_member_oper);

        // Runs after setContentView because every findViewById in it needs the inflated layout.
        findAndInitView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Clears the title; the corporation name is shown in tvLeftText instead.
        tvTitle.setText("");
    }

    private void findAndInitView() {
        if (getIntent() != null) {
            contact = (Contact) getIntent().getSerializableExtra("contact");
        }
        name = (EditText) findViewById(R.id.et_team_name);
        phone = (TextView) findViewById(R.id.tv_member_phone);
        email = (TextView) findViewById(R.id.tv_memeber_email);
        deleteMemberTv = (TextView) findViewById(R.id.tv_team_delete);
        deleteMemberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation text is built from a string resource with the current
                // corporation name filled in.
                String tips = String.format(getResources().getString(R.string.delete_member_tips),
                        AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());

                Dialog dialog = DialogFactory.getConfirmDialog(TeamSingleMemberOperActivity.this,
                        tips, "取消", "移除", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only from the confirm button; cancelling just closes the
                                // dialog.
                                deleteMember();
                            }
                        });
                dialog.show();

            }
        });
        name.setText(contact.getName());
        // Puts the cursor after the last character of the prefilled name.
        name.setSelection(contact.getName().length());
        name.clearFocus();
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = name.getText();
                int len = editable.length();
                // Caps the name at 20 characters. Example: typing into a 20-character name with
                // the cursor at the end gives length 21 and cursor 21, so the text is cut to the
                // first 20 and the cursor is clamped to 20. setText here calls this watcher again,
                // but that pass sees length 20 and does nothing more.
                if (len > 20) {
                    Toast.makeText(TeamSingleMemberOperActivity.this, "名字最多20个字", Toast.LENGTH_SHORT).show();
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 20);
                    name.setText(newStr);
                    editable = name.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the "done" button only when the name is non-empty and differs from the
                // contact's stored name; clearing the field or typing the original name back
                // disables it again.
                if (!TextUtils.isEmpty(TeamSingleMemberOperActivity.this.name.getText().toString()) && !TeamSingleMemberOperActivity.this.name.getText().toString().equals(contact.getName())) {
                    tvRight.setTextColor(getResources().getColor(R.color.cor0));
                    tvRight.setAlpha(1f);
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setTextColor(getResources().getColor(R.color.cor0));
                    tvRight.setAlpha(0.6f);
                    tvRight.setEnabled(false);
                }

            }
        });
        if (contact != null) {
            phone.setText(""+contact.getPhone());
            email.setText(""+contact.getMail());
        }

        // Corporation names longer than 8 characters are cut: a 10-character name shows its first
        // 8 followed by "...".
        String title = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name();
        if (title.length() > 8) {
            tvLeftText.setText(title.substring(0, 8) + "...");
        } else {
            tvLeftText.setText(title);
        }

        tvRight.setText("完成");
        tvRight.setVisibility(View.VISIBLE);
        // The button starts dimmed and disabled until the watcher sees a real change.
        tvRight.setAlpha(0.6f);
        tvRight.setEnabled(false);
        tvRight.setTextColor(getResources().getColor(R.color.cor0));
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMemberName(name.getText().toString());
            }
        });


        // Hides the remove button when the member's phone matches the logged-in account's phone.
        if (contact.getPhone().equals(AccountManager.getInstance().getAccount().getPhone())) {
            deleteMemberTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void dismissDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }

    /**
     * Unlike dismissDialog, this leaves the field set; after the rename success path has run
     * dismissDialog, the field is already null and this only finishes.
     */
    private void finishActivity() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        TeamSingleMemberOperActivity.this.finish();
    }


    @Override
    public void onEventMainThread(IEventType eventType) {

    }

    private void deleteMember() {
        // The DELETE URL is built from the current corporation id and the member's uid; the params
        // are empty.
        waitingDialog = DialogFactory.getLoadingDialog(TeamSingleMemberOperActivity.this, "正在删除...");
        waitingDialog.show();
        RequestParams params = new RequestParams();
        String newUrl = HttpEqClient.getDeleteUserUrl(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id(),
                contact.getUid());
        HttpEqClient.delete(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                // Any failure keeps the screen open so the user can try again.
                Toast.makeText(TeamSingleMemberOperActivity.this, "移除成员失败，请检查网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();

                // Local cleanup errors are only printed, so the event, finish and corporation
                // refresh below still run.
                try {
                    //删除联系人
                    ContactDaoHelper.getInstance().delete(contact);

                    // The conversation key is uid + "_" + corp id, e.g. uid 42 in corporation 7
                    // gives "42_7".
                    Conversation conversation = ConversationDaoHelper.getInstance().getConversationByAddress(contact.getUid() + "_"
                            + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());

                    if (null != conversation)
                        ConversationDaoHelper.getInstance().deleteData("" + conversation.getId());


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Listeners of ContactDaoEvent reload contacts after the local delete.
                EventBus.getDefault().post(new ContactDaoEvent());
                finish();
                // Refetches corporation info so the member change is reflected.
                LoginManager.getInstance().getCorporationInfo(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            }
        });
    }

    private void updateMemberName(String newName) {
        waitingDialog = DialogFactory.getLoadingDialog(TeamSingleMemberOperActivity.this, "正在提交...");
        waitingDialog.show();
        RequestParams params = new RequestParams();
        // Sends a one-element JSON array [{"user_id": uid, "name": newName}] as the form field
        // "users".
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", contact.getUid());
            object.put("name", newName);
            JSONArray array = new JSONArray();
            array.put(object);
            Log.e("dd", "array to string:" + array.toString());
            params.put("users", array.toString());
        } catch (Exception e) {
        }
        HttpEqClient.put("/neas_sc/v1/users", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                // Shows the server's response text as the error message.
                Toast.makeText(TeamSingleMemberOperActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();

                try {
                    // Expects the response to be a JSON array; only its first element's "name" is
                    // applied to the contact.
                    JSONObject object = (JSONObject) new JSONArray(responseString).get(0);
                    if (object.has("name")) {
                        contact.setName(object.getString("name"));
                    }

                    // Saves the contact even when the response had no "name", keeping the old
                    // name.
                    ContactDaoHelper.getInstance().updateData(contact);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded, so the screen closes on any successful
                // HTTP response.
                finishActivity();
            }
        });
    }
}
