/*
 * Shows a swipeable pager of local image files and lets the user mark each one as selected or as
 * original. Those marks are written straight into ImageChooserActivity's static mSelectedImage and
 * mOriginImage lists. startImageBrowserActivityFromPreview packs the paths, start index and
 * confirm label into an Intent. onCreate reads them back in initDatas, then builds the views and
 * listeners, which all depend on img_paths and current_position. current_position follows the
 * visible page and is the index both checkbox listeners act on. The right button finishes with
 * RESULT_OK only when the shared selection is non-empty.
 */
package com.evrerel.qidian.message.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.view.photoviewcb.HackyViewPager;
import com.evrerel.qidian.common.view.photoviewcb.PhotoView;
import com.evrerel.qidian.main.utils.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class ImageBrowserActivity extends NewBaseActivity {

	protected HackyViewPager mViewPager;
	protected CheckBox cb_msg_image_preview_bottom_select;
	protected TextView tv_msg_image_preview_bottom_select;
	protected TextView tv_msg_image_preview_bottom_origin;
	protected CheckBox cb_msg_image_preview_bottom_origin;
	
	private LayoutInflater mInflater;
	protected SamplePagerAdapter samplePagerAdapter;
	
	/**
	 * Replaced in initDatas by the list carried in the Intent.
	 */
	protected ArrayList<String> img_paths = new ArrayList<String>();
	/**
	 * Index of the page on screen; set from the Intent, then updated by onPageSelected.
	 */
	private int current_position;
	
	private String confirmText;

	/**
	 * The context must be an Activity, because it is cast so the result comes back under request
	 * code 1.
	 */
	public static void startImageBrowserActivityFromPreview(Context context, ArrayList<String> img_paths, int position, String confirmText){
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		intent.putStringArrayListExtra("img_paths", img_paths);
		intent.putExtra("current_position", position);
		intent.putExtra("confirm_text", confirmText);
		((Activity) context).startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		// Order matters: initViews and setListeners use the views found here and the paths, index
		// and label read by initDatas.
		findViews();
		initDatas();
		initViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics session covers only the time this screen is
		// in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void findViews() {
		mViewPager = (HackyViewPager) findViewById(R.id.vp_img_browser);
		tv_msg_image_preview_bottom_select = (TextView) findViewById(R.id.tv_msg_image_preview_bottom_select);
		tv_msg_image_preview_bottom_origin = (TextView) findViewById(R.id.tv_msg_image_preview_bottom_origin);
		cb_msg_image_preview_bottom_select = (CheckBox) findViewById(R.id.cb_msg_image_preview_bottom_select);
		cb_msg_image_preview_bottom_origin = (CheckBox) findViewById(R.id.cb_msg_image_preview_bottom_origin);
	}

	public void initDatas() {
		img_paths = getIntent().getStringArrayListExtra("img_paths");
		current_position = getIntent().getIntExtra("current_position", 0);
		confirmText = getIntent().getStringExtra("confirm_text");
	}

	public void initViews() {
		tvRight.setAlpha(1.0f);
		tvRight.setVisibility(View.VISIBLE);
		setConfirmText(confirmText, false);
		// The counter is 1-based: page index 0 of 5 images shows "1/5".
		tvLeftText.setText((current_position+1) + "/" + img_paths.size());
		tv_msg_image_preview_bottom_origin.setText("原图");
		tv_msg_image_preview_bottom_select.setText("选择");
		// The confirm button depends on the shared selection: half alpha with the bare label when
		// it is empty, full alpha with a count when it is not.
		boolean hasSelected = ImageChooserActivity.mSelectedImage.size() > 0;
		tvRight.setAlpha(hasSelected ? 1.0f : 0.5f);
		setConfirmText(confirmText, hasSelected);

		mInflater = LayoutInflater.from(this);
		samplePagerAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(samplePagerAdapter);
		mViewPager.setCurrentItem(current_position);
	}

	public void setListeners() {
		tvRight.setOnClickListener(this);
		
		// When checked, the label shows the file size formatted by AccountUtils.getFileLength and
		// the path is recorded as original; when unchecked, the path is removed.
		cb_msg_image_preview_bottom_origin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//防止越界
				if (current_position < 0 || current_position >= img_paths.size()) {
					return;
				}
				if (isChecked) {
					File file = new File(img_paths.get(current_position));
					if(file!=null){
						tv_msg_image_preview_bottom_origin.setText("原图("+AccountUtils.getFileLength(file.length())+")");
						// The contains check keeps mOriginImage free of duplicates if this runs
						// again for an image that is already marked.
						if (!ImageChooserActivity.mOriginImage.contains(img_paths.get(current_position))) {
							ImageChooserActivity.mOriginImage.add(img_paths.get(current_position));
						}
					}else{
						tv_msg_image_preview_bottom_origin.setText("原图");
					}
					
				} else {
					tv_msg_image_preview_bottom_origin.setText("原图");
					ImageChooserActivity.mOriginImage.remove(img_paths.get(current_position));
				}
			}
		});

		// Adds or removes the current path in the shared selection and refreshes the confirm
		// button to match.
		cb_msg_image_preview_bottom_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//防止越界
				if (current_position < 0 || current_position >= img_paths.size()) {
					return;
				}
				if (isChecked) {
					if (!ImageChooserActivity.mSelectedImage.contains(img_paths.get(current_position))) {
						ImageChooserActivity.mSelectedImage.add(img_paths.get(current_position));
						tvRight.setAlpha(1.0f);
						setConfirmText(confirmText, true);
					}
				} else {
					if (ImageChooserActivity.mSelectedImage.contains(img_paths.get(current_position))) {
						ImageChooserActivity.mSelectedImage.remove(img_paths.get(current_position));
						// The button dims only once the list is empty; with two selected,
						// unchecking one leaves the label followed by "(1/9)".
						if(ImageChooserActivity.mSelectedImage.size()==0){
							tvRight.setAlpha(0.5f);
							setConfirmText(confirmText, false);
						}else{
							tvRight.setAlpha(1.0f);
							setConfirmText(confirmText, true);
						}
						
					}
				}
			}
		});

		// Re-syncs both checkboxes to the shared lists whenever the page changes.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Set before the setChecked calls below, so any listener they trigger works on the
				// newly shown image.
				current_position = position;
				tvLeftText.setText((current_position+1) + "/" + img_paths.size());
				
				if (ImageChooserActivity.mSelectedImage.contains(img_paths.get(position))) {
					// CompoundButton runs its listener only when the checked state actually
					// changes, so an unchanged box triggers no list update here.
					cb_msg_image_preview_bottom_select.setChecked(true);
				} else {
					cb_msg_image_preview_bottom_select.setChecked(false);
				}
				//原图标识设置
				if(ImageChooserActivity.mOriginImage.contains(img_paths.get(position))){
					cb_msg_image_preview_bottom_origin.setChecked(true);
					File file = new File(img_paths.get(position));
					if(file != null){
						// Set here as well because, if the box was already checked, the origin
						// listener does not run and would not refresh the size.
						tv_msg_image_preview_bottom_origin.setText("原图("+AccountUtils.getFileLength(file.length())+")");
					}else{
						tv_msg_image_preview_bottom_origin.setText("原图");
					}
				}else{
					cb_msg_image_preview_bottom_origin.setChecked(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Runs after the listeners are attached, so checking a box here also fills in the size
		// label and confirm text for the opening image.
		if (current_position >= 0 && current_position < img_paths.size()) {
			cb_msg_image_preview_bottom_select.setChecked(ImageChooserActivity.mSelectedImage.contains(img_paths.get(current_position)));
			cb_msg_image_preview_bottom_origin.setChecked(ImageChooserActivity.mOriginImage.contains(img_paths.get(current_position)));
		}
	}
	
	@Override
	protected void clickLeft() {
		// Closes without confirming; the shared lists keep whatever was toggled during browsing.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	protected void clickRight() {
		 // Stays open with a toast until at least one image is in the shared selection.
		 if (ImageChooserActivity.mSelectedImage.size() == 0) {
			 Toast.makeText(this, "至少选择一张图片发送", Toast.LENGTH_SHORT).show();
		 } else {
			 setResult(RESULT_OK);
			 finish();
		 }
	}
	
	protected void setConfirmText(String confirmText, boolean hasSelected){
		if(hasSelected){
			// The count is the size of the shared selection shown against a fixed 9, for example
			// "(3/9)".
			tvRight.setText(confirmText + "("+ImageChooserActivity.mSelectedImage.size()+"/9)");
		}else{
			tvRight.setText(confirmText);
		}
	}

	/**
	 * Creates one page per path, with the pager's page index matching the index in img_paths.
	 */
	public class SamplePagerAdapter extends PagerAdapter {

		protected SamplePagerAdapter() {
		}

		@Override
		public int getCount() {
			return img_paths.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			View photoItem = mInflater.inflate(R.layout.activity_image_browser_item, null);
			PhotoView photoView = (PhotoView) photoItem.findViewById(R.id.pv_img_browser);
			photoItem.setBackgroundColor(Color.WHITE);

			ImageLoader.getInstance().displayImage("file://"+img_paths.get(position), photoView);

			// The same view is added and returned because isViewFromObject matches pages by
			// identity.
			container.addView(photoItem);

			return photoItem;
		}

		@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

		@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every existing page is invalid, so
			// notifyDataSetChanged rebuilds them all from img_paths.
			return POSITION_NONE;
		}

		//删除指定位置的图片
		@SuppressWarnings("unused")
		public void delete(int position) {
			// 刷新ViewPager中间的图片,并更新序号.
			int currentPosition = position + 1;
			// 如果是最后一个删掉
			if (position == img_paths.size()){
				currentPosition = position;
			}
			tvLeftText.setText((currentPosition+1) + "/" + img_paths.size());
			// With getItemPosition returning POSITION_NONE, this re-creates every page against the
			// current path list.
			notifyDataSetChanged();
		}
	}
}
