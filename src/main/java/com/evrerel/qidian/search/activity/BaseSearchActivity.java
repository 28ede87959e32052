package com.evrerel.qidian.search.activity;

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
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The three search screens: a search box, a result list and an empty text. Each keystroke searches in the background;
 * a result is posted (as the screen's own event) only while its key is still the one typed.
 */
public abstract class BaseSearchActivity<T> extends BaseEventActivity {

    protected volatile String currentSearchStr = "";
    protected EditText etSearch;
    private TextView tvEmpty;
    private RecyclerView.Adapter<?> mAdapter;
    protected final List<T> mResults = new ArrayList<>();

    /** The screen's adapter over mResults. */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    /** Looks the key up in the local store (background thread). */
    protected abstract List<T> find(String key);

    /** Posts the result event the screen subscribes to (null list and an error result on failure). */
    protected abstract void post(List<T> list, boolean succeeded);

    /** Tells the adapter the current key (to mark it in the rows). */
    protected void onKeyChanged(String key) {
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
        tvRight.setVisibility(View.INVISIBLE);
        etSearch = (EditText) findViewById(R.id.search_input_et);
        tvEmpty = (TextView) findViewById(R.id.search_empty_tv);
        RecyclerView rvResult = (RecyclerView) findViewById(R.id.search_result_rv);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = createAdapter();
        rvResult.setAdapter(mAdapter);
    }

    /**
     * 空关键字直接清空列表；否则在后台查询，结果以事件返回。
     */
    protected void search(String searchStr) {
        currentSearchStr = searchStr.trim();
        onKeyChanged(currentSearchStr);
        if (TextUtils.isEmpty(currentSearchStr)) {
            showResults(new ArrayList<T>());
            return;
        }
        final String key = currentSearchStr;
        RCSApp.getInstance().getExecutorServices().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<T> list = find(key);
                    if (key.equals(currentSearchStr)) {
                        post(list, true);
                    }
                } catch (Exception e) {
                    MyLogger.getLogger().e(getClass().getSimpleName() + ":search", e);
                    post(new ArrayList<T>(), false);
                }
            }
        });
    }

    protected void showResults(List<T> list) {
        mResults.clear();
        mResults.addAll(list);
        mAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(mResults.isEmpty() && !TextUtils.isEmpty(currentSearchStr) ? View.VISIBLE : View.GONE);
    }
}
