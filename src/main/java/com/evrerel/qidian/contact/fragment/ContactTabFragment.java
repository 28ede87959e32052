/*
 * Shows the contacts screen as three tabs: personal (local contacts), organisation (cloud
 * contacts) and business cards. Each tab shows its own child fragment inside one container. A
 * shared action button at the top does something different on each tab: sync related corporations,
 * take a card photo, or open contact backup. setTabSelection records the current tab in currTab,
 * and onClick reads currTab to choose that action. The corporation sync reports back through
 * EventBus as a RelateContactEvent. The camera path is stored in a field so that onActivityResult
 * can pass the saved photo on to the card editor.
 */
package com.evrerel.qidian.contact.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.CardContactEditDetailActivity;
import com.evrerel.qidian.contact.activity.LocalContactBackupActivity;
import com.evrerel.qidian.contact.activity.NetContactFragmentContainer;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.activity.ChangeRelateCorpActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContactTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each child fragment is null until its tab is first selected. After that it is only hidden
     * and shown, never replaced.
     */
    protected CardContactFragment cardFragment;
    protected LocalContactFragment personalFragment;
    public NetContactFragmentContainer containerFragment;
    /**
     * 当前选择的标签位
     */
    protected int currTab;
    /**
     * Tab ids stored in currTab; setTabSelection and onClick compare against these three values.
     */
    public static final int PERSONAL_TAB_ID = 0;
    public static final int ORG_TAB_ID = 1;
    public static final int CARD_TAB_ID = 2;
    /**
     * Child fragment manager, set in onCreateView before the first setTabSelection call, which
     * needs it to be non-null.
     */
    private FragmentManager fragmentManager;
    private ImageView iv_relate_menu;
    private TextView tv_tab_personal;
    private TextView tv_tab_org;
    private TextView tv_tab_card;
    private RelativeLayout ry_tab_relate_menu;
    private RelativeLayout ry_tab_personal;
    private RelativeLayout ry_tab_org;
    private RelativeLayout ry_tab_card;
    /**
     * When true, setTabSelection hides the action button on the personal and card tabs, and also
     * on the organisation tab unless IsTeleConf is true.
     */
    protected boolean IsSelectMemberFragment;

    public boolean isSelectMemberFragment() {
        return IsSelectMemberFragment;
    }

    /**
     * Created on first sync, then dismissed and set to null when the GET_CORP_LIST event arrives,
     * so each sync builds a new dialog.
     */
    private Dialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events keep arriving while the view is
        // torn down; onEventMainThread checks isVisible for that reason.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and returned again when the view is recreated; click
        // listeners are attached only on that first inflate.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tab_contact_work, container, false);
            initView();
            setLinsteners();
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        // Runs on every view creation and looks the views up again from the kept root view.
        initView();
		// Every view creation resets the selection to the organisation tab, whatever currTab was
		// before.
		setTabSelection(ORG_TAB_ID);

        return mRootView;
    }

    /**
     * Adds the local contact fragment only when it does not exist yet, the same check the personal
     * branch of setTabSelection makes.
     */
    private void creatPersonalFragment(FragmentTransaction transation){
        if(personalFragment == null){
            createLocalContactFragment();
            transation.add(R.id.fl_tab_contact_tab_content, personalFragment);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeft.setVisibility(View.GONE);
        tv_tab_personal = (TextView) mRootView.findViewById(R.id.tv_tab_personal);
        tv_tab_org = (TextView) mRootView.findViewById(R.id.tv_tab_org);
        tv_tab_card = (TextView) mRootView.findViewById(R.id.tv_tab_card);
        iv_relate_menu = (ImageView)mRootView.findViewById(R.id.iv_relate_menu);
        ry_tab_personal = (RelativeLayout) mRootView.findViewById(R.id.personal_tab_layout);
        ry_tab_org = (RelativeLayout) mRootView.findViewById(R.id.org_tab_layout);
        ry_tab_card = (RelativeLayout) mRootView.findViewById(R.id.card_tab_layout);
        ry_tab_relate_menu = (RelativeLayout) mRootView.findViewById(R.id.relate_menu_layout);
        // Selector for the action icon: the pressed state uses NewBaseActivity.pressResId, and
        // every other state is transparent.
        StateListDrawable stateListDrawable1 = new StateListDrawable();
        stateListDrawable1.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(NewBaseActivity.pressResId));
        stateListDrawable1.addState(new int[] { -android.R.attr.state_pressed }, getResources().getDrawable(android.R.color.transparent));
        iv_relate_menu.setBackgroundDrawable(stateListDrawable1);

    }

    /**
     * All four tab and menu layouts send their clicks to onClick.
     */
    public void setLinsteners() {
        ry_tab_personal.setOnClickListener(this);
        ry_tab_org.setOnClickListener(this);
        ry_tab_card.setOnClickListener(this);
        ry_tab_relate_menu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.personal_tab_layout:
                setTabSelection(PERSONAL_TAB_ID);
                break;
            case R.id.org_tab_layout:
                setTabSelection(ORG_TAB_ID);
                break;
            case R.id.card_tab_layout:
                setTabSelection(CARD_TAB_ID);
                break;
            // The action button's meaning depends on currTab: organisation starts a
            // related-corporation sync, card opens the camera, personal opens contact backup.
            case R.id.relate_menu_layout:
                if(currTab == ORG_TAB_ID) {
                    List<Corporation> relateCorpList = AccountManager.getInstance().getAccount().getRelateCorpList();
                    // When offline with a cached list that is not empty, a GET_CORP_LIST SUCCESS
                    // event is posted locally. onEventMainThread then handles the cached list as
                    // if a sync had just succeeded, and no network request is made.
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        if (relateCorpList.size() <= 0) {
                            ToastUtil.showToast(getActivity(), "网络未连接");
                            return;
                        }
                        EventBus.getDefault().post(new RelateContactEvent(RelateContactEvent.EventType.GET_CORP_LIST, null,RelateContactEvent.SUCCESS));
                        return;
                    }
                    startRelativeContact();
                }else if(currTab == CARD_TAB_ID){
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), "网络未连接");
                        return;
                    }
                    // The analytics event is recorded even when takePhoto could not open the
                    // camera.
                    takePhotoAndUpload();
                    MobclickAgent.onEvent(getActivity(),"icon_card_scan");
                }else if(currTab == PERSONAL_TAB_ID){
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), "网络未连接");
                        return;
                    }
                    LocalContactBackupActivity.showActivity(getActivity());
                }
                break;
        }
    }
    /**
     * Read only in the organisation branch of setTabSelection, and only when
     * IsSelectMemberFragment is true.
     */
    protected boolean IsTeleConf;

    /**
     * Shows the loading dialog, then asks LoginManager for related corporations. The dialog stays
     * up until a GET_CORP_LIST event reaches onEventMainThread.
     */
    protected void startRelativeContact(){
        if(mLoadingDialog == null){
            mLoadingDialog = DialogFactory.getLoadingDialog(getActivity(), "同步中…");
        }
        mLoadingDialog.show();
        // Logs the current seconds modulo 1000; for example, 5123 seconds is printed as 123.
        Log.e("zll","getCorpsRelated start: "+System.currentTimeMillis()/1000%1000);
        LoginManager.getInstance().getCorpsRelated();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause.
        MobclickAgent.onEvent(getActivity(),"address_person");
        MobclickAgent.onPageStart("ContactTabFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactTabFragment");
    }

    @Override
    public void onEventMainThread(IEventType obj) {
        if (obj instanceof RelateContactEvent) {
            RelateContactEvent relateContactEvent = (RelateContactEvent)obj;
            if(RelateContactEvent.EventType.GET_CORP_LIST == relateContactEvent.getEvent()){
                // The dialog is dismissed even when the fragment is hidden, so a sync never leaves
                // it showing.
                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                // Toasts and navigation happen only while this fragment is visible on screen.
                if(isVisible()){
                    List<Corporation> relateCorpList = AccountManager.getInstance().getAccount().getRelateCorpList();
                    if(relateContactEvent.getEventResult() == RelateContactEvent.SUCCESS){
                        if (relateCorpList == null || relateCorpList.size() == 0) {
                            Toast.makeText(getActivity(),"无关联企业",Toast.LENGTH_SHORT).show();
                        }else{
                            int outOfCompanyTimes = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                            if(outOfCompanyTimes > 1){
                                Toast.makeText(getActivity(), getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                            }else{
                                gotoRelateActivity();
                            }
                        }
                    }else{
                        if (relateCorpList == null || relateCorpList.size() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                        } else {
                            int outOfCompanyTimes = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                            if(outOfCompanyTimes > 1){
                                Toast.makeText(getActivity(), getString(R.string.account_setup_not_in_company), Toast.LENGTH_SHORT).show();
                            }else{
                                gotoRelateActivity();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept as a separate protected method so that subclasses can change where a successful sync
     * leads.
     */
    protected void gotoRelateActivity() {
        ChangeRelateCorpActivity.showActivity(getActivity());
    }

    /**
     * Null checks are needed because each child fragment exists only after its tab has been opened
     * once.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (personalFragment != null) {
            transaction.hide(personalFragment);
        }
        if (containerFragment != null) {
            transaction.hide(containerFragment);
        }
        if (cardFragment != null) {
            transaction.hide(cardFragment);
        }
    }

    /**
     * Resets all three labels to cor0trans at 20dip; setTabSelection then highlights one label in
     * cor0 at 21dip.
     */
    private void clearSelection() {
        tv_tab_personal.setTextColor(getResources().getColor(R.color.cor0trans));
        tv_tab_org.setTextColor(getResources().getColor(R.color.cor0trans));
        tv_tab_card.setTextColor(getResources().getColor(R.color.cor0trans));
        tv_tab_personal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv_tab_org.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tv_tab_card.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    }

    /**
     * Steps: record currTab, reset the labels, hide every child, close the drawer, then add or
     * show the chosen child in the same transaction. Because hide and show share one transaction,
     * the chosen fragment ends up shown. An unknown index leaves every child hidden and every
     * label reset.
     */
    protected void setTabSelection(int index) {
        currTab = index;
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // Acts directly on the container fragment, not through the transaction, so the drawer
        // closes before the commit.
        processDrawer(index);
        switch (index) {
            case PERSONAL_TAB_ID:
                if (IsSelectMemberFragment) {
                    ry_tab_relate_menu.setVisibility(View.INVISIBLE);
                }else{
                    ry_tab_relate_menu.setVisibility(View.VISIBLE);
                    iv_relate_menu.setImageResource(R.drawable.icon_backups_contact);
                }
                tv_tab_personal.setTextColor(getResources().getColor(R.color.cor0));
                tv_tab_personal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                // On first selection the fragment is added, which makes it visible; the earlier
                // hide call skipped it because it was still null.
                if (personalFragment == null) {
                    createLocalContactFragment();
                    transaction.add(R.id.fl_tab_contact_tab_content, personalFragment);
                } else {
                    transaction.show(personalFragment);
                }
                break;
            case ORG_TAB_ID:
                if (IsSelectMemberFragment) {
                    if (IsTeleConf) {
                        ry_tab_relate_menu.setVisibility(View.VISIBLE);
                        iv_relate_menu.setImageResource(R.drawable.contact_relate);
                    } else {
                        ry_tab_relate_menu.setVisibility(View.INVISIBLE);
                    }
                }else{
                    ry_tab_relate_menu.setVisibility(View.VISIBLE);
                    iv_relate_menu.setImageResource(R.drawable.contact_relate);
                }
                tv_tab_org.setTextColor(getResources().getColor(R.color.cor0));
                tv_tab_org.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                if (containerFragment == null) {
                    createNetContactFragment();
                    transaction.add(R.id.fl_tab_contact_tab_content, containerFragment);
                } else {
                    transaction.show(containerFragment);
                }
                break;
            case CARD_TAB_ID:
                if (IsSelectMemberFragment) {
                    ry_tab_relate_menu.setVisibility(View.INVISIBLE);
                }else{
                    ry_tab_relate_menu.setVisibility(View.VISIBLE);
                    iv_relate_menu.setImageResource(R.drawable.contact_scan);
                }
                tv_tab_card.setTextColor(getResources().getColor(R.color.cor0));
                tv_tab_card.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                if (cardFragment == null) {
                    createCardContactFragment();
                    transaction.add(R.id.fl_tab_contact_tab_content, cardFragment);
                } else {
                    transaction.show(cardFragment);
                }
                break;
            default:
                break;
        }

        // Allows the commit after the activity has saved its state without an
        // IllegalStateException, at the cost that the change may be lost if the activity is
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 创建本地通讯录
     */
    protected void createLocalContactFragment() {
        personalFragment = new LocalContactFragment();
    }

    /**
     * 创建名片
     */
    protected void createCardContactFragment() {
        cardFragment = new CardContactFragment();
    }

    /**
     * 创建云通讯录
     */
    protected void createNetContactFragment() {
        containerFragment = new NetContactFragmentContainer();
    }

    /**
     * Runs only when leaving the organisation tab while its container is visible and has a drawer.
     * It closes the left drawer, clears isDrawerOpend and calls showFragment(false). Selecting the
     * organisation tab again leaves the drawer as it was.
     */
    private void processDrawer(int index) {
        if (containerFragment != null && containerFragment.isVisible() && containerFragment.mDrawer_layout != null && index != ORG_TAB_ID) {
            containerFragment.mDrawer_layout.closeDrawer(Gravity.LEFT);//关闭侧滑
            containerFragment.isDrawerOpend = false;
            containerFragment.showFragment(false);
        }
    }

    /**
     * createPhotoPath must run first because it sets APP_DATA_PATH; without it the built path
     * would begin with the text "null", since StringBuilder appends a null String that way.
     */
    void takePhotoAndUpload() {
        createPhotoPath();
        takePhoto();
    }

    private void takePhoto() {
        // Stored in a field so onActivityResult can read it after the camera returns. It is null
        // when the directory could not be created, and then only a toast is shown.
        mCameraImageFile = createCameraTakePicFile();
        if (TextUtils.isEmpty(mCameraImageFile)) {
            Toast.makeText(getActivity(), "打开相机失败", Toast.LENGTH_LONG).show();
        } else {
            //系统常量， 启动相机的关键
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //指定存储路径， 这样就可以保存原图了
            Uri uri = Uri.fromFile(new File(mCameraImageFile));
            // With EXTRA_OUTPUT the camera writes the full-size image to this file, so
            // onActivityResult uses the stored path rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
        }
    }

    private String mCameraImageFile =null;
    //相机拍照
    private final int REQUEST_CODE_OPEN_CAMERA = 1;
    /**
     * Set again on every capture by createPhotoPath from the current storage state.
     */
    public String APP_DATA_PATH;
    private String createCameraTakePicFile() {
        StringBuilder stringBuilder = new StringBuilder();
        // Builds a path such as <storage>/com.evrerel.qidian/camera/picture/IMG_yyyyMMdd_HHmmss.jpg.
        // Two shots within the same second get the same name.
        stringBuilder.append(APP_DATA_PATH).append(CAMERA_PIC_PATH);
        File file = new File(stringBuilder.toString());
        // The file name is added only when the directory exists or can be created; otherwise the
        // method returns null.
        if (file.exists() || file.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            stringBuilder.append("IMG_").append(timeStamp).append(".jpg");
            return stringBuilder.toString();
        }
        return null;
    }
    /**
     * Appended to the storage root; for example, /storage/emulated/0 becomes
     * /storage/emulated/0/com.evrerel.qidian/camera/picture/.
     */
    public final String APP_PACKAGE_PATH = "/com.evrerel.qidian";
    public final String CAMERA_PIC_PATH = "/camera/picture/";


    private void createPhotoPath() {
        // Creates the picture directory ahead of time; createCameraTakePicFile checks it again
        // before naming the file.
        APP_DATA_PATH = getDataDir(getActivity().getBaseContext()) +APP_PACKAGE_PATH;
        File cameraPicPath = new File(APP_DATA_PATH + CAMERA_PIC_PATH);
        if (!cameraPicPath.exists()) {
            cameraPicPath.mkdirs();
        }
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the app's private files
     * directory.
     */
    private String getDataDir(Context context) {
        String path;
        String stage = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(stage)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * Only the camera request is handled here; every other request code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照结果
            case REQUEST_CODE_OPEN_CAMERA:
                // A cancelled capture does nothing. A successful one opens the card editor with
                // the saved path, marked as FROM_TAKE_PHOTO.
                if (resultCode == NewBaseActivity.RESULT_OK) {
                    if (!TextUtils.isEmpty(mCameraImageFile)) {
                        CardContactEditDetailActivity.showActivity(getActivity(),mCameraImageFile,CardContactEditDetailActivity.FROM_TAKE_PHOTO);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

}
