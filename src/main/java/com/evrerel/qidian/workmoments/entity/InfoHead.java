/*
 * Shows a user's avatar full-width in a square RoundImageView, built from the "photoUrl" and
 * "name" intent extras. The container is sized to the whole screen, and the image is a square as
 * wide as the screen. Touch handling lets the user drag the image sideways by changing its left
 * margin, animates it back to the start when released after a drag, and finishes the activity when
 * the finger lifts at the same x where it went down.
 */
package com.evrerel.qidian.workmoments.entity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.main.manager.AccountManager;

public class InfoHead extends Activity{
    private RoundImageView imageView;
    private int screenWidth;
    private int screenHeight;
    private Activity mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_head);
        Intent intent = getIntent();
        mContext = this;
        String photoUrl = intent.getStringExtra("photoUrl");
        String actionTitle = intent.getStringExtra("name");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imageView = new RoundImageView(this);
        imageView.setRectAdius(screenWidth);
        LinearLayout ll = (LinearLayout) findViewById(R.id.llayout);
        // The layout fills the screen, while the image is added as a screenWidth by screenWidth
        // square.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth,
                screenHeight);
        ll.setLayoutParams(lp);
        ll.addView(imageView, screenWidth, screenWidth);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A default avatar is set first so the view shows an image before getAvatarBitmap is
        // called.
        imageView.setImageResource(R.drawable.public_avatar_s);

        // The avatar is the "photoUrl" extra of the tapped user; without one the "name" extra's
        // text drawable shows.
        HeadImgCreate.getAvatarBitmap(imageView, photoUrl,
                AccountManager.getInstance().getAccount().getContact().getAvatarTime(), actionTitle);
    }

    /**
     * lastX moves with each drag step, while firstX keeps the down position so ACTION_UP can tell
     * a tap from a drag.
     */
    float lastX;
    float firstX;

    TranslateAnimation animation;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            firstX = lastX;
            // A new touch stops a spring-back that is still running.
            if (animation != null)
                animation.cancel();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = event.getX();
            // Positive when the finger moves left: going from x=100 to x=130 gives -30, so
            // leftMargin grows by 30 and the image follows the finger right.
            int size = (int) (lastX - currentX);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.leftMargin -= size;
            imageView.setLayoutParams(lp);
            lastX = currentX;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Exact float equality: only a release at the very x where the touch began counts as a
            // tap, and any sideways drift is treated as a drag.
            if (event.getX() == firstX) {
                mContext.finish();
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                int leftMargin = lp.leftMargin;
                // Slides the image from its dragged spot back to the origin; with leftMargin 80 it
                // translates from 0 to -80 over 200 ms.
                animation = new TranslateAnimation(0, -leftMargin, 0, 0);
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setFillBefore(true);
                animation.setFillEnabled(true);
                animation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation is cleared before the margin is reset to 0, so the kept
                        // end translation is not applied on top of the new zero margin.
                        imageView.clearAnimation();

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        lp.leftMargin = 0;
                        imageView.setLayoutParams(lp);
                    }
                });
                imageView.startAnimation(animation);
            }
        }
        // Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this activity after
        // ACTION_DOWN.
        return true;
    }
}
