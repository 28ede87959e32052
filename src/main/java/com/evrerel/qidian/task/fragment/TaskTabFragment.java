/*
 * Shows tasks in a three-page swipeable pager with a tab strip: ongoing, starred and closed. The
 * pager and the tab indicator are bound together once in onCreateView. The fragment is registered
 * on the event bus from onCreate until onDestroy, and reacts to three kinds of events. A
 * successful database event triggers a reload through TaskMgr. Add-start and add-end events lock
 * and unlock paging, and a category notification flags the closed tab. PagerAdapter keeps one
 * TaskTabWorkFragment per tab and reuses ones the child FragmentManager restored, so each tab's
 * page survives recreation.
 */
package com.evrerel.qidian.task.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.app.event.task.TaskDbEvent;
import com.evrerel.qidian.app.event.task.TaskNotifyEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import android.support.v4.app.FragmentPagerAdapter;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.evrerel.qidian.task.widget.CustomViewPager;
import com.evrerel.qidian.task.widget.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TaskTabFragment extends Fragment implements View.OnClickListener {
    private CustomViewPager vp;
    private PagerAdapter mPagerAdapter;
    private TabPageIndicator tpi;
    /**
     * Array order is the page order, and the code uses each Tab's position field as the pager
     * index, so the two must agree: ONGOING is at 0, IMPORTANT at 1 and CLOSED at 2.
     */
    private Tab[] mItems = new Tab[]{Tab.ONGOING, Tab.IMPORTANT, Tab.CLOSED};
    private ImageView mNothingIv;

    public static TaskTabFragment newInstance( ) {
        return new TaskTabFragment();
    }


    public TaskTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_task, container, false);
        mNothingIv = (ImageView) view.findViewById(R.id.nothing_iv);
        vp = (CustomViewPager) view.findViewById(R.id.main_vp);
        // With three pages, a limit of 2 keeps every page alive from any current page. This means
        // all three child fragments stay created and registered for events.
        vp.setOffscreenPageLimit(2);
        tpi = (TabPageIndicator) view.findViewById(R.id.main_tpi);

        // The child fragment manager makes the pages owned by this fragment, and the adapter scans
        // this same manager for restored pages.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager(), mItems);
        vp.setAdapter(mPagerAdapter);
        tpi.setViewPager(vp);
        vp.setCurrentItem(Tab.ONGOING.position);
        return view;
    }

    /**
     * Locking first jumps to the ONGOING page and then disables swiping, so the user is held on
     * the page that shows the add row. Unlocking only re-enables swiping. The isCanScroll checks
     * make a repeated call with the same value do nothing.
     */
    public void lockViewPage(boolean lock){
        MyLogger.getLogger().d("TaskTabFragment::lockViewPage, want to lock is " + lock);
        if(lock){
            if(vp.isCanScroll()){
                if(vp.getCurrentItem() != Tab.ONGOING.position){
                    // If CURR tab is not ONGOING, automatically switch to the ONGOING tab.
                    vp.setCurrentItem(Tab.ONGOING.position);
                }
                vp.setCanScroll(false);
            }
        }else{
            if(!vp.isCanScroll()){
                vp.setCanScroll(true);
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events are received for the whole life of
        // the fragment instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this fragment as a page for analytics timing; onPause ends the same page name.
        MobclickAgent.onPageStart("TaskTabFragment"); //统计页面(仅有Activity的应用中SDK自动调用，应用在提供的Fragment时须手工调用本方法)
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TaskTabFragment");
    }


    /**
     * EventBus delivers to this method on the main thread because of its name, so the views can be
     * touched directly. Each event type is routed by instanceof.
     */
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskDbEvent) {
            int result = ((TaskDbEvent) eventType).getResult();
            MyLogger.getLogger().d("TaskTabFragment::onEventMainThread, want to GetTaskListFormDb, Result=" + result);
            if (result == TaskDbEvent.RESULT_SUCCESS) {
                // Passes false, whereas the ongoing page's first load passes true.
                TaskMgr.getInstance().getTaskListFormDb(false);
            }
        } else if(eventType instanceof TaskChangeEvent){
            TaskChangeEvent taskChageEvent = (TaskChangeEvent) eventType;
            // ACTION_OVER_ADD unlocks and ACTION_WANT_ADD locks; each TaskTabWorkFragment handles
            // the same events to hide or show its add row.
            if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_OVER_ADD){
                lockViewPage(false);
            }else if(taskChageEvent.getAction() == TaskChangeEvent.ACTION_WANT_ADD){
                lockViewPage(true);
            }
        }else if(eventType instanceof TaskNotifyEvent){
            if(((TaskNotifyEvent) eventType).notifyType == TaskNotifyEvent.NOTIFY_CATEGORY){
                // Flags the CLOSED tab, which is index 2, in the indicator.
                tpi.makeUpdateNotify(Tab.CLOSED.position);
            }
        }
    }


    /**
     * The titles are read from application resources when the enum class is first initialised, so
     * RCSApp's instance must exist before any Tab is used. Tabs travel in fragment arguments as
     * Serializable values.
     */
    public enum Tab {
        ONGOING(RCSApp.getInstance().getResources().getString(R.string.task_is_ongoing), 0),
        IMPORTANT(RCSApp.getInstance().getResources().getString(R.string.task_is_start), 1),
        CLOSED(RCSApp.getInstance().getResources().getString(R.string.task_is_complete), 2);

        private final String name;
        private final int position;

        Tab(String s, int position) {
            name = s;
            this.position = position;
        }

        public String getName() {
            return name;
        }
    }




    /**
     * This is a helper class that implements the management of FragmentPagerAdapter
     * that returns a different page based on which tab is selected
     */
    private static class PagerAdapter extends FragmentPagerAdapter {
        Tab[] mTabs;
        Fragment[] mFragments;

        /**
         * This holds the manager's internal list of active fragments, reached by reflection. If
         * the lookup fails, the field stays null; the constructor's catch then absorbs the
         * resulting exception, and every page is created fresh.
         */
        private static final Field sActiveField;
        static {
            Field f = null;
            try {
                f = Class.forName("android.support.v4.app.FragmentManagerImpl").getDeclaredField("mActive");
                f.setAccessible(true);
            } catch (Exception x) {
            }
            sActiveField = f;
        }

        /**
         * This rebuilds the page cache from fragments the manager already holds, for example after
         * a configuration change. Each TaskTabWorkFragment is matched to its slot by the Tab
         * stored in its arguments. Any exception leaves the cache empty.
         */
        public PagerAdapter(FragmentManager fm, Tab[] tabs) {
            super(fm);
            mTabs = tabs;
            mFragments = new Fragment[mTabs.length];
            try {
                ArrayList<Fragment> mActive = (ArrayList<Fragment>) sActiveField
                        .get(fm);
                if (mActive != null) {
                    for (Fragment fragment : mActive) {
                        if (fragment instanceof TaskTabWorkFragment) {
                            if (fragment != null
                                    && fragment.getArguments() != null) {
                                Tab tab = (Tab) fragment.getArguments().get(
                                        TaskTabWorkFragment.INTENT_ARGUMENT_TYPE);
                                // A null or unmatched tab finds no slot and is ignored.
                                setFragment(tab, fragment);
                            }
                        }
                    }
                }
            } catch (Exception x) {
            }

        }

        /**
         * Slots are indexed by place in mTabs, not by Tab.position, so the slot is found by a
         * linear search. Only the first matching entry is set.
         */
        private void setFragment(Tab tab, Fragment fragment) {
            for (int i = 0; i < mTabs.length; i++) {
                if (mTabs[i] == tab) {
                    mFragments[i] = fragment;
                    return;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A cached or restored page is returned as is, so each position gets a single fragment
            // instance.
            if (mFragments[position] != null) {
                return mFragments[position];
            }

            // Every case creates the same class; only the Tab put in its arguments differs.
            switch (mTabs[position]) {
                case ONGOING:
                    mFragments[position] = TaskTabWorkFragment
                            .newInstance(mTabs[position]);
                    break;
                case IMPORTANT:
                    mFragments[position] = TaskTabWorkFragment
                            .newInstance(mTabs[position]);
                    break;
                case CLOSED:
                    mFragments[position] = TaskTabWorkFragment
                            .newInstance(mTabs[position]);
                    break;
            }
            return mFragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[position].name;
        }

        @Override
        public int getCount() {
            // The count equals the number of tabs, which is 3 here.
            return mFragments.length;
        }
    }

}
