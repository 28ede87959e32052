/*
 * Opens a screen for sending a present, after a permission gate, and adjusts its title bar and tip
 * width once the layout is loaded.
 */
package com.evrerel.qidian.present.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

public class PresentSendActivity extends BaseActivity {

    /**
     * Starts the activity unless a login permission exists and reports isUsed() as false; in that
     * case only a toast is shown. With no permission object at all, the screen opens.
     */
    public static void startActivity(Context context) {
        if(AccountManager.getInstance().getLoginPermission() != null && !AccountManager.getInstance().getLoginPermission().isUsed()){
            Toast.makeText(context,R.string.noPermission,Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(context,PresentSendActivity.class);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_present);
        MobclickAgent.onEvent(this, "cmcc_use");
    }

    @Override
    protected void initView() {
        super.initView();
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
        tvLeftText.setText(R.string.send_present);
        TextView tvTip = (TextView) findViewById(R.id.tvTip);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvTip.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 2 / 3 = 720 px.
        params.width = RCSApp.screen_width * 2 / 3;
        tvTip.setLayoutParams(params);
    }
}
