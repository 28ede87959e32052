/*
 * Shows one picture full-screen from either a local file path or a remote URL given through
 * newInstance, and closes through FinishListener on any tap. The image is loaded with Universal
 * Image Loader, while the decoded Bitmap and a status code in type are kept for saveBitmap.
 * saveBitmap writes the picture under RCSApp.MTC_SAVE_PATH and asks the media scanner to index it.
 * The finish listener must be set before the user can tap, and a save succeeds only once loading
 * has produced a bitmap.
 */
package com.evrerel.qidian.workmoments.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.view.photoviewcb.PhotoView;
import com.evrerel.qidian.common.view.photoviewcb.PhotoViewAttacher;
import com.littlec.sdk.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class BigPicFragment extends BaseFragment {
    /**
     * Key under which newInstance stores the picture URL and initView reads it back.
     */
    public static final String PIC_URL = "pic_url";

    String mUrl;

    ProgressBar mProgress;
    Bitmap mBitmap = null;
    /**
     * Load status, which is -1 before any load, 0 while loading, 1 when ready, 2 on failure and 3
     * when cancelled; saveBitmap proceeds only on 1.
     */
    int type = -1;

    /**
     * 关闭的事件接口
     */
    public interface FinishListener {
        /**
         * Called on every tap on the photo.
         */
        void onFinish();
    }

    private FinishListener mFinishListener = null;

    public void setFinishListener(FinishListener finishListener) {
        mFinishListener = finishListener;
    }

    public static BigPicFragment newInstance(String url) {
        // Create the fragment through this method, because initView reads the URL from the
        // arguments and has no fallback when they are absent.
        BigPicFragment fragment = new BigPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PIC_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated once and reused when the view is recreated, and the base initView
        // detaches it from any old parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_check_pic, null);
        }
        initView();
        return mRootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mUrl = getArguments().getString(PIC_URL);
        mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
        PhotoView ivPic = (PhotoView) mRootView.findViewById(R.id.iv_pic);
        ivPic.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

                // The listener is called without a null check, so setFinishListener must come
                // before the first tap.
                mFinishListener.onFinish();
            }
        });
        if (!mUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage("file://" + mUrl, ivPic);
            type = 1;
            try {
                mBitmap = BitmapFactory.decodeFile(mUrl);
            }catch (OutOfMemoryError e){
                mBitmap = null;
            }
        } else {
            // For remote images the callbacks drive the progress bar and type, and only
            // onLoadingComplete keeps a bitmap for saving.
            ImageLoader.getInstance().displayImage(mUrl, ivPic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mBitmap = null;
                    type = 0;
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mBitmap = null;
                    type = 2;
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mProgress.setVisibility(View.GONE);
                    mBitmap = loadedImage;
                    type = 1;
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mBitmap = null;
                    mProgress.setVisibility(View.GONE);
                    type = 3;
                }
            });
        }


    }
    public void saveBitmap() {
        if (type == 1 && mBitmap != null) {
            File saveFile = new File(RCSApp.MTC_SAVE_PATH);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
            if (mUrl != null && !"".equals(mUrl)) {
                String path = "";
                path = mUrl;
                // The last path segment becomes the file name; for example, ".../img/abc" gives
                // "abc".
                String[] mPathString = mUrl.split("/");
                // A URL made only of slashes splits into an empty array, in which case the whole
                // URL is kept as the name.
                if (mPathString.length>0){
                    int len = mPathString.length;
                    path = mPathString[len -1];

                }
                // Only lowercase .jpg and .png names are kept as they are, so "abc" becomes
                // "abc.jpg" and "a.jpeg" becomes "a.jpeg.jpg".
                if (!path.endsWith(".jpg") && !path.endsWith(".png")){
                    path = path + ".jpg";
                }

                File pathFile = new File(RCSApp.MTC_SAVE_PATH + "/" +path);
                // An existing file with the same name is never overwritten; the user is told it
                // already exists.
                if (pathFile.exists()) {
                    Toast.makeText(getActivity(), "已存在", Toast.LENGTH_SHORT).show();
                }else {
                    ImageUtil.saveMyBitmap(RCSApp.MTC_SAVE_PATH + "/" + path, mBitmap);
                    Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    // The scan broadcast lets the media store pick up the new file so it shows in
                    // galleries.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(pathFile);
                    intent.setData(uri);
                    getActivity().sendBroadcast(intent);
                }

            } else {
                Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
