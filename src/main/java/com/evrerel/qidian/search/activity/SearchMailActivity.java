package com.evrerel.qidian.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.daohelper.MailMessageDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.search.SearchMailEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.search.adapter.SearchMailAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件搜索：按主题在本地邮件中查找，结果按邮件列表的样式显示。
 */
public class SearchMailActivity extends BaseEventActivity {

    private volatile String currentSearchStr = "";
    private EditText etSearch;
    private RecyclerView rvResult;
    private TextView tvEmpty;
    private SearchMailAdapter mAdapter;
    private List<MailMessages> mResults = new ArrayList<>();

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SearchMailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.search_mail);
        tvRight.setVisibility(View.INVISIBLE);
        etSearch = (EditText) findViewById(R.id.search_input_et);
        tvEmpty = (TextView) findViewById(R.id.search_empty_tv);
        rvResult = (RecyclerView) findViewById(R.id.search_result_rv);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchMailAdapter(mResults, this);
        rvResult.setAdapter(mAdapter);
    }

    private void search(String searchStr) {
        currentSearchStr = searchStr.trim();
        if (TextUtils.isEmpty(currentSearchStr)) {
            showResults(new ArrayList<MailMessages>());
            return;
        }
        final String key = currentSearchStr;
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MailMessages> list = MailMessageDaoHelper.getInstance().queryMailForSearch(key, 0);
                    if (key.equals(currentSearchStr)) {
                        EventBus.getDefault().post(new SearchMailEvent(list, SearchMailEvent.RESULT_SUCCESS));
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e("SearchMailActivity:search", e);
                    EventBus.getDefault().post(new SearchMailEvent(null, SearchMailEvent.RESULT_ERROR));
                }
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SearchMailEvent) {
            SearchMailEvent event = (SearchMailEvent) iEventType;
            showResults(event.getSearchList());
        }
    }

    private void showResults(List<MailMessages> list) {
        mResults.clear();
        mResults.addAll(list);
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(mResults.isEmpty() && !TextUtils.isEmpty(currentSearchStr) ? View.VISIBLE : View.GONE);
    }
}
