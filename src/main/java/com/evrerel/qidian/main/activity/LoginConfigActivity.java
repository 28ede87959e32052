/*
 * Lets the user set the server base URL that HttpEqClient uses. On open, the field shows the URL
 * saved in the app preferences. Choosing the menu's edit action normalises the entry and
 * reinitialises HttpEqClient with it and the device id. It then saves the URL under the same
 * preference key and closes the screen.
 */
package com.evrerel.qidian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;

public class LoginConfigActivity extends BaseActivity implements View.OnClickListener {

    private EditText server_url_et;


    public static void showActivity(Context context) {
        Intent intent = new Intent(context, LoginConfigActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_config);
        initView();
        // initdata writes into server_url_et, so it must run after initView has looked the field
        // up.
        initdata();

    }

    @Override
    protected void initView() {
        super.initView();

        setTitle("系统配置");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        server_url_et = (EditText) findViewById(R.id.server_url_et);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_edit item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_editdes_task, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            SharedPreferences.Editor edit = RCSApp.getInstance().getPreferences().edit();
            String url = server_url_et.getText().toString();
            // An empty field falls back to HTTP_RELEASE_SERVER, the same constant shown as the
            // hint.
            if(TextUtils.isEmpty(url)){
                url = HttpEqClient.HTTP_RELEASE_SERVER;
            }else{
                // Removes every space, not only those at the ends, so " a b " becomes "ab". The
                // trim then strips other leading or trailing whitespace, such as tabs.
                url = url.replace(" ","").trim();

            }

            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId requires the phone-state permission (refused to ordinary apps on
            // Android 10+); its value is handed to HttpEqClient.init together with the new URL.
            String deviceId = null;
            try {
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                MyLogger.getLogger(getClass().getName()).w("getDeviceId refused", e);
            }

            HttpEqClient.init(url,deviceId);
            edit.putString("HttpEqClient_url",url);
            // commit writes synchronously, so the value is stored before the screen closes.
            edit.commit();
            finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initdata() {
        server_url_et.setHint(HttpEqClient.HTTP_RELEASE_SERVER);
        // Before any save, the field shows HTTP_APP_SERVER_RELEASE as its text. The hint
        // HTTP_RELEASE_SERVER appears only once the field is emptied.
        String url = RCSApp.getInstance().getPreferences().getString("HttpEqClient_url", HttpEqClient.HTTP_APP_SERVER_RELEASE);
        server_url_et.setText(url);
    }


    private void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.exit_btn) {
        }
    }


}
