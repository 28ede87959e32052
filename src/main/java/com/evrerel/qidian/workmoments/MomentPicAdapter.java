/*
 * Adds a tap handler to each picture cell of the chooser grid bound by ImageChooserAdapter.
 * Selection state lives in the static ImageChooserActivity.mSelectedImage. The hosting context
 * must be a MomentPicChooseActivity, which adds, removes and counts the pictures. After each
 * change a SelectImageEvent goes out on EventBus; a refused add only shows a toast.
 */
package com.evrerel.qidian.workmoments;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.message.SelectImageEvent;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.message.adapter.ImageChooserAdapter;
import com.evrerel.qidian.workmoments.activity.MomentPicChooseActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The gallery grid of the moment picture chooser: a tap selects or unselects a picture through the
 * chooser activity, which keeps the count within what the moment still takes.
 */
public class MomentPicAdapter extends ImageChooserAdapter {

    /**
     * Used only as the number in the toast text; the limit itself is enforced by the activity's
     * checkPicNum. setMax_num should give the same value so the message matches.
     */
    private int max_num;

    public MomentPicAdapter(Context context, List<String> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }

    @Override
    public void convert(ViewHolder helper, final String item, int position) {
        super.convert(helper, item, position);
        // The "TAKE_PHOTO" cell keeps only the parent's binding and gets no selection handler.
        if (item.equals("TAKE_PHOTO")) {
            return;
        }
        final ImageView mImageView = helper.getView(R.id.iv_msg_image_chooser_item_image);
        final ImageView mSelect = helper.getView(R.id.ibtn_msg_image_chooser_item_select);
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast fails with a ClassCastException under any other host.
                MomentPicChooseActivity activity = (MomentPicChooseActivity) context;
                // A picture that is already selected is unselected by this tap: its mark turns off
                // and the dimming filter is cleared.
                if (ImageChooserActivity.mSelectedImage.contains(item)) {
                    activity.removeSelectedImage(item);
                    mSelect.setImageResource(R.drawable.msg_image_chooser_off);
                    mImageView.setColorFilter(null);
                } else if (activity.checkPicNum()) {
                    activity.addSelectedImage(item);
                    mSelect.setImageResource(R.drawable.msg_image_chooser_on);
                    // A translucent dark filter dims the selected picture.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    Toast.makeText(context, context.getString(R.string.pic_max_tip, max_num), Toast.LENGTH_SHORT).show();
                    // Returning here skips the event post, so a refused add changes nothing.
                    return;
                }
                EventBus.getDefault().post(new SelectImageEvent());
            }
        });
    }
}
