/*
 * Lets the user rename the logged-in corporation. The field is prefilled with the current name,
 * and the save button becomes active only when the text differs from it. A click with non-empty
 * text hides the keyboard and sends a PUT carrying corp_name. On success, the name from the
 * response is written into the account, the account is saved, UpdateCropInfoEvent is posted and
 * the screen closes.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.main.UpdateCropInfoEvent;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 修改企业名称
 */
public class UpdateCorpNameActivity extends BaseActivity {

    private EditText editText;

    /**
     * Name at screen start; the watcher compares against it to decide whether saving is allowed.
     */
    private String corpName;
    private TextView saveText;
    /**
     * Loading dialog shown during the PUT; created in updateCorpName and cleared by dismissDialog.
     */
    private Dialog waitingDialog;

    public static void showUpdateCorpNameActivity(Context context) {
        Intent intent = new Intent(context, UpdateCorpNameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_copr_name);
        init();
    }

    private void init() {
        tvLeftText.setText("团队名称");
        tvRight.setText("");
        tvRight.setEnabled(false);
        tvTitle.setText("");
        editText = (EditText) findViewById(R.id.et_copr_name);
        corpName = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name();
        // The prefill happens before the watcher is added, so it does not trigger the watcher
        // while saveText is still unassigned.
        editText.setText(corpName);
        editText.setSelection(corpName.length());

        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching the original name dims and disables save; any other text, including
                // empty, enables it, and the click handler then catches the empty case.
                if (editText.getText().toString().equals(corpName)) {
                    saveText.setTextColor(getResources().getColor(R.color.cor0));
                    saveText.setAlpha(0.6f);
                    saveText.setEnabled(false);
                } else {
                    saveText.setTextColor(getResources().getColor(R.color.cor0));
                    saveText.setAlpha(1f);
                    saveText.setEnabled(true);

                }

            }
        });


        // Assigned after the watcher is registered; the watcher only reads it on later edits, by
        // which time it is set.
        saveText = (TextView) findViewById(R.id.tv_title_bar_next);
        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        saveText.setAlpha(0.6f);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty name with a toast instead of sending a request.
                if (!editText.getText().toString().equals("")) {
                    KeyBoardUtil.closeKeybord(editText, UpdateCorpNameActivity.this);
                    updateCorpName(editText.getText().toString());
                } else {
                    Toast.makeText(UpdateCorpNameActivity.this, "团队名称不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The id is read but not used; every selection goes to the superclass.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private void updateCorpName(String newName) {
        waitingDialog = DialogFactory.getLoadingDialog(UpdateCorpNameActivity.this, "正在提交...");
        waitingDialog.show();
        RequestParams params = new RequestParams();
        params.put("corp_name", newName);
        // URL built from the current corporation id; the request sends corp_name as a form
        // parameter.
        String newUrl = HttpEqClient.getDeleteCorpUrl(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
        HttpEqClient.put(newUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure, the dialog is closed and a message is shown. The screen stays open
                // for another try.
                dismissDialog();
                Toast.makeText(UpdateCorpNameActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();

                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only a "corp_name" present in the response changes the stored name;
                    // otherwise the old name is kept, but the account is still saved and the event
                    // still posted.
                    if (object.has("corp_name")) {
                        AccountManager.getInstance().getAccount().getLoginCorporation().setCorp_name(object.getString("corp_name"));
                    }
                    AccountManager.getInstance().getAccount().save();
                    // Tells other screens to refresh the corporation info they show.
                    EventBus.getDefault().post(new UpdateCropInfoEvent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes even when the response could not be parsed as JSON.
                finish();
            }
        });
    }

    private void dismissDialog() {
        // Guarded and nulled, so calling it again or before any request is shown has no effect.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
    }
}
