/*
 * Dialog-styled notice telling the user they can no longer use the current team, either because
 * they were removed or because the team was dissolved. Both static starters open the same screen
 * and differ only in the message extra. The OK button's handler logs the user out.
 */
package com.evrerel.qidian.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.main.manager.LoginManager;
import com.umeng.analytics.MobclickAgent;

public class KickOutActivity extends Activity {

    public static void startKickedOutActivity(Context context){
        Intent intent = new Intent(context, KickOutActivity.class);
        intent.putExtra("content","你已被管理员移出该团队，无法继续使用");
        context.startActivity(intent);
    }

    public static void startTeamDissolveActivity(Context context){
        Intent intent = new Intent(context, KickOutActivity.class);
        intent.putExtra("content","该团队已被管理员解散，无法继续使用");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_kicked_out_notify);
        // Tapping outside the window does not dismiss it. Together with the empty onBackPressed,
        // this leaves the OK button as the way to close the notice.
        setFinishOnTouchOutside(false);
        // The message comes entirely from the starter's extra; starting the screen without it
        // leaves the text null.
        String content = getIntent().getStringExtra("content");
        TextView t = (TextView) findViewById(R.id.dialog_msg);
        t.setText(content);
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logOut(KickOutActivity.this);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 返回键不响应，只能通过确认按钮退出登录
    @Override
    public void onBackPressed() {
    }
}
