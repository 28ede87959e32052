/*
 * Takes a photo with the system camera, overlays the user's name, the current time and the current
 * address on it, and uploads the composed picture as a sign-in record. The camera writes to a
 * timestamped file. onActivityResult shows that file and asks SignInMgr for the address, and the
 * GetLocationEvent answer fills the text views and sets isLocation. Confirm snapshots viewContent
 * into a JPEG, UpLoadAsync posts it, and the returned link goes to SignInMgr.insertLog, whose
 * InsertLogEvent ends the screen with RESULT_OK.
 */
package com.evrerel.qidian.attendance2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.attendence2.GetLocationEvent;
import com.evrerel.qidian.app.event.attendence2.InsertLogEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.manager.AccountManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoLocationActivity extends BaseEventActivity {

    @Bind(R.id.iv_content)
    ImageView ivContent;
    @Bind(R.id.tv_chongpai)
    TextView tvChongpai;
    @Bind(R.id.tv_queding)
    TextView tvQueding;
    @Bind(R.id.view_content)
    RelativeLayout viewContent;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_time)
    TextView tvTime;
    @Bind(R.id.tv_location)
    TextView tvLocation;

    /**
     * Only createPhotoPath sets this, to the storage root plus APP_PACKAGE_PATH;
     * createCameraTakePicFile builds names from it, so it must run after createPhotoPath.
     */
    private String APP_DATA_PATH;
    /**
     * This is the path the camera was told to write to. It is kept in the saved state so the
     * result can still be shown if the activity is recreated while the camera is open.
     */
    private String mCameraImageFile = null;
    private final int REQUEST_CODE_OPEN_CAMERA = 1;
    public final String APP_PACKAGE_PATH = "/com.evrerel.qidian";
    public final String CAMERA_PIC_PATH = "/camera/picture/";

    /**
     * The caller passes this sign-in time in and it goes to insertLog unchanged; it is not the
     * time drawn on the photo.
     */
    private String time;
    /**
     * Gates the confirm button. It turns true only when a GetLocationEvent with flag 1 arrives and
     * is never cleared here.
     */
    private boolean isLocation = false;
    private boolean isAutoTakePhoto = false;

    /**
     * Starts the screen for a result with request code 101. The caller sees RESULT_OK only after
     * an InsertLogEvent with flag 1 makes this activity finish.
     */
    public static void showActivity(Activity activity, String time, boolean isAutoTakePhoto) {
        Intent inetent = new Intent(activity, PhotoLocationActivity.class);
        inetent.putExtra("time", time);
        inetent.putExtra("isAutoTakePhoto", isAutoTakePhoto);
        activity.startActivityForResult(inetent, 101);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_location);
        ButterKnife.bind(this);
        initViews();
        // initViews reads isAutoTakePhoto from the intent, so it has to run first; the null check
        // keeps a recreated activity from opening the camera a second time.
        if (isAutoTakePhoto && savedInstanceState == null) {
            createPathAndTakePhoto();
        }

    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        MyLogger.getLogger().d("aaaonDestroy:");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("time", time);
        outState.putString("path", mCameraImageFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            time = savedInstanceState.getString("time");
            mCameraImageFile = savedInstanceState.getString("path");
        }
    }

    protected void initViews() {
        super.initView();
        tvTitle.setText("拍照定位");
        tvRight.setVisibility(View.GONE);
        rlHead.setVisibility(View.INVISIBLE);
        time = getIntent().getStringExtra("time");
        isAutoTakePhoto = getIntent().getBooleanExtra("isAutoTakePhoto", false);

        tvChongpai.setOnClickListener(this);
        tvQueding.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_chongpai) {
            createPathAndTakePhoto();
        } else if (v.getId() == R.id.tv_queding) {
            // The snapshot of viewContent is the watermarked image that gets uploaded, so it is
            // only taken once the location text has been filled.
            if (!isLocation) {
                ToastUtil.showToast(this, "当前未获取位置信息");
            } else {
                Bitmap bitmap = getViewBitmap(viewContent);
                if (bitmap != null) {
                    // Whichever step ends the flow closes the dialog opened here: a failed file
                    // write, a failed upload, or the InsertLogEvent.
                    showLoadingDiaolog();
                    uploadImage(bitmap);
                } else {
                    ToastUtil.showToast(this, "添加水印失败");
                }
            }
        }
    }

    private void uploadImage(Bitmap bitmap) {
        // This is a fresh timestamped name in the camera folder. A null path makes new File throw
        // inside the try, and the catch turns that into the same failure toast.
        String filePath = createCameraTakePicFile();
        try {
            File file = new File(filePath);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);      //将bitmap图片存储到指定的文件中
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "添加水印失败");
            dismissLoadingDialog();
            return;
        }
        new UpLoadAsync(filePath).execute();
    }

    /**
     * Copies what v currently draws into a new bitmap by way of its drawing cache. Focus and
     * pressed state are cleared so highlights are not captured. A nonzero old cache colour means
     * the existing cache was built with it, so that cache is destroyed and rebuilt. createBitmap
     * copies the cache because the cache is released right after. The result is null when no cache
     * could be built, and onClick reports that with a toast.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bitmap;
        if (cacheBitmap == null) {
            bitmap = null;
        } else {
            bitmap = Bitmap.createBitmap(cacheBitmap);
            // Restore the view
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        }

        return bitmap;
    }

    /**
     * 视图转换为图片
     */
    public Bitmap viewSaveToImage(View view) {
        // Unlike getViewBitmap, this draws the view straight onto a new bitmap filled with -1, the
        // colour int for opaque white.
        view.setDrawingCacheEnabled(true);

        //设置绘图高速缓存的质量
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //设置绘图缓存背景颜色
        view.setDrawingCacheBackgroundColor(-1);

        //从视图创建标准位图
        Bitmap cachebmp = loadBitmapFromView(view);

        //释放资源
        view.destroyDrawingCache();

        return cachebmp;
    }

    // 测量VIEW,并设置大小来绘图
    private Bitmap loadBitmapFromView(View v) {
        // The view must already be laid out, because a width or height of 0 makes
        // Bitmap.createBitmap throw.
        int w = v.getWidth();
        int h = v.getHeight();

        //位图格式
        final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        //清除画布背景颜色
        c.drawColor(-1);

        v.layout(0, 0, w, h);

        //绘制视图组件
        v.draw(c);

        return bmp;
    }


    private void createPathAndTakePhoto() {
        createPhotoPath();
        takePhoto();
    }

    private void takePhoto() {
        mCameraImageFile = createCameraTakePicFile();
        // An empty path means the picture folder could not be made, so the camera is not launched.
        if (TextUtils.isEmpty(mCameraImageFile)) {
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full picture to this file instead of
            // returning a thumbnail in the result intent.
            Uri fileUri = Uri.fromFile(new File(mCameraImageFile));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
        }
    }

    /**
     * 生成拍照图片的文件路径,目录不存在且创建失败时返回null
     */
    private String createCameraTakePicFile() {
        // With external storage mounted, the result is the storage root, then
        // /com.evrerel.qidian/camera/picture/IMG_, then the yyyyMMdd_HHmmss stamp and .jpg. Two
        // calls within the same second give the same name.
        StringBuilder fileName = new StringBuilder();
        fileName.append(APP_DATA_PATH);
        fileName.append(CAMERA_PIC_PATH);
        File folder = new File(fileName.toString());
        String s;
        if (!folder.exists() && !folder.mkdirs()) {
            s = null;
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                    Locale.getDefault()).format(new Date());
            fileName.append("IMG_").append(timeStamp).append(".jpg");
            s = fileName.toString();
        }
        return s;
    }

    /***
     * 创建文件夹
     */
    private void createPhotoPath() {
        // 获取/data目录或者/mnt/sdcard/目录,在该目录下创建应用数据的本地存储目录
        String rootDir = getDataDir(getBaseContext());
        // 设置应用的本地根目录
        APP_DATA_PATH = rootDir + APP_PACKAGE_PATH;

        File folder = new File(APP_DATA_PATH + CAMERA_PIC_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private String getDataDir(Context context) {
        String dir;
        String state = Environment.getExternalStorageState();
        // Only a fully mounted external store is used. Any other state, read-only included, falls
        // back to the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            dir = context.getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogger.getLogger().d("aaaonActivityResult:");
        if (requestCode == REQUEST_CODE_OPEN_CAMERA) {
            // Any non-OK camera result, a cancelled retake included, closes this screen without
            // setting a result, so the caller gets the default cancelled code.
            if (resultCode != RESULT_OK) {
                finish();
            } else {
                if (TextUtils.isEmpty(mCameraImageFile)) {
                    MyLogger.getLogger().d("aaaonActivityResult:path null");
                } else {
                    MyLogger.getLogger().d("aaaonActivityResult:" + new File(mCameraImageFile).length());
                    handleImagePath();
                }
            }
        }
    }

    private void handleImagePath() {

        ImageLoader.getInstance().displayImage("file://" + mCameraImageFile, ivContent);

        // The address comes back later as a GetLocationEvent, which onEventMainThread handles.
        SignInMgr.getInstance().getCurrentAddress(this);

    }


    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof InsertLogEvent) {
            dismissLoadingDialog();
            InsertLogEvent insertLogEvent = (InsertLogEvent) iEventType;
            // Flag 1 hands RESULT_OK to the caller of showActivity. Flag 2 shows the server
            // message and leaves the screen open for another try. Any other flag only closes the
            // dialog.
            if (insertLogEvent.getFlag() == 1) {
                setResult(RESULT_OK);
                this.finish();
            } else if (insertLogEvent.getFlag() == 2) {
                ToastUtil.showToast(this, insertLogEvent.getMsg());
            }
        } else if (iEventType instanceof GetLocationEvent) {
            GetLocationEvent getLocationEvent = (GetLocationEvent) iEventType;
            if (getLocationEvent.getFlag() == 1) {
                isLocation = true;
                // For example, address A at 30.5, 114.3 shows as A(30.5，114.3), with a full-width
                // comma between the numbers.
                String address = getLocationEvent.getAddress() + "(" + getLocationEvent.getLat() + "，" + getLocationEvent.getLon() + ")";
                tvLocation.setText(address);

                // This local shadows the time field, so the photo shows the current clock while
                // insertLog still gets the caller's time.
                String time = DateUtil.getTimeStr(new Date(), "HH:mm  yyyy-MM-dd");
                tvTime.setText(time);

                String name = AccountManager.getInstance().getAccount().getName();
                tvName.setText(name);

            }
        }
    }

    private void insertImageLog(String url) {
        SignInMgr.getInstance().insertLog(1, url, time);
    }


    /**
     * Runs the upload off the main thread. doInBackground returns the link on success or null on
     * any failure, and onPostExecute acts on it on the main thread.
     */
    public class UpLoadAsync extends AsyncTask<Void, Void, String> {
        String filePath;

        public UpLoadAsync(String filePath) {
            this.filePath =
                    filePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String s = null;
            try {
                File file = BitmapUtil.getCompressFile(filePath, null);
                UploadFileAsync.ResponseHandler responseHandler
                        = UploadFileAsync.post("/rest/uploadservices/upload", file,
                        null);
                // Only status 200 is read. The link is the original_link field of the JSON body,
                // and a missing field also gives null.
                if (responseHandler.statusCode == 200) {
                    JSONObject jsonObject = JSON.parseObject(responseHandler.responseString);
                    s = jsonObject.getString("original_link");
                } else {
                    dismissLoadingDialog();
                    MyLogger.getLogger().e("statusCode:" + responseHandler.statusCode + "," + responseHandler.responseString);
                }
            } catch (Exception e) {
                dismissLoadingDialog();
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // On success the dialog stays up until the InsertLogEvent arrives.
            if (TextUtils.isEmpty(s)) {
                dismissLoadingDialog();
            } else {
                MyLogger.getLogger().d("SignInMgr:onPostExecute:success:" + s);
                insertImageLog(s);
            }

        }
    }

}
