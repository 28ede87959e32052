/*
 * Previews moment pictures in one of two modes, chosen by the "from" intent extra. Opened from the
 * picture chooser, it confirms the selection. Opened from the publish screen, it lets the user
 * delete pictures. onResume hides parts of the inherited bottom bar and sets the right button for
 * the mode, and clickRight either hands off to the chooser screen or removes the current page.
 * Leaving publish mode through onBackPressed returns the remaining img_paths as the result.
 */
package com.evrerel.qidian.workmoments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSActivityManager;
import com.evrerel.qidian.message.activity.ImageBrowserActivity;

public class MomentPicPreviewActivity extends ImageBrowserActivity {

    public static final int FROM_PUBLIC = 1;   // 来自发布朋友圈的界面
    public static final int FROM_CHOOSE = 2;    // 来自发布朋友圈界面的选择照片界面
    int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the screen falls back to chooser mode.
        from = getIntent().getIntExtra("from", FROM_CHOOSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (from == FROM_CHOOSE) {
            cb_msg_image_preview_bottom_select.setVisibility(View.GONE);
            tv_msg_image_preview_bottom_select.setVisibility(View.GONE);
            tvRight.setText(android.R.string.ok);
        } else {
            tv_msg_image_preview_bottom_select.setVisibility(View.GONE);
            tv_msg_image_preview_bottom_origin.setVisibility(View.GONE);
            cb_msg_image_preview_bottom_select.setVisibility(View.GONE);
            cb_msg_image_preview_bottom_origin.setVisibility(View.GONE);
            tvRight.setAlpha(1.0f);
            tvRight.setText(getString(R.string.delete));
        }

    }

    @Override
    protected void clickLeft() {
        if (from == FROM_CHOOSE) {
            super.clickLeft();  //直接关闭
        } else {
            onBackPressed();  // 返回至发表朋友圈界面
        }
    }

    @Override
    protected void clickRight() {
        if (from == FROM_CHOOSE) {
            // The confirmation runs on the chooser screen that is still open behind this one; if
            // the manager cannot find it, nothing happens and this screen stays open.
            MomentPicChooseActivity activity = (MomentPicChooseActivity) RCSActivityManager.getInstance().getActivity(MomentPicChooseActivity.class);
            if (activity != null) {
                activity.clickRight();
                finish();
            }
        } else {
            int position = mViewPager.getCurrentItem();
            if (img_paths.size() > 0) {
                img_paths.remove(position);
                samplePagerAdapter.delete(position);
                int len = img_paths.size();
                if (len > 0) {
                    // Example: with three pictures and the last one shown (position 2), deleting
                    // leaves len 2, so position steps back to 1 and the label reads "2/2".
                    if (position >= len) {
                        position--;
                    }
                    tvLeftText.setText((position + 1) + "/" + len);
                } else {
                    tvLeftText.setText("1/1");
                    onBackPressed();  //直接返回发表朋友圈界面
                }
            }
        }
    }

    private void checkData() {
        Intent intent = new Intent();
        intent.putExtra("img_paths", img_paths);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before the base class finishes the activity, so the caller
        // receives the list after any deletions.
        checkData();
        super.onBackPressed();
    }
}
