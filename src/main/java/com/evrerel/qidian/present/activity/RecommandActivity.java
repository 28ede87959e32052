/*
 * Lets the user pick one of the account's corporations and open RecommandContactActivity for it.
 * The static startActivity checks the login permission before launching. The join button calls
 * LoginManager.getCorpsRelated(); the selection dialog is only built when a RelateContactEvent
 * later arrives on the main thread. The corporation list in mCorporations is shared by the
 * list-building code and the dialog's click handler.
 */
package com.evrerel.qidian.present.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RecommandActivity extends BaseEventActivity {

    ImageView ivBack;
    Button btnJoin;
    Dialog mDialog;

    /**
     * Created lazily and refilled on every RelateContactEvent; its order matches the dialog items,
     * so the click handler can look up a corporation by position.
     */
    List<Corporation> mCorporations;

    public static void startActivity(Context context) {
        // Entry is refused only when a permission object exists and its isInvite() is false; a
        // null permission lets the activity open.
        if(AccountManager.getInstance().getLoginPermission() != null && !AccountManager.getInstance().getLoginPermission().isInvite()){
            Toast.makeText(context,R.string.noPermission,Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(context,RecommandActivity.class);
            context.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommand);
        MobclickAgent.onEvent(this,"cmcc_recommend");
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.recommandPresent);
        tvRight.setText("记录");
        btnJoin = (Button) findViewById(R.id.btnJoin);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        btnJoin.setBackgroundResource(R.drawable.btn_recommand_selector);

        // Clicks reach onClick below, which also forwards them to the superclass.
        btnJoin.setOnClickListener(this);

        // Only read the image size to scale the background to the screen width
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),R.drawable.bg_body,opts);
        opts.inJustDecodeBounds = false;

        int width = opts.outWidth;
        int height = opts.outHeight;

        // The cast requires ivBack's parent to be a FrameLayout, or it throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBack.getLayoutParams();
        layoutParams.width = RCSApp.screen_width;
        // Keeps the image's aspect ratio at full screen width, multiplying before dividing to
        // limit integer truncation; for a 750x1334 image on a 1080-wide screen, 1080*1334/750
        // gives 1920.
        layoutParams.height = RCSApp.screen_width * height / width;
        ivBack.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnJoin:
                // Shows nothing by itself; the dialog appears only when the matching
                // RelateContactEvent is handled in onEventMainThread.
                LoginManager.getInstance().getCorpsRelated();
                MobclickAgent.onEvent(this,"icon_recommend");
                break;
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof RelateContactEvent) {
            RelateContactEvent relateContactEvent = (RelateContactEvent) event;
            int result = relateContactEvent.getEventResult();
            // Any result other than FAIL counts as success, so the related corporations are added
            // too.
            if (result == RelateContactEvent.FAIL) {
                initCorporations(false);
            } else {
                initCorporations(true);
            }
        }
    }

    private void initCorporations(boolean isAdded) {
        if (mCorporations == null) {
            mCorporations = new ArrayList<>();
        }
        mCorporations.clear();
        // The account's own corporations always come first, and related ones follow, so dialog
        // positions list them in that order.
        List<Corporation> list = AccountManager.getInstance().getAccount().getCorporationList();
        mCorporations.addAll(list);
        if (isAdded) {
            List<Corporation> others = AccountManager.getInstance().getAccount().getRelateCorpList();
            mCorporations.addAll(others);
        }
        showSelectDialog();
    }

    private void showSelectDialog() {
        // Each name sits at the same index as its corporation, which is what lets a click position
        // select the right entry.
        String[] mData = new String[mCorporations.size()];
        for (int i = 0; i < mCorporations.size(); i++) {
            mData[i] = mCorporations.get(i).getCorp_name();
        }
        // The dialog is rebuilt with the current names on each call. The click handler reads
        // mCorporations by position at click time.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // After the block above this is always true, so a new dialog is made on every call.
        if (mDialog == null) {
            mDialog = DialogFactory.getListDialog(this, "选择企业", mData, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(RecommandActivity.this, RecommandContactActivity.class);
                    intent.putExtra(RecommandContactActivity.CORPORATION, mCorporations.get(position));
                    // Tells the next screen it was opened from the recommend flow.
                    intent.putExtra("key_request_from", SelectContactActivity.REQ_FROM_RECOMMAND);
                    startActivity(intent);
                    // Uses the field, which at click time holds the dialog currently shown.
                    mDialog.dismiss();
                }
            });
        }
        mDialog.show();
    }

    @Override
    protected void clickRight() {
        // Opens RecommandContentActivity with no extras.
        Intent intent = new Intent(this,RecommandContentActivity.class);
        startActivity(intent);
    }
}
