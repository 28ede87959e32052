/*
 * Searches local mail for a key: find asks MailMessageDaoHelper with limit 0, and post wraps the
 * list and a success flag in a SearchMailEvent on the default EventBus. onEventMainThread takes
 * that event back and passes its list to showResults, where SearchMailAdapter draws the shared
 * mResults list.
 */
package com.evrerel.qidian.search.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.daohelper.MailMessageDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.search.SearchMailEvent;
import com.evrerel.qidian.search.adapter.SearchMailAdapter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 邮件搜索：按主题在本地邮件中查找，结果按邮件列表的样式显示。
 */
public class SearchMailActivity extends BaseSearchActivity<MailMessages> {

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, SearchMailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(R.string.search_mail);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return new SearchMailAdapter(mResults, this);
    }

    @Override
    protected List<MailMessages> find(String key) {
        return MailMessageDaoHelper.getInstance().queryMailForSearch(key, 0);
    }

    @Override
    protected void post(List<MailMessages> list, boolean succeeded) {
        // The list travels with a success or an error code, but onEventMainThread below reads only
        // the list, so both outcomes are shown the same way.
        EventBus.getDefault().post(new SearchMailEvent(list, succeeded ? SearchMailEvent.RESULT_SUCCESS : SearchMailEvent.RESULT_ERROR));
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SearchMailEvent) {
            SearchMailEvent event = (SearchMailEvent) iEventType;
            showResults(event.getSearchList());
        }
    }
}
