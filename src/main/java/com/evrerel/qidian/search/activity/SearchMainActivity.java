/*
 * Runs one search across every category in SearchTypeActivity.TYPE_NAMES and folds each category
 * that has matches into a SearchInfo. Each SearchInfo holds at most that category's first three
 * rows plus a hasMore flag. The grouped list travels as a SearchMainEvent on EventBus back to
 * onEventMainThread, which shows it. The SearchAdapter kept in mAdapter is given each new key
 * through onKeyChanged.
 */
package com.evrerel.qidian.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.search.SearchMainEvent;
import com.evrerel.qidian.search.adapter.SearchAdapter;
import com.evrerel.qidian.search.bean.SearchChildInfo;
import com.evrerel.qidian.search.bean.SearchInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合搜索：按类别分组，每类最多显示三条，更多的进入 SearchTypeActivity。
 */
public class SearchMainActivity extends BaseSearchActivity<SearchInfo> {

    private SearchAdapter mAdapter;

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SearchMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.search);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter is kept because onKeyChanged dereferences mAdapter, so createAdapter must
        // have run before any key change arrives.
        mAdapter = new SearchAdapter(mResults, this);
        return mAdapter;
    }

    @Override
    protected void onKeyChanged(String key) {
        mAdapter.setCurrentSearchStr(key);
    }

    @Override
    protected List<SearchInfo> find(String key) {
        List<SearchInfo> list = new ArrayList<>();
        for (int type = 0; type < SearchTypeActivity.TYPE_NAMES.length; type++) {
            // 多取一条，用来判断是否还有更多
            List<SearchChildInfo> children = SearchTypeActivity.searchByType(type, key, 4);
            // A category with no match gets no group, so the result can be shorter than TYPE_NAMES
            // or even empty.
            if (children.isEmpty()) {
                continue;
            }
            SearchInfo info = new SearchInfo();
            info.searchType = type;
            // Example: four matches fill children 1 to 3 and set hasMore, while two matches fill
            // children 1 and 2, leave child 3 null and give hasMore false.
            info.seachChild1Info = children.get(0);
            info.seachChild2Info = children.size() > 1 ? children.get(1) : null;
            info.seachChild3Info = children.size() > 2 ? children.get(2) : null;
            info.hasMore = children.size() > 3;
            list.add(info);
        }
        return list;
    }

    @Override
    protected void post(List<SearchInfo> list, boolean succeeded) {
        EventBus.getDefault().post(new SearchMainEvent(list, succeeded ? SearchMainEvent.RESULT_SUCCESS : SearchMainEvent.RESULT_ERROR));
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SearchMainEvent) {
            SearchMainEvent event = (SearchMainEvent) iEventType;
            showResults(event.getSearchList());
        }
    }
}
