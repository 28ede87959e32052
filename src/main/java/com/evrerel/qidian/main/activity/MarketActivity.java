/*
 * Lists three promotional banners and opens the matching feature when one is tapped. Row images
 * come from resId and names from the activities string array, both indexed by list position. The
 * click listener maps positions 0, 1 and 2 to the sign-in, recommendation and present-sending
 * screens.
 */
package com.evrerel.qidian.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.present.activity.PresentSendActivity;
import com.evrerel.qidian.present.activity.RecommandActivity;
import com.evrerel.qidian.present.activity.SignedMainPageActivity;
import com.umeng.analytics.MobclickAgent;

public class MarketActivity extends BaseActivity {
    ListView lvActivity;
    String[] mActivities;
    /**
     * This order sets both the row count and the meaning of each position in the click listener.
     * The activities string array must hold at least this many entries, or getView goes out of
     * bounds.
     */
    int[] resId = {R.drawable.banner_sign, R.drawable.banner_tj_3, R.drawable.banner_use};
    int mHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        // Records an analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "cmcc_gift");
    }

    @Override
    protected void initView() {
        super.initView();

        tvLeftText.setText(R.string.marketActivity);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        mActivities = getResources().getStringArray(R.array.activities);
        lvActivity = (ListView) findViewById(R.id.lvActivity);
        lvActivity.setAdapter(new ActivityAdapter());
        lvActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    SignedMainPageActivity.showActivity(MarketActivity.this);
                } else if (position == 1) {
                    // The count is read from the logged-in account at tap time. A value of 2 shows
                    // the toast, while 0 or 1 opens the recommendation screen.
                    int times = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                    if (times > 1) { //>1时给出提示，不进入推荐
                        Toast.makeText(MarketActivity.this,  getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                    } else {//<=1时跳转到推荐首页
                        RecommandActivity.startActivity(MarketActivity.this);
                    }
                } else {
                    PresentSendActivity.startActivity(MarketActivity.this);
                }
            }
        });
    }

    public class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the image array, not the names array.
            return resId.length;
        }

        @Override
        public Object getItem(int position) {
            return resId[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a new one is inflated only when none is passed in. Every view
            // is rebound below, so a reused row shows no leftover data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_market,null);
            }
            TextView tvActivityName = (TextView) convertView.findViewById(R.id.tvActivityName);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvEndTime);
            ImageView ivActivity = (ImageView) convertView.findViewById(R.id.ivActivity);
            tvActivityName.setText(mActivities[position]);
            ivActivity.setImageResource(resId[position]);
            // Every row shows the same end-time text.
            tvTime.setText(R.string.activity_end_time);
            return convertView;
        }
    }
}
