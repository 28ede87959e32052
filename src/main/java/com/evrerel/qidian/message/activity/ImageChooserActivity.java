/*
 * Lets the user pick one or more JPEG or PNG images from shared storage, or take a photo, and
 * returns the chosen file paths to the calling activity under RESPONSE_TAKE_PIC_DATA. onCreate
 * builds the views, then getImages scans MediaStore on a background thread into allImages and
 * mImageFloders, and mHandler switches back to the main thread to fill the grid and build the
 * folder popup. The static start_type, set by a launcher before the activity starts, chooses
 * single, multi or mail wording on the right button. The static mSelectedImage holds the selection
 * and is read by the button handlers, the preview and onEventMainThread.
 */
package com.evrerel.qidian.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.SelectImageEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.message.adapter.ImageChooserAdapter;
import com.evrerel.qidian.message.bean.ImageFloder;
import com.evrerel.qidian.message.view.ListImageDirPopupWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageChooserActivity extends BaseEventActivity implements ListImageDirPopupWindow.OnImageDirSelected {
    private GridView mGirdView;
    protected TextView tv_msg_image_chooser_current_preview;
    /**
     * Paths of the folder picked in the popup, refilled in selected() each time a real folder is
     * chosen.
     */
    private List<String> mImgs = new ArrayList<String>();
    private Dialog mProgressDialog;
    /**
     * Paths of every scanned image, newest first; after loadAllImage, index 0 holds the
     * "TAKE_PHOTO" entry instead of a path.
     */
    protected List<String> allImages = new ArrayList<>();
    /**
     * Folder paths already seen during the scan, used only while the background thread runs and
     * set to null afterwards.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    private RelativeLayout mBottomLy;
    /**
     * Path of the photo expected after a REQUEST_TAKE_PIC result; it is static, so it keeps its
     * value across instances.
     */
    public static String pic_file;
    private TextView mChooseDir;

    /**
     * Static, so it is shared with other classes and outlives the activity; initView clears it on
     * each start, and it is the list sent back as the result.
     */
    public static List<String> mSelectedImage = new ArrayList<>();
    public static List<String> mOriginImage = new ArrayList<>();
    /**
     * Read in initView, initEvent and later calls, so a launcher must set it before the activity
     * is created.
     */
    public static int start_type = 0;//0多选,1单选,2邮件多选
    public static final int START_FOR_MULTI = 0;
    public static final int START_FOR_SINGLE = 1;
    public static final int START_FOR_MAIL_MULTIPLE = 2;
    public static final int REQUEST_TAKE_PIC = 0;
    public static final int REQUEST_GET_PIC = 1;
    public static final int REQUEST_PIC_PREVIEW = 2;
    public static final String RESPONSE_TAKE_PIC_DATA = "select_imgs";

    protected ImageChooserAdapter mAdapter;

    /**
     * The context must be an Activity because of the cast; the caller receives the result in its
     * own onActivityResult with REQUEST_GET_PIC.
     */
    public static void startImageChooserActivityMultiForMail(Context context) {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        start_type = START_FOR_MAIL_MULTIPLE;
        ((Activity) context).startActivityForResult(intent, REQUEST_GET_PIC);
    }

    public static void startImageChooserActivityMulti(Context context) {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        start_type = START_FOR_MULTI;
        ((Activity) context).startActivityForResult(intent, REQUEST_GET_PIC);
    }

    public static void startImageChooserActivitySingle(Context context) {
        Intent intent = new Intent(context, ImageChooserActivity.class);
        start_type = START_FOR_SINGLE;
        ((Activity) context).startActivityForResult(intent, REQUEST_GET_PIC);
    }

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    private int mScreenHeight;

    private String selectedDirName;

    /**
     * Runs on the main thread once the scan thread posts its message; the message code is not
     * checked.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            data2View();
            initListDirPopupWindw();
        }
    };

    /**
     * Fills the grid from allImages and puts an "all images" entry at the front of the folder
     * list.
     */
    private void data2View() {
        if (mImageFloders.size() == 0) {
            Toast.makeText(this, "未扫描的图片", Toast.LENGTH_SHORT).show();
        }
        loadAllImage();
        selectedDirName = "所有图片";
        mChooseDir.setText("所有图片");

        // For example, with 5 scanned images allImages has 6 entries after loadAllImage, so the
        // cover is allImages.get(1) and the count is 5.
        if (allImages.size() > 1) {//下标0为拍照入口，取下标1的图片作为封面
            ImageFloder f = new ImageFloder();
            f.setDir("/所有图片");
            f.setFirstImagePath(allImages.get(1));
            f.setCount(allImages.size() - 1);
            mImageFloders.add(0,f);
        }

        initAdapter();
        mGirdView.setAdapter(mAdapter);

    }

    private void initListDirPopupWindw() {
        // The popup is 70% of the screen height, for example 1344 px on a 1920 px screen.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(this).inflate(R.layout.msg_image_chooser_list_dir, null), selectedDirName);

        // When the popup closes, the window alpha is reset to fully opaque.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复背景透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_chooser);

        // The screen height is stored here because initListDirPopupWindw needs it to size the
        // popup.
        DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        // initView must run before getImages, because the handler it triggers uses mChooseDir and
        // mGirdView; initEvent also uses views found in initView.
        initView();
        getImages();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed here so its window is not left attached to a destroyed
        // activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_TAKE_PIC returns the single new photo. REQUEST_GET_PIC with RESULT_OK returns
        // the current selection, and any other REQUEST_GET_PIC result brings the grid and the
        // bottom buttons back in line with mSelectedImage.
        switch (requestCode) {
            case REQUEST_TAKE_PIC:
                if (resultCode == RESULT_OK) {
                    // The photo is returned only if the file really exists; otherwise the user
                    // stays on the picker and sees an error toast.
                    if (pic_file != null && new File(pic_file).exists()) {
                        Intent _i = new Intent();
                        ArrayList<String> picArrayList = new ArrayList<String>();
                        picArrayList.add(pic_file);
                        _i.putStringArrayListExtra(RESPONSE_TAKE_PIC_DATA, picArrayList);
                        setResult(RESULT_OK, _i);
                        finish();
                    } else {
                        Toast.makeText(this, "照片拍摄出错无法发送，请检查权限或稍后再试!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_GET_PIC:
                if (resultCode == RESULT_OK) {
                    if (mSelectedImage.size() == 0) {
                        Toast.makeText(this, "至少选择一张图片发送", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent _i = new Intent();
                        _i.putStringArrayListExtra(RESPONSE_TAKE_PIC_DATA, (ArrayList<String>) mSelectedImage);
                        setResult(RESULT_OK, _i);
                        finish();
                    }
                } else {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // With nothing selected, the right button and the preview button are dimmed to
                    // 0.4 and preview is disabled.
                    if (mSelectedImage.size() == 0) {
                        tvRight.setAlpha(0.4f);
                        tv_msg_image_chooser_current_preview.setAlpha(0.4f);
                        tv_msg_image_chooser_current_preview.setEnabled(false);
                        setRightText();
                    } else {
                        tvRight.setAlpha(1f);
                        tv_msg_image_chooser_current_preview.setAlpha(1f);
                        tv_msg_image_chooser_current_preview.setEnabled(true);
                        setRightText();
                    }
                }
                break;
        }

    }

    /**
     * Sets the button text from the mode and the selection size; for example, 3 images selected in
     * mail mode gives "完成(3)", and none selected in multi mode gives "发送".
     */
    protected void setRightText(){
        if (start_type == START_FOR_SINGLE) {
            tvRight.setText("确定");
        } else if (start_type == START_FOR_MAIL_MULTIPLE) {
            tvRight.setText(mSelectedImage.size() == 0 ? "完成" : "完成(" + mSelectedImage.size() + ")");
        }else {
            tvRight.setText(mSelectedImage.size() == 0 ? "发送" : "发送(" + mSelectedImage.size() + ")");//按钮显示为发送
        }
    }



    private void getImages() {
        // If storage is not mounted, no scan runs and the handler never fires, so the folder popup
        // stays null and clicking the bottom bar does nothing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示进度条
        mProgressDialog = DialogFactory.getLoadingDialog(ImageChooserActivity.this, "正在加载图片…");
        mProgressDialog.show();

        // The MediaStore query and the file listing run off the main thread; the results are
        // handed back through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String firstImage = null;

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = RCSApp.getInstance().getContentResolver();

                // 只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // 用于展示相册初始化界面
                    allImages.add(path);
                    if (firstImage == null)
                        firstImage = path;
                    // 获取该图片的父路径名
                    File parentFile = new File(path).getParentFile();
                    // Paths with no parent directory are still added to allImages, but they do not
                    // create a folder entry.
                    if (parentFile == null)
                        continue;
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    // 利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        // 初始化imageFloder
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }

                    // If the directory cannot be listed, it is still marked as seen but gets no
                    // ImageFloder entry.
                    if (parentFile.list() == null)
                        continue;
                    // The folder count comes from file names, not from MediaStore, and the suffix
                    // check is case sensitive: a folder holding a.jpg, b.PNG and c.gif counts 1.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }).length;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);

                }
                mCursor.close();

                // 扫描完成，辅助的HashSet也就可以释放内存了
                mDirPaths = null;

                // 通知Handler扫描图片完成
                mHandler.sendEmptyMessage(0x110);

            }
        }).start();

    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.select_picture);
        mGirdView = (GridView) findViewById(R.id.gv_msg_image_chooser);
        mChooseDir = (TextView) findViewById(R.id.tv_msg_image_chooser_current_choose);
        tv_msg_image_chooser_current_preview = (TextView) findViewById(R.id.tv_msg_image_chooser_current_preview);
        mBottomLy = (RelativeLayout) findViewById(R.id.rl_msg_image_chooser_bottom);
        // The static selection would otherwise carry over from an earlier use of the picker.
        mSelectedImage.clear();
        if (start_type == START_FOR_SINGLE) {
            tvRight.setText("确定");
        } else if (start_type == START_FOR_MAIL_MULTIPLE) {
            tvRight.setText("完成");
        }
    }

    private void initEvent() {
        /**
         * 为底部的布局设置点击事件，弹出popupWindow
         */
        mBottomLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

                mListImageDirPopupWindow.setName(selectedDirName);

            }
        });

        // Image loading pauses while the grid scrolls and while it flings.
        mGirdView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Preview is hidden in single mode; in the other modes it starts dimmed and disabled until
        // an image is selected.
        if (start_type == START_FOR_SINGLE) {
            tv_msg_image_chooser_current_preview.setVisibility(View.GONE);
        } else {
            tv_msg_image_chooser_current_preview.setVisibility(View.VISIBLE);
            tv_msg_image_chooser_current_preview.setAlpha(0.5f);
            tv_msg_image_chooser_current_preview.setEnabled(false);
        }
        tv_msg_image_chooser_current_preview.setOnClickListener(this);

    }

    @Override
    public void selected(ImageFloder floder) {
        // "/所有图片" is the synthetic entry data2View puts at the front of the folder list.
        if (floder.getDir().equals("/所有图片")) {
            loadAllImage();
            initAdapter();
            mGirdView.setAdapter(mAdapter);
            mChooseDir.setText("所有图片");
            selectedDirName = "所有图片";
            mListImageDirPopupWindow.dismiss();
        } else {

            File mImgDir = new File(floder.getDir());
            mImgs.clear();

            // Keeps only the images whose parent directory equals the chosen folder; the
            // "TAKE_PHOTO" entry has no parent, so it is left out.
            for (String str : allImages) {
                if (mImgDir.getAbsolutePath().equals(new File(str).getParent())) {
                    mImgs.add(str);
                }
            }

            initAdapter();
            // The adapter is built on allImages and then pointed at the folder's list.
            mAdapter.setmDatas(mImgs);
            mGirdView.setAdapter(mAdapter);
            selectedDirName = floder.getName();
            mChooseDir.setText(floder.getName());
            mListImageDirPopupWindow.dismiss();
        }

    }

    //在列表最前面插入拍照入口
    public void loadAllImage() {
        // The contains check keeps repeated calls from data2View and selected() from adding a
        // second camera entry.
        if (!allImages.contains("TAKE_PHOTO")) {
            allImages.add(0, "TAKE_PHOTO");//插入到最前面
        }
    }

    @Override
    protected void clickLeft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void clickRight() {
        // Does the same as a RESULT_OK for REQUEST_GET_PIC: it refuses an empty selection and
        // otherwise returns the list.
        if (mSelectedImage.size() == 0) {
            Toast.makeText(this, "至少选择一张图片发送", Toast.LENGTH_SHORT).show();
        } else {
            Intent _i = new Intent();
            _i.putStringArrayListExtra(RESPONSE_TAKE_PIC_DATA, (ArrayList<String>) mSelectedImage);
            setResult(RESULT_OK, _i);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_msg_image_chooser_current_preview:
                preview();
                break;
        }
    }

    /**
     * 预览
     */
    protected void preview() {
        // Opens the browser on the selected images at position 0, with the button label matching
        // the current mode.
        ImageBrowserActivity.startImageBrowserActivityFromPreview(this, (ArrayList<String>) mSelectedImage, 0, start_type == START_FOR_MAIL_MULTIPLE ? "完成" : "发送");
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        // Updates the buttons whenever a SelectImageEvent arrives; the count in the label is read
        // from mSelectedImage at that moment.
        if (iEventType instanceof SelectImageEvent) {
            if (mSelectedImage.size() != 0) {
                tvRight.setAlpha(1f);
                tv_msg_image_chooser_current_preview.setAlpha(1f);
                tv_msg_image_chooser_current_preview.setEnabled(true);
                if (start_type == START_FOR_SINGLE) {
                    tvRight.setText("确定");
                } else if (start_type == START_FOR_MAIL_MULTIPLE) {
                    tvRight.setText("完成(" + mSelectedImage.size() + ")");
                } else {
                    tvRight.setText("发送(" + mSelectedImage.size() + ")");//按钮显示为发送(i)
                }
            } else {
                tvRight.setAlpha(0.4f);
                tv_msg_image_chooser_current_preview.setAlpha(0.4f);
                tv_msg_image_chooser_current_preview.setEnabled(false);
                if (start_type == START_FOR_SINGLE) {
                    tvRight.setText("确定");
                } else if (start_type == START_FOR_MAIL_MULTIPLE) {
                    tvRight.setText("完成");
                } else {
                    tvRight.setText("发送");//按钮显示为发送
                }
            }
        }
    }

    protected void initAdapter() {
        // A new adapter is built on allImages each time, so callers must set it on the grid again.
        mAdapter = new ImageChooserAdapter(this, allImages, R.layout.msg_image_chooser_grid_item);
    }
}
