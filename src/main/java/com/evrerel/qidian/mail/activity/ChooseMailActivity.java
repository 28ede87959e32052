package com.evrerel.qidian.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailLoginSuicideEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;

/**
 * 选择要添加的邮箱类型，进入邮箱登录；登录成功（MailLoginSuicideEvent）后关闭。
 */
public class ChooseMailActivity extends BaseEventActivity {

    public static void showChooseMailActivity(Context context) {
        Intent intent = new Intent(context, ChooseMailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mail);
        setTitle(getString(R.string.mail_choose_title));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String[] names = getResources().getStringArray(R.array.mail_provider_names);
        final String[] domains = getResources().getStringArray(R.array.mail_provider_domains);
        ListView listView = (ListView) findViewById(R.id.lv_choose_mail);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.mail_address_config_item, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MailLoginActivity.showMailLoginActivity(ChooseMailActivity.this, domains[position], names[position]);
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof MailLoginSuicideEvent) {
            finish();
        }
    }
}
