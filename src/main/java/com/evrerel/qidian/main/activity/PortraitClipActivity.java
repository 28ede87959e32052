/*
 * Lets the user crop the picture at a given file path and upload it as the account portrait.
 * startPortraitClipActivity passes the path, and onCreate loads it into ClipImageLayout with a
 * confirm button in the title bar. Confirming writes the crop as a JPEG to
 * FileUtil.getPicOutPutPath, starts the upload and shows a loading dialog. The CreateResponseEvent
 * that follows dismisses the dialog; success broadcasts a portrait AccountUpdateEvent and closes
 * the screen, while failure toasts and stays open so the user can confirm again.
 */
package com.evrerel.qidian.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.view.clipview.ClipImageLayout;
import com.evrerel.qidian.main.manager.AccountManager;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PortraitClipActivity extends BaseEventActivity {
    /**
     * 照片路径
     */
    private String pic_file;
    /**
     * 裁剪控件
     */
    private ClipImageLayout mClipImageLayout;
    /**
     * Created only in clickRight after the file is written, and dismissed in onEventMainThread, so
     * the upload response is expected to arrive after clickRight.
     */
    private Dialog loadingDialog;

    /**
     * Puts the picture path under the "pic_file" extra that initDatas reads back.
     */
    public static void startPortraitClipActivity(Context context, String pic_file) {
        Intent intent = new Intent(context, PortraitClipActivity.class);
        intent.putExtra("pic_file", pic_file);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_clip_portrait);
        findViews();
        initDatas();
        initViews();
        setLinsteners();
    }

    @Override
    protected void initView() {
        super.initView();
        // The title is blanked; the left text set in initViews carries the screen name.
        tvTitle.setText("");

    }

    public void findViews() {
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.cil_account_portrait);
    }

    private void initDatas() {
        pic_file = getIntent().getStringExtra("pic_file");
    }

    public void initViews() {
        // Alpha and visibility are both set so the confirm button shows fully.
        tvRight.setAlpha(1);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        tvLeftText.setText("设置头像");
        mClipImageLayout.setImageResource(pic_file);
    }

    private void setLinsteners() {
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof CreateResponseEvent) {
            CreateResponseEvent createResponseEvent = (CreateResponseEvent) iEventType;
			if (createResponseEvent.getResponse_type() == CreateResponseEvent.CREATE_REPONSE_SUCCESS) {
                // The loading dialog is dismissed on both outcomes before the result is handled.
                loadingDialog.dismiss();
                // Tells other subscribers the portrait changed before this screen closes.
                EventBus.getDefault().post(new AccountUpdateEvent(AccountUpdateEvent.TYPE_UPDATE_PORTRAIT, AccountUpdateEvent.ACCOUNT_UPDATE_REPONSE_SUCCESS));
				finish();
			} else {
                loadingDialog.dismiss();
				Toast.makeText(this,"头像上传失败",Toast.LENGTH_SHORT).show();
			}
        }
    }


    @Override
    protected void clickRight() {
        final Bitmap bitmap = mClipImageLayout.clip();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the largest, least-compressed JPEG.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //quality为压缩质量，范围0-100
        byte[] datas = baos.toByteArray();

        File file = new File(FileUtil.getPicOutPutPath());
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }
            fop.write(datas);
            fop.flush();
            fop.close();

            // 上传个人中心更新数据
            AccountManager.getInstance().uploadAccountPortrait(file);

            // The dialog is shown after the upload call, so the response event is what closes it.
            loadingDialog = DialogFactory.getLoadingDialog(this, "正在上传头像…");
            loadingDialog.show();
        } catch (IOException e) {
            // On a write failure only the stack trace is printed: no upload starts and no dialog
            // is shown.
            e.printStackTrace();
        }
        // Runs after every confirm, whether or not the write succeeded.
        mClipImageLayout.release();
    }

}
