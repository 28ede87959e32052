/*
 * Full-screen, focusable popup offering two actions: start a one-to-one chat or start a
 * teleconference. The constructor looks up the child views, decides whether the conference entry
 * is shown, wires clicks and registers a dismiss listener. Showing it as a drop-down captures the
 * host activity's decor view, shrinks and blurs it into the popup background, then plays an entry
 * animation. The blurred bitmap is cached in overlay between show and dismiss and recycled on
 * dismiss, so each later show rebuilds it. Action buttons launch activities and dismiss after half
 * a second; other clicks dismiss at once.
 */
package com.evrerel.qidian.main.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.activity.TeleConferenceMainActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

public class ConvCreatePopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View view;
    private View start_chat;
    private View start_conf;
    private TextView tv_conf;
    private ImageView iv_conf;
    private View hide;
    private View start_chat_iv;
    /**
     * Refers to the same view as iv_conf, since both are looked up by start_teleconf_iv.
     */
    private View start_conf_iv;
    /**
     * Holds the decor view's drawing cache that blur() reads from.
     */
    private Bitmap mBitmap = null;
    /**
     * Downscaled, blurred copy used as background; non-null only from the first show until
     * dismiss.
     */
    private Bitmap overlay = null;
    /**
     * Vertical offset that showAsDropDown(View) passes on as yoff.
     */
    private int statusbarHeight = 0;

    public ConvCreatePopupWindow(final Activity context, View view, int ststusbarHeight) {
        // The popup fills the screen both ways and is focusable, so it takes touches and the back
        // key.
        super(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        this.context = context;
        this.view = view;
        start_chat = view.findViewById(R.id.start_chat);
        start_conf = view.findViewById(R.id.start_teleconf);
        tv_conf = (TextView) view.findViewById(R.id.tv_conf);
        iv_conf = (ImageView) view.findViewById(R.id.start_teleconf_iv);

        // With no login permission loaded, a per-user preference keyed userId + "_USER_ISTELCONF"
        // (default false) decides, and the entry is hidden when no account exists; otherwise the
        // permission's isTelconf flag decides.
        if (AccountManager.getInstance().getLoginPermission() == null) {
            if (AccountManager.getInstance().getAccount() != null) {
                boolean isTelConf = RCSApp.getInstance()
                        .getPreferences()
                        .getBoolean(AccountManager.getInstance().getAccount().getUserId() + "_USER_ISTELCONF",
                                false);
                MyLogger.getLogger().e("isTelConf from sp : " + isTelConf);
                if (!isTelConf) {
                    start_conf.setVisibility(View.GONE);
                    tv_conf.setVisibility(View.GONE);
                    iv_conf.setVisibility(View.GONE);
                }
            } else {
                start_conf.setVisibility(View.GONE);
                tv_conf.setVisibility(View.GONE);
                iv_conf.setVisibility(View.GONE);
            }
        } else if (!AccountManager.getInstance().getLoginPermission().isTelconf()) {
            MyLogger.getLogger().e("loginPermission.isTelconf == false");
            Log.e("tester", "loginPermission.isTelconf == false");
            start_conf.setVisibility(View.GONE);
            tv_conf.setVisibility(View.GONE);
            iv_conf.setVisibility(View.GONE);
        }

        hide = view.findViewById(R.id.hide);
        start_chat_iv = view.findViewById(R.id.start_chat_iv);
        start_conf_iv = view.findViewById(R.id.start_teleconf_iv);
        start_chat.setOnClickListener(this);
        start_conf.setOnClickListener(this);
        // Clicks on the root outside the buttons fall to the default branch of onClick and dismiss
        // the popup.
        view.setOnClickListener(this);
        hide.setOnClickListener(this);

        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clearing the background after recycling keeps the drawable from pointing at a
                // recycled bitmap; the next show builds a fresh overlay.
                if (overlay != null) {
                    overlay.recycle();
                    overlay = null;
                    view.setBackgroundDrawable(null);
                }

            }
        });
        statusbarHeight = ststusbarHeight;
    }

    /**
     * Plays together for 500 ms with overshoot: the hide button rotates from 225 to 0 degrees,
     * both buttons grow from half size and their icons shrink from 1.2 to normal size.
     */
    private void startAnimation() {
        ObjectAnimator btn1 = ObjectAnimator.ofFloat(hide, "rotation", 225, 0);
        ObjectAnimator btn1_x = ObjectAnimator.ofFloat(start_chat, "scaleX", .5f, 1f);
        ObjectAnimator btn1_y = ObjectAnimator.ofFloat(start_chat, "scaleY", .5f, 1f);
        ObjectAnimator btn2_x = ObjectAnimator.ofFloat(start_conf, "scaleX", .5f, 1f);
        ObjectAnimator btn2_y = ObjectAnimator.ofFloat(start_conf, "scaleY", .5f, 1f);

        ObjectAnimator devide1 = ObjectAnimator.ofFloat(start_chat_iv, "scaleX", 1.2f, 1f);
        ObjectAnimator devide2 = ObjectAnimator.ofFloat(start_chat_iv, "scaleY", 1.2f, 1f);
        ObjectAnimator devide3 = ObjectAnimator.ofFloat(start_conf_iv, "scaleX", 1.2f, 1f);
        ObjectAnimator devide4 = ObjectAnimator.ofFloat(start_conf_iv, "scaleY", 1.2f, 1f);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(btn1, btn1_x, btn1_y, btn2_x, btn2_y, devide1, devide2, devide3,
                devide4);
        mAnimatorSet.setDuration(500).setInterpolator(new OvershootInterpolator());
        mAnimatorSet.start();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The one-argument form shifts the popup down by the status bar height given to the
        // constructor.
        showAsDropDown(anchor, 0, statusbarHeight);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // The background is set only after the popup is shown, and blur() reads the activity's own
        // decor view.
        view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blur()));
        startAnimation();
    }

    private Bitmap blur() {
        // Returns the cached bitmap when the popup is shown again before being dismissed.
        if (null != overlay) {
            return overlay;
        }
        View view = context.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        mBitmap = view.getDrawingCache();
        // For example a 1080x1920 decor gives a 135x240 overlay; scaling the canvas by 1/8 makes
        // the full-size bitmap drawn at 0,0 fill it exactly, and the radius of 13 then applies to
        // the small bitmap.
        float scaleFactor = 8;
        float radius = 13;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        // The blurred result replaces the downscaled bitmap in overlay, which is what gets cached
        // and later recycled.
        overlay = BitmapUtil.doBlur(overlay, (int) radius, true);
        return overlay;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hide:
                dismiss();
                break;
            case R.id.start_chat:
                MobclickAgent.onEvent(context, "icon_chat");
                SelectContactActivity
                        .startSelectContactActivityByType(context, SelectContactActivity.REQ_FROM_MESSAGE_1V1,
                                null,
                                "");
                // Dismissal waits 500 ms so the popup stays up while the new activity starts.
                RCSApp.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 500);
                break;
            case R.id.start_teleconf:
                if (NetworkUtil.isNetworkAvailable(context)) {
                    MobclickAgent.onEvent(context, "CreateConference");
                    // When getOutOfCompanyTimes exceeds 1, a toast is shown instead of opening the
                    // conference screen; the popup is still dismissed after 500 ms.
                    if (AccountManager.getInstance().getAccount().getOutOfCompanyTimes() > 1) {
                        ToastUtil.showToast(context,
                                context.getString(R.string.account_setup_not_in_company));
                    } else {
                        TeleConferenceMainActivity.startActivity(context);
                    }
                    RCSApp.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 500);
                } else {
                    // Without a network only a toast is shown and the popup stays open.
                    ToastUtil.showToast(context, context.getString(R.string.hint_network_error));
                }
                break;
            default:
                dismiss();
                break;
        }

    }

}
