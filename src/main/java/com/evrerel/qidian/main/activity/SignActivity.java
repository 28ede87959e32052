/*
 * A screen for editing the user's signature. The right header button sends the text to the server.
 * On success it updates the cached account contact, posts a SignEvent and closes the screen. On
 * failure it shows a toast and leaves the screen open, so the user can try again.
 */
package com.evrerel.qidian.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.contact.SignEvent;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

public class SignActivity extends BaseActivity{

    EditText etSign;

    public static final String SIGN = "sign";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
    }


    @Override
    protected void initView() {
        super.initView();

        tvLeftText.setVisibility(View.GONE);
        // The right header button reads as complete, and tapping it calls clickRight.
        tvRight.setText(R.string.complete);

        tvTitle.setText(R.string.sign);

        etSign = (EditText) findViewById(R.id.etSign);

    }


    @Override
    protected void clickRight() {

        // Only an empty field stops the request and shows the tip. Text made only of spaces is not
        // treated as empty and is sent as it is.
        if (etSign.getText() == null || etSign.getText().toString().equals("")){

            Toast.makeText(this, R.string.noSignTip, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("signature", etSign.getText().toString());

        EmojiManager.addSmileySpans(etSign.getText().toString());

        // The signature is sent as a PUT with the form parameter signature. The callbacks run only
        // after the request finishes.
        HttpEqClient.put("/neas_sc/v1/user/signature", params, new TextHttpResponseHandler() {
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {

                // The server's error text is used when one can be extracted from the response.
                // Otherwise the generic TextUtil.GET_DATA_FAILED message is shown.
                String errorStr = HttpEqClient.getErrorStr(response);
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = TextUtil.GET_DATA_FAILED;
                }
                Toast.makeText(SignActivity.this, errorStr, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onSuccess(int i, Header[] headers, String response) {

                // 签名成功

                Toast.makeText(SignActivity.this, R.string.signSucceed, Toast.LENGTH_SHORT).show();
                // The in-memory account contact is updated before SignEvent is posted, so
                // listeners see the new signature. The text is read from the field again at this
                // point, not taken from the request parameters.
                AccountManager.getInstance().getAccount().getContact().setMessage(etSign.getText().toString());
                EventBus.getDefault().post(new SignEvent());
                SignActivity.this.finish();

            }
        });

    }




}
