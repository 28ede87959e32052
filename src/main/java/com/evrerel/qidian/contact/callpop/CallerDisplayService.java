/*
 * Shows a draggable floating card over other windows during a phone call, filled with the caller's
 * name, department, post, number and company taken from local contact tables. onStart reads a
 * number and a call state from the start intent. Ringing or a new outgoing call fills and adds the
 * card. Off-hook removes it only for group-call numbers, and idle or any other state removes it
 * and stops the service. The window parameters and the inflated view are built once in onCreate
 * and reused, with mViewCounts recording whether the view is attached; dragged positions are saved
 * to preferences and restored on the next create.
 */
package com.evrerel.qidian.contact.callpop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.conference.manager.TeleConferenceManager;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class CallerDisplayService extends Service implements View.OnTouchListener {

    public static final String TAG = "CallerDisplayService";
    /**
     * Preference keys for the last dragged window position, read in initWindow and written on each
     * drag update.
     */
    public static final String CALL_SHOW_POSITION_X = "call_show_position_x";
    public static final String CALL_SHOW_POSITION_Y = "call_show_position_y";
    /**
     * Intent extra keys through which CallerStatusReceiver passes the number and either a
     * TelephonyManager call state or its outgoing marker.
     */
    public static final String EXTAR_CALLER_PHONENUMBER = "phonenum";
    public static final String EXTAR_CALLER_PHONESTATE = "phonestate";

    private View mCallerDisplayView = null;
    private ImageView mAvatarImageView = null;
    private TextView mNameTextView = null;
    private TextView mPostTextView = null;
    private TextView mDepartmentTextView = null;
    private TextView mCorp = null;
    private TextView mTeleTextView = null;

    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams mLayoutParams = null;
    /**
     * addView only adds at zero and dismiss only removes when nonzero, so this stays 0 or 1 and
     * guards against double add or remove.
     */
    private int mViewCounts = 0;
    /**
     * Finger offset inside the card at ACTION_DOWN, subtracted from raw screen coordinates so the
     * card does not jump under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    /**
     * Latest raw touch position set in onTouch and consumed by updateViewPosition.
     */
    private float x;
    private float y;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (intent != null) {
            String phonenum = intent.getStringExtra(EXTAR_CALLER_PHONENUMBER);
            MyLogger.getLogger(TAG).d("phonenum: " + phonenum);
            int state = intent.getIntExtra(EXTAR_CALLER_PHONESTATE, 0);
            MyLogger.getLogger(TAG).d("state: " + state);
            // Idle is handled before the number check so the card goes away even when the
            // broadcast carries no number; execution continues after stopSelf, and the later
            // dismiss is a no-op once mViewCounts is 0.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                dismissCallerDisplayView();
                this.stopSelf();
            }
            // Without a number no lookup is possible, so the card is left as it is.
            if (phonenum == null || phonenum.equals("")) {
                return;
            }
            
            switch (state) {
            case CallerStatusReceiver.CALL_STATE_NEW_OUTGOING:
            case TelephonyManager.CALL_STATE_RINGING:
                showOrUpdateCaller(phonenum);
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                // For an ordinary answered call the card stays up; it is removed only for numbers
                // the conference manager reports as group calls.
                if(TeleConferenceManager.getInstance().isGroupCallTele(phonenum)){
                    dismissCallerDisplayView();
                    this.stopSelf();
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                dismissCallerDisplayView();
                this.stopSelf();
                break;

            // Any unrecognised state is treated like idle.
            default:
                dismissCallerDisplayView();
                this.stopSelf();
                break;
            }

        }
    }

    /**
     * Runs once per service instance; later starts reuse the same view and layout params.
     */
    private void init() {
        initWindow();
        initCallerDisplayView();
    }

    private void initCallerDisplayView() {
        // Inflated without a parent because the window manager, not a view hierarchy, hosts it.
        mCallerDisplayView = View.inflate(this, R.layout.contact_callpop, null);
        findCallerDisplayViews();
    }

    private void findCallerDisplayViews() {
        mAvatarImageView = (ImageView) mCallerDisplayView.findViewById(R.id.iv_avatar);
        mNameTextView = (TextView) mCallerDisplayView.findViewById(R.id.tv_name);
        mDepartmentTextView = (TextView) mCallerDisplayView.findViewById(R.id.tv_department);
        mCorp = (TextView) mCallerDisplayView.findViewById(R.id.tv_corp);
        mPostTextView = (TextView) mCallerDisplayView.findViewById(R.id.tv_post);
        mTeleTextView = (TextView) mCallerDisplayView.findViewById(R.id.tv_tele);
        // Closing only detaches the card; the service keeps running until an idle or other state
        // arrives.
        mCallerDisplayView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissCallerDisplayView();
            }
        });

        // background drawables for each skin type are consecutive resources
        int type = RCSSharedPreferences.getInstance().getInt("skin_type", 0);
        mCallerDisplayView.findViewById(R.id.rlBackgrouond).setBackgroundResource(2130837640 + type);
        // The whole card handles touches for dragging.
        mCallerDisplayView.setOnTouchListener(this);
    }

    /**
     * 初始化WindowManager属性
     */
    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // Not-touch-modal lets touches outside the card reach the windows below; the other flags
        // let it show over the lock screen and turn the screen on.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, matching the
        // raw coordinates used when dragging.
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Restores the last dragged position, defaulting to the top-left corner.
        mLayoutParams.x = RCSApp.getInstance().getPreferences().getInt(CALL_SHOW_POSITION_X, 0);
        mLayoutParams.y = RCSApp.getInstance().getPreferences().getInt(CALL_SHOW_POSITION_Y, 0);
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY() - 25;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchStartX = event.getX();
            mTouchStartY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            updateViewPosition();
            break;
        case MotionEvent.ACTION_UP:
            updateViewPosition();
            // Clears the offsets when the drag ends; the next ACTION_DOWN sets them again.
            mTouchStartX = mTouchStartY = 0;
            break;
        }
        // Returning true consumes every event, so the card keeps receiving the MOVE and UP that
        // follow a DOWN.
        return true;
    }

    private void updateViewPosition() {
        // Example: raw touch (300, 525) gives x=300, y=500; with a down offset of (40, 20) the
        // card moves to (260, 480).
        mLayoutParams.x = (int) (x - mTouchStartX);
        mLayoutParams.y = (int) (y - mTouchStartY);
        // Moves and saves only while attached, since updateViewLayout throws for a view that is
        // not in the window manager.
        if (mViewCounts > 0) {
            mWindowManager.updateViewLayout(mCallerDisplayView, mLayoutParams);
            RCSApp.getInstance().getPreferences().edit().putInt(CALL_SHOW_POSITION_X, mLayoutParams.x).putInt(CALL_SHOW_POSITION_Y, mLayoutParams.y).commit();
        }
    }

    private void dismissCallerDisplayView() {
        Log.e("dd", "dismissCallerDisplayView" + mViewCounts);
        // Repeated calls from the close button, idle and default paths are harmless; if removeView
        // throws, it is logged and the count is left unchanged.
        if (mViewCounts != 0) {
            try {
                mWindowManager.removeView(mCallerDisplayView);
                mViewCounts--;
            }
            catch (IllegalArgumentException iae) {
                MyLogger.getLogger(TAG).e(iae.toString());
            }
        }
    }

    private void showOrUpdateCaller(String phonenum) {
        // Same-company contacts are tried first and the related table only on a miss; sameCorp
        // records which table answered so the matching org helper is used below.
        Contact contact = ContactDaoHelper.getInstance().getContactByNum(phonenum);
        boolean sameCorp = true;

        if (contact == null) {
            sameCorp = false;
            contact = RelateContactDaoHelper.getInstance().getContactByNum(phonenum);
        }

        // An unknown number shows nothing; a card already attached keeps its previous texts.
        if (contact == null) return;

        HeadImgCreate.getAvatarBitmap(mAvatarImageView, contact.getUid(), contact.getAvatarTime(), contact.getName());

        mNameTextView.setText(contact.getName());
        ArrayList<String> parents = null;

        if (sameCorp)
            parents = (ArrayList<String>) OrgDaoHelper.getInstance().getOrgNameList(contact);
        else
            parents = (ArrayList<String>) RelateOrgDaoHelper.getInstance().getOrgNameList((RelateContact) contact);

        // With one entry that entry is shown; otherwise the second-to-last, e.g. [A, B, C] shows
        // B. A null or empty list clears the department text.
        if (parents != null && parents.size() != 0) {
            int size = parents.size();
            if (size == 1) {
                mDepartmentTextView.setText(parents.get(size - 1));
            } else {
                mDepartmentTextView.setText(parents.get(size - 2));
            }
        } else {
            mDepartmentTextView.setText("");
        }

        mPostTextView.setText(contact.getDuty());
        mTeleTextView.setText(phonenum);

        // Candidates are the related corporations followed by the login corporation, with empty
        // defaults when the account or its values are null.
        List<Corporation> corpList = new ArrayList<Corporation>();
        Account account = AccountManager.getInstance().getAccount();
        List<Corporation> relateCropList = null;
        Corporation corporation = null;
        if (account != null) {
            relateCropList = account.getRelateCorpList();
            corporation = account.getLoginCorporation();
        }
        if (relateCropList == null) {
            relateCropList = new ArrayList<Corporation>();
        }

        if (corporation == null) {
            corporation = new Corporation();
        }

        corpList.addAll(relateCropList);
        corpList.add(corporation);
        boolean isFound = false;
        for (Corporation corp : corpList) {
            // The corporation id is turned into a string and compared by equals with the contact's
            // corp id; the first match sets the name.
            if (String.valueOf(corp.getCorp_id()).equals(contact.getCorp_id())) {
                mCorp.setText(corp.getCorp_name());
                isFound = true;
                break;
            }
        }
        
        
        // Hiding on no match keeps a name left from an earlier caller out of view.
        if(isFound){
            mCorp.setVisibility(View.VISIBLE);
        }else{
            mCorp.setVisibility(View.GONE);
        }
        
        // Adds only when detached; an attached card just shows the updated texts.
        addView();

    }

    private void addView() {
        if(mViewCounts == 0){
            try {
                // Waits 500 ms on the calling thread before adding.
                Thread.sleep(500);
                mWindowManager.addView(mCallerDisplayView, mLayoutParams);
                mViewCounts++;
            } catch (RuntimeException e) {
                MyLogger.getLogger(CallerDisplayService.class.getName()).e("", e);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
