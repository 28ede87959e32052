/*
 * Shows a dialog-styled screen with one button, whose text and action depend on an int extra. Type
 * 0 warns that the account was logged in on another device. Type 1 warns that the paid edition
 * will soon expire. The static starter sets the extra and onCreate copies it into mType. The
 * button listener and the back-key handler both branch on that same field.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.auth.activity.AuthoExplainActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FullScreenActivity extends Activity {

    /**
     * Extra key shared by the starter and onCreate. For a type other than 0 or 1, both texts stay
     * as the layout sets them and the button does nothing.
     */
    private static final String INTENT_TYPE = "type";
    private int mType = 0;

    public static void startConflictActivity(Context context, int type){
        Intent intent = new Intent(context,FullScreenActivity.class);
        intent.putExtra(INTENT_TYPE,type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_common_single);

        // A missing extra defaults to 0, so a start without the type shows the other-device
        // warning.
        mType = getIntent().getIntExtra(INTENT_TYPE,0);

        TextView m = (TextView) findViewById(R.id.dialog_msg);
        Button ok = (Button) findViewById(R.id.dialog_ok_btn);

        if (mType == 0) {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            m.setText("当前账号于" + df.format(new Date()) + "在另一台设备上登录，若非本人操作，你的登录密码可能已经泄露，请及时修改密码");
            ok.setText("确定");
        }else if (mType == 1){
            Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
            String license=  corp.getLicense();
            JSONObject obj =JSONObject.parseObject(license);
            long end = obj.getLongValue("end");
            // Whole days left, truncated. An end 2.5 days ahead gives 216000000 / 86400000 = 2,
            // shown as "2天后". Anything under one day gives 0, shown as "1天内".
            long day = (end - System.currentTimeMillis()) / (1000 * 60 * 60 *24);
            m.setText("你购买的专业版将于" + (day == 0 ? "1天内" : day + "天后") + "到期，到期后专业版的独享功能将会失效。为了不影响团队使用，建议你及时续费");
            ok.setText("知道了");
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 only logs out. Type 1 opens the licence explanation and then closes this
                // screen.
                if (mType == 0){
                    LoginManager.getInstance().logOut(FullScreenActivity.this);
                }else if (mType == 1){
                    AuthoExplainActivity.showActivity(FullScreenActivity.this);
                    finish();
                }
            }
        });
        // Tapping outside the window does not dismiss it, so it is left through the button or the
        // back key.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics SDK can time each visit.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For type 0 the back key logs out just as the button does. The event is still passed to
        // super for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mType == 0){
                LoginManager.getInstance().logOut(this);
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
