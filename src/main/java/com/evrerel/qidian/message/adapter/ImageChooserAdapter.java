/*
 * Binds each path string in the list to a grid cell with a selection toggle, and turns the
 * "TAKE_PHOTO" entry into a camera launcher. Selection state lives in ImageChooserActivity's
 * static mSelectedImage list and start_type. convert reads that state on every bind and changes it
 * on click, and each change posts a SelectImageEvent on the default EventBus. Before starting the
 * capture activity, the camera click stores the output path in ImageChooserActivity.pic_file so
 * the REQUEST_TAKE_PIC result can be matched to that file.
 */
package com.evrerel.qidian.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.message.SelectImageEvent;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.message.activity.ImageChooserActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

/**
 *
 * 图片选择列表的适配器，"TAKE_PHOTO" 项为拍照入口
 */
public class ImageChooserAdapter extends CommonAdapter<String> {

	/**
	 * Must be an Activity: the camera click casts it to call startActivityForResult, and it also
	 * supplies the toast context.
	 */
	protected Context context;

	public ImageChooserAdapter(Context context, List<String> mDatas,
	  int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

 
	@Override
	public void convert(ViewHolder helper, final String item,final int position) {
		// A null item would throw here, because equals is called on the item itself.
		if (item.equals("TAKE_PHOTO")) {

			// Cells are recycled, so a load still pending from an earlier photo bind could
			// otherwise replace the camera icon.
			ImageLoader.getInstance().cancelDisplayTask(//
			  (ImageView) helper
			  .getView(R.id.iv_msg_image_chooser_item_image));//取消该view上未完成的加载

			ImageView mImageView = helper
			  .getView(R.id.iv_msg_image_chooser_item_image);
			helper.setImageResource(R.id.iv_msg_image_chooser_item_image,
			  R.drawable.msg_image_chooser_camera);
			helper.getView(R.id.ibtn_msg_image_chooser_item_select)
			  .setVisibility(View.GONE);
			// Background, scale type and filter are all reset because a recycled photo cell may
			// still carry CENTER_CROP and the dim filter.
			mImageView.setBackgroundColor(Color.parseColor("#7a7a7a"));
			mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mImageView.setColorFilter(null);

			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The path is stored before launch so the activity's result handling reads the
                    // same file the camera writes to.
                    ImageChooserActivity.pic_file=FileUtil.getPicOutPutPath();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(ImageChooserActivity.pic_file)));
                    ((Activity) context).startActivityForResult(intent, ImageChooserActivity.REQUEST_TAKE_PIC);
				}
			});

		} else {
			// The camera branch hides this button, so a recycled cell must show it again.
			helper.getView(R.id.ibtn_msg_image_chooser_item_select)
			  .setVisibility(View.VISIBLE);
			helper.getView(R.id.iv_msg_image_chooser_item_image)
			  .setBackgroundResource(R.color.bgcor1);
			((ImageView) helper
			  .getView(R.id.iv_msg_image_chooser_item_image))
			  .setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Starts every photo cell in the unselected look; the check at the end switches it on
			// when the item is already in the list.
			helper.setImageResource(
			  R.id.ibtn_msg_image_chooser_item_select,
			  R.drawable.msg_image_chooser_off);
            helper.setImageByFile(R.id.iv_msg_image_chooser_item_image,item);
            final ImageView mImageView= helper.getView(R.id.iv_msg_image_chooser_item_image);
			final ImageView mSelect= helper
			  .getView(R.id.ibtn_msg_image_chooser_item_select);
			mImageView.setColorFilter(null);
			mImageView.setOnClickListener(new View.OnClickListener() {//被选中事件

				@Override
				public void onClick(View v) {
                    // The first argument is the method's item and the second is the adapter's
                    // current value at this position; they can differ if the list has changed
                    // since the bind.
                    Log.e("dd",item+"myTag:"+getItem(position));
					// 设置mSelect的状态
				    if (ImageChooserActivity.mSelectedImage.contains(item)) {
                        ImageChooserActivity.mSelectedImage.remove(item);
						mSelect.setImageResource(R.drawable.msg_image_chooser_off);
						mImageView.setColorFilter(null);
						EventBus.getDefault().post(
						  // 通知选中的图片有变化
						  new SelectImageEvent());

//  start_type 为 1 时只能选一张图片，否则最多可以选9张
                    } else if(ImageChooserActivity.start_type==ImageChooserActivity.START_FOR_SINGLE){
                        // Single mode with an empty list simply adds the item, so no other cell
                        // needs redrawing.
                        if(ImageChooserActivity.mSelectedImage.size()==0){
                            ImageChooserActivity.mSelectedImage.add(item);
                            mSelect.setImageResource(R.drawable.msg_image_chooser_on);
                            mImageView.setColorFilter(Color
                              .parseColor("#77000000"));

                            EventBus.getDefault().post(
                              // 通知选中的图片有变化
                              new SelectImageEvent());
                        }else{
//                            替换成最后选中的图片
                            ImageChooserActivity.mSelectedImage.clear();
                            ImageChooserActivity.mSelectedImage.add(item);
                            mSelect.setImageResource(R.drawable.msg_image_chooser_on);
                            mImageView.setColorFilter(Color
                              .parseColor("#77000000"));

                            EventBus.getDefault().post(
                              // 通知选中的图片有变化
                              new SelectImageEvent());
                            // The previously selected cell still shows the on icon and dim filter,
                            // so it is rebound, and the final check then clears it because its
                            // path is no longer in the list.
                            notifyDataSetChanged();
                        }

                    } else {
						// For example, with 9 paths already selected, a tenth tap only shows the
						// toast and leaves the list and icons unchanged.
						if (ImageChooserActivity.mSelectedImage.size() < 9) {
                            ImageChooserActivity.mSelectedImage.add(item);
							mSelect.setImageResource(R.drawable.msg_image_chooser_on);
							mImageView.setColorFilter(Color
							  .parseColor("#77000000"));

							EventBus.getDefault().post(
							  // 通知选中的图片有变化
							  new SelectImageEvent());
						} else {
							Toast.makeText(context,
							  "你最多只能选择9张图片", Toast.LENGTH_SHORT).show();
						}

					}

				}
			});
            // 根据已选列表恢复mSelect 的状态
			if (ImageChooserActivity.mSelectedImage.contains(item)) {
				// The dim colour 0x77000000 is the same one a click applies, so a selected cell
				// looks identical after it is rebound.
				mSelect.setImageResource(R.drawable.msg_image_chooser_on);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			}

		}

	}
}
