/*
 * Lets the user pick several pictures for a moment, reusing the chooser screen it extends in
 * multi-select mode. The count passed in the intent extra is shown beside the running selection
 * count, which addSelectedImage and removeSelectedImage refresh each time they change the list.
 * Each SelectImageEvent dims and disables preview when the list is empty and restores it
 * otherwise. Preview hands the chosen paths to the preview screen with request code 1003.
 */
package com.evrerel.qidian.workmoments.activity;

import android.content.Intent;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.SelectImageEvent;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.evrerel.qidian.workmoments.MomentPicAdapter;

import java.util.ArrayList;

public class MomentPicChooseActivity extends ImageChooserActivity {
    public static final int MAX_NUMBER = 9;
    public static final String NUMBER = "number";

    int selected;

    @Override
    protected void initView() {
        super.initView();
        // Defaults to 0 when the caller sends no count, which makes checkPicNum return false for
        // any selection.
        selected = getIntent().getIntExtra(NUMBER, 0);
        start_type = START_FOR_MULTI;
        tvLeftText.setText(getString(R.string.selectedPic, mSelectedImage.size(), selected));
        tvRight.setText(android.R.string.ok);
    }

    @Override
    protected void preview() {
        Intent intent = new Intent(MomentPicChooseActivity.this, MomentPicPreviewActivity.class);
        intent.putStringArrayListExtra("img_paths", (ArrayList<String>) mSelectedImage);
        // Preview opens on the first selected picture.
        intent.putExtra("current_position", 0);
        intent.putExtra("from", MomentPicPreviewActivity.FROM_CHOOSE);
        startActivityForResult(intent, 1003);
    }
    
    public boolean checkPicNum(){
    	// True only while fewer pictures are chosen than the count from the intent; for example,
    	// with 3 chosen and a count of 9 it returns true, and at 9 it returns false.
    	if(mSelectedImage != null && mSelectedImage.size()<selected){
    		return true;
    	}else{
    		return false;
    	}
    }

    @Override
    protected void initAdapter() {
        // The adapter's own limit is MAX_NUMBER (9), kept separate from the count read from the
        // intent.
        mAdapter = new MomentPicAdapter(this, allImages , R.layout.msg_image_chooser_grid_item);
        ((MomentPicAdapter) mAdapter).setMax_num(MAX_NUMBER);
    }

    public void addSelectedImage(String item) {
        mSelectedImage.add(item);
        tvLeftText.setText(getString(R.string.selectedPic, mSelectedImage.size(), selected));
    }

    public void removeSelectedImage(String item) {
        mSelectedImage.remove(item);
        tvLeftText.setText(getString(R.string.selectedPic, mSelectedImage.size(), selected));
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SelectImageEvent) {
            if (mSelectedImage.size() != 0) {
                tvRight.setAlpha(1.0f);
                tv_msg_image_chooser_current_preview.setAlpha(1.0f);
                tv_msg_image_chooser_current_preview.setEnabled(true);
            } else {
                tvRight.setAlpha(0.4f);
                tv_msg_image_chooser_current_preview.setAlpha(0.4f);
                tv_msg_image_chooser_current_preview.setEnabled(false);
            }
        }
    }

    @Override
    protected void setRightText() {
    }

    @Override
    protected void clickRight() {
        super.clickRight();
    }
}
