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
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.search.SearchMainEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.search.adapter.SearchAdapter;
import com.evrerel.qidian.search.bean.SearchChildInfo;
import com.evrerel.qidian.search.bean.SearchInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合搜索：按类别分组，每类最多显示三条，更多的进入 SearchTypeActivity。
 */
public class SearchMainActivity extends BaseEventActivity {

    private volatile String currentSearchStr = "";
    private EditText etSearch;
    private RecyclerView rvResult;
    private TextView tvEmpty;
    private SearchAdapter mAdapter;
    private List<SearchInfo> mResults = new ArrayList<>();

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SearchMainActivity.class);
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
        tvTitle.setText(R.string.search);
        tvRight.setVisibility(View.INVISIBLE);
        etSearch = (EditText) findViewById(R.id.search_input_et);
        tvEmpty = (TextView) findViewById(R.id.search_empty_tv);
        rvResult = (RecyclerView) findViewById(R.id.search_result_rv);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchAdapter(mResults, this);
        rvResult.setAdapter(mAdapter);
    }

    /**
     * 空关键字直接清空列表；否则在后台逐类查询，结果以 SearchMainEvent 返回。
     */
    private void search(String searchStr) {
        currentSearchStr = searchStr.trim();
        mAdapter.setCurrentSearchStr(currentSearchStr);
        if (TextUtils.isEmpty(currentSearchStr)) {
            showResults(new ArrayList<SearchInfo>());
            return;
        }
        final String key = currentSearchStr;
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SearchInfo> list = new ArrayList<>();
                    for (int type = 0; type < SearchTypeActivity.TYPE_NAMES.length; type++) {
                        // 多取一条，用来判断是否还有更多
                        List<SearchChildInfo> children = SearchTypeActivity.searchByType(type, key, 4);
                        if (children.isEmpty()) {
                            continue;
                        }
                        SearchInfo info = new SearchInfo();
                        info.searchType = type;
                        info.seachChild1Info = children.get(0);
                        info.seachChild2Info = children.size() > 1 ? children.get(1) : null;
                        info.seachChild3Info = children.size() > 2 ? children.get(2) : null;
                        info.hasMore = children.size() > 3;
                        list.add(info);
                    }
                    if (key.equals(currentSearchStr)) {
                        EventBus.getDefault().post(new SearchMainEvent(list, SearchMainEvent.RESULT_SUCCESS));
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e("SearchMainActivity:search", e);
                    EventBus.getDefault().post(new SearchMainEvent(null, SearchMainEvent.RESULT_ERROR));
                }
            }
        });
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SearchMainEvent) {
            SearchMainEvent event = (SearchMainEvent) iEventType;
            showResults(event.getSearchList());
        }
    }

    private void showResults(List<SearchInfo> list) {
        mResults.clear();
        mResults.addAll(list);
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(mResults.isEmpty() && !TextUtils.isEmpty(currentSearchStr) ? View.VISIBLE : View.GONE);
    }
}
