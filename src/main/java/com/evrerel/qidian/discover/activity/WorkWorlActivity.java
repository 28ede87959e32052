/*
 * Shows a work-circle feed of sample posts in a swipe-to-refresh list. onCreate fills
 * mWorkWorlDataList through initData before it builds WorkWorlAdapter, so the adapter gets a full
 * list. Each post pairs one local contact with fixed texts, times, image URLs, likes and comments,
 * and stores the last three as JSON array strings. A pull-to-refresh reloads nothing: it only
 * hides the spinner after a second. The activity registers itself as both the refresh listener and
 * the adapter's item-click listener.
 */
package com.evrerel.qidian.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.ViewUtil;
import com.evrerel.qidian.discover.adapter.WorkWorlAdapter;
import com.evrerel.qidian.discover.bean.WorkWorl;

import java.util.ArrayList;
import java.util.List;

public class WorkWorlActivity extends BaseEventActivity implements
        SwipeRefreshLayout.OnRefreshListener, WorkWorlAdapter.OnItemClickListener {
    /**
     * Filled once by initData, then passed to the adapter in onCreate. Nothing else here changes
     * it.
     */
    private List<WorkWorl> mWorkWorlDataList = new ArrayList<WorkWorl>();
    private RecyclerView mSkyDiskListview = null;
    private WorkWorlAdapter workWorlAdapter = null;
    private SwipeRefreshLayout mSwipeLayout = null;
    /**
     * Runs in parallel with content: post n takes createTimes[n] and content[n]. Both arrays hold
     * ten entries, which matches the ten-post cap in initData.
     */
    private long[] createTimes = new long[]{
            1452201072000L,
            1452211810000L,
            1452171060000L,
            1452151930000L,
            1452122333000L,
            1450401316000L,
            1450386503000L,
            1449882943000L,
            1447296643000L,
            1447114272000L};
    private String[] content = new String[] {
            "为配合政企公司需求，IT支撑中心计划于本周五（2016年1月8日）晚上进行统一邮件系统日常版本上线",
            "各位同事,大家好！\n" +
            "在余杭参保满一个月且未使用医保卡发生的医疗费用（入职不足一月内产生的医疗费用只能走补充医疗报销程序，另行通知），我们将定期、分批为大家办理医保报销手续。\n" +
            "第十一批医保报销办理材料收集截止时间为2016年1月12日下班前，请于截止时间之前提交材料给【1号楼101】王明(13900000000)，逾期将延至下批办理。",
            "大家好！昨日夜观星象，水星逆行！捏指一算，发现…明日吾等即将迎来第八期大“奖糖”是也！听犷人说，奖糖带来的IOS性能优化之旅可提升相关研发功力和修为，想必是极好的！！",
            "今天要向大家隆重推出一个线上分享交流平台：CMCC UEC BLOG",
            "编不出来，编不出来，编不出来",
            "编不出来，编不出来，编不出来，编不出来，编不出来",
            "编不出来，编不出来，编不出来",
            "编不出来，编不出来，编不出来，编不出来，编不出来",
            "编不出来，编不出来，编不出来，编不出来，编不出来",
            "编不出来，编不出来，编不出来，编不出来，编不出来，编不出来，编不出来"
    };
    /**
     * Starts this screen from any Context and puts no extras on the intent.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, WorkWorlActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skydisk_main);

        setTitle("工作圈");
        // The navigation click only closes the screen, through finishActivity.
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Must run before the adapter below is created, so the list is already filled when it is
        // attached.
        initData();
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        mSwipeLayout.setOnRefreshListener(this);
        mSkyDiskListview = (RecyclerView) findViewById(R.id.sky_rv);
        // Tells the RecyclerView that item changes do not resize the list view itself.
        mSkyDiskListview.setHasFixedSize(true);
        mSkyDiskListview.setItemAnimator(new DefaultItemAnimator());
        mSkyDiskListview.setLayoutManager(new LinearLayoutManager(WorkWorlActivity.this));
        workWorlAdapter = new WorkWorlAdapter(mWorkWorlDataList, WorkWorlActivity.this);
        workWorlAdapter.setOnItemClickListener(WorkWorlActivity.this);
        mSkyDiskListview.setAdapter(workWorlAdapter);
    }

    // Builds up to ten sample posts from local contacts
    @Override
    protected void initData() {
        // The fixed indices below read up to contacts.get(11), so the likes and comments of the
        // fourth post need at least 12 contacts back from this query. Its limit of 15 allows that.
        List<Contact> contacts = ContactDaoHelper.getInstance().tempQueryContact("", 15);
        // Counts the posts built so far. It picks the entries of createTimes and content and the
        // image, like and comment sets for each post.
        int tempI = 0;
        for (Contact contact : contacts) {
            WorkWorl workWorl = new WorkWorl();
            workWorl.id = ViewUtil.generateViewId();
            workWorl.creator = contact.getUid();
            workWorl.createTime = createTimes[tempI];
            workWorl.content = content[tempI];
            // Post 0 gets one image, post 1 two, post 2 one and post 3 three. Every later post
            // gets the same single image. The list is stored as a JSON string.
            JSONArray objects = new JSONArray();
            if (tempI == 0) {
                objects.add("http://pic39.nipic.com/20140308/6608733_201339765000_2.jpg?878_586");
            } else if (tempI == 1) {
                objects.add("http://images.zhongmin.cn/topics/images/TopicsNews_fileUpload/2014021214375385.jpg?433_343");
                objects.add("http://pic.baike.soso.com/p/20120417/bki-20120417094504-1314916266.jpg?300_295");
            } else if (tempI == 2) {
                objects.add("http://img3.qianzhan123.com/news/201506/09/20150609-c6cbcf8085738441_600x5000.jpg?390_586");
            } else if (tempI == 3) {
                objects.add("http://www.blog.example/Public/img/Cover/PabloRuizPicasso.jpg?324_218");
                objects.add("http://www.blog.example/Public/img/Cover/SpeakCandy.jpg?324_218");
                objects.add("http://www.blog.example/Public/img/Cover/ExperiencePackaging.jpg?324_218");
            } else {
                objects.add("http://a4.att.hudong.com/80/28/01300000336478123823281160033.jpg?487_277");
            }
            workWorl.images = objects.toJSONString();
            // Likes are other contacts' uids. Each branch first checks that the list is longer
            // than the highest index it reads; if not, the post keeps an empty array. Example:
            // with 11 contacts, post 2 may read index 10 because 11 > 10. Post 3 fails 11 > 11, so
            // it stores "[]" for both likes and comments.
            JSONArray okArray = new JSONArray();
            if (tempI == 0 && contacts.size() > 1) {
                okArray.add(contacts.get(0).getUid());
                okArray.add(contacts.get(1).getUid());
            } else if (tempI == 1 && contacts.size() > 4) {
                okArray.add(contacts.get(1).getUid());
                okArray.add(contacts.get(3).getUid());
                okArray.add(contacts.get(4).getUid());
            } else if (tempI == 2 && contacts.size() > 10) {
                okArray.add(contacts.get(10).getUid());
            } else if (tempI == 3 && contacts.size() > 11) {
                okArray.add(contacts.get(3).getUid());
                okArray.add(contacts.get(8).getUid());
                okArray.add(contacts.get(10).getUid());
                okArray.add(contacts.get(11).getUid());
            }
            workWorl.okSize= okArray.toJSONString();
            // Each comment is one display string, "name：text", built from the same contacts and
            // the same size checks as the likes.
            JSONArray talkArray = new JSONArray();
            if (tempI == 0 && contacts.size() > 1) {
                talkArray.add(contacts.get(0).getName() + "：期待上线");
                talkArray.add(contacts.get(1).getName() + "：坐等");
            } else if (tempI == 1 && contacts.size() > 4) {
                talkArray.add(contacts.get(1).getName() + "：最晚什么时候交");
                // Uses the loop's own contact, who is this post's creator, so this line reads as
                // the author replying to contacts.get(1).
                talkArray.add(contact.getName() + "回复" + contacts.get(1).getName() + "：明天下午");
                talkArray.add(contacts.get(4).getName() + "：终于可以报销了！");
            } else if (tempI == 2 && contacts.size() > 10) {
                talkArray.add(contacts.get(10).getName() + "：参加");
                talkArray.add(contacts.get(10).getName() + "：参加");
                talkArray.add(contacts.get(10).getName() + "：参加");
            } else if (tempI == 3 && contacts.size() > 11) {
                talkArray.add(contacts.get(3).getName() + "：UI不错");
                talkArray.add(contacts.get(11).getName() + "：好网站");
            }
            workWorl.talkSize= talkArray.toJSONString();
            tempI++;
            mWorkWorlDataList.add(workWorl);
            // Stops after ten posts, though the query may return up to 15. Without this, an
            // eleventh contact would read past the end of createTimes and content and throw
            // ArrayIndexOutOfBoundsException. With fewer than ten contacts, the loop ends early
            // and the feed is shorter.
            if (tempI == 10) {
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu items come from the menu_skydisl_add resource.
        getMenuInflater().inflate(R.menu.menu_skydisl_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    /**
     * Closes the screen. The navigation click handler calls it.
     */
    private void finishActivity() {
        finish();
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded here. The posted runnable only clears the spinner 1000 ms later, and
        // the list stays as initData built it.
        mSkyDiskListview.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onItemClick(WorkWorl workWorl) {

    }
}
