/*
 * A FrameLayout that holds a grid of chosen image file paths, with the ADD_PIC marker kept as the
 * last entry while fewer than MAX_SIZE images are present. Tapping the marker opens
 * MomentPicChooseActivity, and tapping an image opens MomentPicPreviewActivity. The popup's
 * buttons start the camera or the chooser. The host activity must pass its results to
 * onActivityResult, which feeds the returned paths into the add methods. Every method reads or
 * changes the one mUrls list that PicAdapter renders, so each change is followed by an adapter
 * notify.
 */
package com.evrerel.qidian.workmoments.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.workmoments.activity.MomentPicChooseActivity;
import com.evrerel.qidian.workmoments.activity.MomentPicPreviewActivity;
import com.evrerel.qidian.workmoments.activity.MomentPublishActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PickView extends FrameLayout implements AdapterView.OnItemClickListener {

	public static final int MAX_SIZE = 9;// 最多选中9张

	public static final String ADD_PIC = "add_pic";// 添加图片图标字段

	/**
	 * Request code for the camera intent; the chooser uses the literal code 1 instead.
	 */
	public static final int PICTURE_TAKE_REQUEST = 1002;

	PicAdapter mAdapter;

	/**
	 * Shared by the adapter and every add/remove method: image paths in order, then ADD_PIC at the
	 * end while there is still room.
	 */
	List<String> mUrls;

	View mView;

	GridView mPics;

	Context context;

	/**
	 * Set through setContext; onItemClick calls it when the marker is tapped, so it must be set
	 * before then.
	 */
	MomentPublishActivity parentActivity;

	PopupWindow popupWindow;

	View contentView;

	/**
	 * Written by getOutputMediaFile when the camera intent is built, and read back when the camera
	 * result arrives.
	 */
	private String mImagePath;

	public static final int PICTURE_PREVIEW = 1003;

	/**
	 * All three constructors keep the context and run init, so the grid and popup exist before any
	 * public method is called.
	 */
	public PickView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns null if the directory can't be created or the type is neither image nor the literal
	 * 2 (video). The name carries a timestamp to the second, so two shots in the same second get
	 * the same file name.
	 */
	private File getOutputMediaFile(int type) {
		File mediaFile = null;
		File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH, "MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.i("", "MessageActivity failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		Log.i("", mediaFile.getAbsolutePath());
		mImagePath = mediaFile.getAbsolutePath();
		return mediaFile;
	}

	/**
	 * Each cast of getContext() to Activity here and below requires the view to be inflated inside
	 * an Activity.
	 */
	private void init() {
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.view_pick_photo, null);
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.picture_popup_window, null);
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.public_bg_light_nm));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.basePopupWindow);
		// Returns the window to full opacity, whatever alpha was set before the popup was shown.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				 backgroundAlpha(1f);
			}
		});

		contentView.findViewById(R.id.btn_take_picture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to this file, and mImagePath now names it for the
						// later existence check.
						Uri fileUri = getOutputMediaFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						((Activity) getContext()).startActivityForResult(intent,
								PICTURE_TAKE_REQUEST);
					}
				});
		contentView.findViewById(R.id.btn_choose_picture).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent();
						intent.setClass(getContext(),
								MomentPicChooseActivity.class);
						// Remaining slots: with 3 images plus the marker, size is 4, so 9 + 1 - 4
						// = 6 = 9 - 3.
						intent.putExtra("number",
								MAX_SIZE + 1 - mUrls.size());	
						((Activity) getContext()).startActivityForResult(intent, 1);
					}
				});
		contentView.findViewById(R.id.btn_picture_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});

		mPics = (GridView) mView.findViewById(R.id.llPics);
		initUrls();
		mAdapter = new PicAdapter();
		mPics.setAdapter(mAdapter);
		mPics.setOnItemClickListener(this);
		addView(mView);
	}

	public void setContext(MomentPublishActivity momentPublishActivity) {
		parentActivity = momentPublishActivity;
	}

	/**
	 * Shows one tile per mUrls entry and reuses convertView when the grid passes one in.
	 */
	class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return mUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_picture, null);
			}

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			ImageView ivDelete = (ImageView) convertView
					.findViewById(R.id.iv_delete);

			LayoutParams params = (LayoutParams) iv.getLayoutParams();
			int padding = getResources().getDimensionPixelSize(
					R.dimen.public_padding_8);
			// Four square tiles with five gaps per row; with a 1080 px screen and a 24 px padding,
			// each tile is (1080 - 120) / 4 = 240 px.
			params.width = (RCSApp.screen_width - padding * 5) / 4;
			params.height = params.width;
			iv.setLayoutParams(params);

			final String url = mUrls.get(position);

			// Only a marker in the last position gets the add icon and no delete button.
			if (position == mUrls.size() - 1 && url.equals(ADD_PIC)) {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838146", iv);
				ivDelete.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage("file://" + url, iv);
				ivDelete.setVisibility(View.VISIBLE);
			}

			// Captures the path rather than the position, so deleting removes the first entry
			// equal to that path.
			ivDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeUrl(url);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Hides the keyboard and the emoji panel before leaving for the chooser.
		if (mUrls.get(position).equals(ADD_PIC)) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			parentActivity.SetEmojiContainerGone();
			
			Intent intent = new Intent();
			intent.setClass(getContext(),
					MomentPicChooseActivity.class);

			intent.putExtra("number", MAX_SIZE + 1 - mUrls.size());

			((Activity) getContext()).startActivityForResult(intent, 1);
		} else {
			Intent it = new Intent();
			it.setClass(getContext(), MomentPicPreviewActivity.class);
			// The preview gets paths without the marker, so positions match for every image in
			// front of it.
			it.putStringArrayListExtra("img_paths", getPathList());
			it.putExtra("current_position", position);
			it.putExtra("confirm_text", context.getString(android.R.string.ok));
			it.putExtra("from", MomentPicPreviewActivity.FROM_PUBLIC);
			((Activity) getContext()).startActivityForResult(it, PICTURE_PREVIEW);
		}
	}

	/**
	 * Sets the whole window's alpha; 1f is fully opaque.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) getContext()).getWindow().setAttributes(lp);
	}
	
	
	/**
	 * remove(Object) drops only the first ADD_PIC, which is the only one the add methods keep.
	 */
	private ArrayList<String> getPathList(){
		ArrayList<String> pathList = new ArrayList<String>(); 
		pathList.addAll(mUrls);
		pathList.remove(ADD_PIC);
		return pathList;
	}

	/**
	 * The live list, marker included; changes made by callers bypass the adapter notify.
	 */
	public List<String> getmUrls() {
		return mUrls;
	}

	/**
	 * A new list without the marker, so a full set of 9 images and a set with the marker both give
	 * only image paths.
	 */
	public  List<String> getPicUrls() {
		List<String> urls = new ArrayList<>();
		for(String url : mUrls){
			if(!url.equals(ADD_PIC))
				urls.add(url);
		}
		
		return urls;
	}

	/**
	 * An empty list passed in gets the marker appended to it; null is replaced by a new list
	 * holding only the marker.
	 */
	public void setmUrls(List<String> mUrls) {
		this.mUrls = mUrls;
		if (mUrls == null || mUrls.isEmpty())
			initUrls();
		mAdapter.notifyDataSetChanged();
	}

	public void add(String url) {
		// At 8 images plus the marker, the marker is swapped for the new path, giving 9 images and
		// no marker. At 9 images, the call does nothing.
		if (mUrls.size() == MAX_SIZE && mUrls.contains(ADD_PIC)) {
			mUrls.remove(ADD_PIC);
			mUrls.add(url);
			mAdapter.notifyDataSetChanged();
		} else if (mUrls.size() < MAX_SIZE) {
			// Inserts just before the marker so that it stays last.
			mUrls.add(mUrls.contains(ADD_PIC) ? mUrls.indexOf(ADD_PIC) : mUrls.size(), url);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void add(List<String> list) {
		// Applies the whole batch or none of it: 4 entries plus 6 gives 10 = MAX_SIZE + 1, so the
		// marker is removed and 9 images remain. 4 plus 7 adds nothing.
		int size = mUrls.size() + list.size();
		if (size <= MAX_SIZE + 1) {
			if (size == MAX_SIZE + 1) {
				mUrls.remove(ADD_PIC);
				mUrls.addAll(list);
				mAdapter.notifyDataSetChanged();
			} else {
				// Inserts before the last entry, which relies on the marker being last.
				mUrls.addAll(mUrls.size() - 1, list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Restores the marker at the end whenever removal frees a slot, for example 9 images becoming
	 * 8 images plus the marker.
	 */
	public void removeUrl(String url) {
		mUrls.remove(url);
		if (!mUrls.contains(ADD_PIC) && mUrls.size() < MAX_SIZE) {
			mUrls.add(ADD_PIC);
		}
		mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Appends rather than resets, so callers clear the list first when they want it to hold only
	 * the marker.
	 */
	private void initUrls() {
		if (mUrls == null)
			mUrls = new ArrayList<String>();
		mUrls.add(ADD_PIC);
	}

	/**
	 * The request codes match those used above: 1 for the chooser, PICTURE_TAKE_REQUEST for the
	 * camera, PICTURE_PREVIEW for the preview.
	 */
	public void onActivityResult(int requestCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (data != null) {
				List<String> paths = data.getStringArrayListExtra("select_imgs");
				add(paths);
			}
			break;
		// Adds the shot only if the camera actually wrote the file at the path recorded earlier.
		case PICTURE_TAKE_REQUEST:
			// 拍照采集

			if (mImagePath != null && new File(mImagePath).exists()) {
				List<String> path = new ArrayList<String>();
				path.add(mImagePath);
				add(path);
			} else {
				Toast.makeText(getContext(), "照片保存出现错误，请重新拍摄！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case PICTURE_PREVIEW:
			// Rebuilds from the returned paths when they number fewer than mUrls, whose count
			// includes the marker.
			List<String> paths = data.getStringArrayListExtra("img_paths");
			if(paths.size()<mUrls.size()){
				mUrls.clear();
				initUrls();
				add(paths);
			}
			
			break;
		}
	}

	public String getPath() {
		String s = "";
		// A list holding only the marker gives an empty string.
		if (mUrls.size() > 1) {
			StringBuffer sb =new StringBuffer();
			String url;
			for (int i = 0; i < mUrls.size(); i++) {
				url = mUrls.get(i);
				if(!TextUtils.isEmpty(url)&&!url.equals(ADD_PIC))
					sb.append(url).append(";");
			}
			// Drops the trailing separator, so [a.jpg, b.jpg, ADD_PIC] becomes "a.jpg;b.jpg".
			sb.deleteCharAt(sb.length()-1);
			s = sb.toString();
		}
		return s;
	}
}
