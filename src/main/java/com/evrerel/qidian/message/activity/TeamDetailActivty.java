/*
 * Shows one team message passed in as a Serializable extra: its title, its time formatted as date
 * and time, its text, and an optional picture. initView must run before initData, which fills the
 * views and finishes the activity when the intent has no extras. showImage sizes the picture to
 * the screen width minus 16 dp on each side and sets its height from the message's scale string,
 * read as a height-to-width ratio, before ImageLoader loads it.
 */
package com.evrerel.qidian.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeamDetailActivty extends BaseEventActivity{
    private Context mContext;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private TextView title,creatTime,content;
    private View mBackBtn;
    private LinearLayout detailLayout;
    private ImageView picture;
    private String picUrl;
    private Message msg;

    public static void startTeamDetailActivity(Context context, Message msg) {
        Intent intent = new Intent(context, TeamDetailActivty.class);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        initView();
        initData();
    }

    protected void initView() {
        super.initView();
        detailLayout = (LinearLayout) findViewById(R.id.msg_detail_layout);
        title = (TextView) findViewById(R.id.msg_notification_title);
        creatTime = (TextView) findViewById(R.id.msg_creat_time);
        content = (TextView) findViewById(R.id.msg_main_content);
        picture = (ImageView) findViewById(R.id.msg_Tv_picture);

        mBackBtn = findViewById(R.id.rl_imagetext_detail_title_bar_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             finish();
            }
        });
    }

    protected void initData() {
        Intent intent = getIntent();
        if(intent == null || intent.getExtras() == null){
            finish();
            return;
        }
        // The extra must be a Message, otherwise the cast fails.
        msg = (Message)intent.getSerializableExtra("msg");
        String Title = msg.getTitle();
        String img = msg.getOrigin_url();
        String contentText = msg.getContent();
        Long time = msg.getTime().getTime();

        title.setText(Title);

        Date date = new Date(time);
        // This local formatter hides the date-only field and also includes the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        creatTime.setText(sdf.format(date));

        // The picture is shown only when the original URL is non-empty; otherwise the view takes
        // no space.
        if(!TextUtils.isEmpty(img)){
            picture.setVisibility(View.VISIBLE);
            showImage(picture, img);
        }else{
            picture.setVisibility(View.GONE);
        }

        content.setText(contentText);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    /**
     * 显示图片
     */
    public void showImage(final ImageView imageView, final String original_link) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        // For example, on a 1080 px screen where 16 dp converts to 48 px, the width becomes 1080 −
        // 96 = 984; it is clamped at 0 so the layout width is never negative.
        windowWidth -= ThemeUtil.dpToPx(this, 16) * 2;
        if (windowWidth < 0)
            windowWidth = 0;
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ThemeUtil.dpToPx(this, 16), ThemeUtil.dpToPx(this, 17), ThemeUtil.dpToPx(this, 16), 0);
        layoutParams.gravity = Gravity.CENTER;
        int img_width = layoutParams.width;
        // The height is the width times the parsed scale, so a scale of "0.5" with a 984 px width
        // gives 492 px; the scale must be a parseable number.
        layoutParams.height = (int) (img_width * Float.parseFloat(msg.getScale()));
        imageView.setLayoutParams(layoutParams);
        ImageLoader.getInstance().displayImage(original_link, imageView);
    }
}
