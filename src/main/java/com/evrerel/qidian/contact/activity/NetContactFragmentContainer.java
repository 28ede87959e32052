/*
 * Shows an organization tree in a left drawer and a contact list fragment on the right, and builds
 * the tree rows from stored organizations, contacts and contact-organization links. On create it
 * either reuses lists cached in static RCSApp fields or runs a quick limited preload on a pool
 * thread followed by a full load. Each background step ends by posting to the main-thread handler,
 * which rebuilds the tree adapter and picks the organization to show. Contact push events drive
 * the same two-step reload, guarded by the shared reloadContact and dbReady flags. Node clicks,
 * drawer movement and search input all reach the child fragment through showFragment or its load
 * methods.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.contact.ChangeOrgEvent;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.app.event.contact.ContactPushEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.adapter.base.SimpleTreeListViewAdapter;
import com.evrerel.qidian.contact.bean.FileBean;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.contact.utils.Node;
import com.evrerel.qidian.contact.utils.TreeHelper;
import com.evrerel.qidian.contact.utils.adapter.TreeListViewAdapter;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.fragment.SelectNetContactFragmentContainerForMessage;
import com.evrerel.qidian.teleconference.fragment.SelectNetContactContainerFragment;
import com.evrerel.qidian.teleconference.fragment.SelectNetContactFragment;
import com.evrerel.qidian.workmoments.RCSSharedPreferences;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 企信通---企业组织架构
 */
public class NetContactFragmentContainer extends BaseFragment {

    private static final String TAG = "fragmentContainer";
    /**
     * Passed as the limit to the DAO reads in the quick preload, getRootDecentTreeEx(int). The
     * full load, getRootDecentTreeEx(), reads without a limit.
     */
    private static final int QB_LIMIT = 10;

    /**
     * Argument keys. The two flags are stored as int 1 or 0, and init reads them back with getInt,
     * so an absent key reads as 0 and means false.
     */
    public static final String SELECT_OR_DETAIL = "select_or_detail";
    public static final String SHORT_OR_LONG = "short_or_long";
    public static final String SELECT_PHONE_LIST = "select_phone_list";

    /**
     * Maps a contact uid to the org id of each of its ContactOrg rows, e.g. rows (u1,10) and
     * (u1,20) give u1 → [10, 20]. Both load paths rebuild it. Rows with an empty uid are skipped,
     * and a repeated row adds the same org id again.
     */
    private ConcurrentHashMap<String, List<String>> mContactUidOrgIdMap;
    private List<Contact> mContactList;
    private List<Organization> mOrgList;
    private List<ContactOrg> mContactOrgList;
    /**
     * Groups contacts by their exact orgId_arr string: each key maps to the positions in
     * mContactList of the contacts holding that string. Positions only make sense against the list
     * they were built from, so this map must be rebuilt, or in the full load swapped, together
     * with mContactList.
     */
    private HashMap<String, List<Integer>> mOrgArrIndexListMap;

    /**
     * Shown on create and on a push that asks for it. It is dismissed by the bundle and reload
     * messages, by the cached-data path, by failure events and in onDestroy.
     */
    private Dialog loadingDialog;
    private Dialog mGuideDialog;
    private ListView mTree;
    private TreeListViewAdapter mAdapter;
    private ImageView mSearchCancel;
    private EditText mSearchEt;
    private ImageView mMenu_layout_pop;
    private RelativeLayout mMenu_layout_left;
    /**
     * Pixel x of the drawer's right edge. setMenuRight sets it on open and close, onDrawerSlide
     * sets it to drawer width times slide offset, setMyArgments hands it to the child as
     * "fragment_right", and DrawerTouchListener compares touch x against it.
     */
    private int mMenu_layout_right_positionX;
    public DrawerLayout mDrawer_layout;
    /**
     * Org whose contacts the right fragment shows. It stays empty until a load step or a tree
     * click sets it, and showFragment treats an empty value as the root.
     */
    protected String mCurrentOrgId = "";
    private String mCurrentCorpId = "";
    // 顶层组织
    private Organization root;
    // 判断是否为顶层组织
    private boolean mIsRootOrg;
    // 抽屉是否打开
    public boolean isDrawerOpend = false;

    /**
     * Rows for the tree adapter, one FileBean per org: the first argument is the org id, the
     * second the parent id, and the label is "name,count". The full load replaces this list as a
     * whole, while the quick preload clears and refills it in place.
     */
    private List<FileBean> mDatas = new ArrayList<FileBean>();
    /**
     * Created once, on the first showFragment, through createNetOrgFragment. The public
     * pass-through methods below do nothing, or return null or false, while it is still null.
     */
    public NetContactFragment netOrgFragment;
    /**
     * Set by init from the arguments. It chooses the visibility rules used when counting contacts,
     * turns off push-event handling, and keeps the full load from writing into the shared RCSApp
     * lists.
     */
    private boolean forSelect = false;
    private boolean selectShortnum = false;
    /**
     * Phone numbers handed to the child fragment in select mode. init swaps a missing list for an
     * empty one when arguments exist.
     */
    private ArrayList<String> selectedPhoneList;


    /**
     * Codes for the main-thread handler. MSG_BUNDLE and MSG_RELOAD are sent after a quick preload,
     * MSG_REAL_BUNDLE and MSG_REAL_RELOAD after a full load. The ORGANIZE and REORGANIZE codes
     * start those loads on a pool thread; the non-REAL pair leads on to the REAL pair.
     */
    private static final int MSG_BUNDLE = 10;
    private static final int MSG_RELOAD = 11;
    private static final int MSG_REORGANIZE = 12;
    private static final int MSG_ORGANIZE = 13;
    private static final int MSG_REAL_ORGANIZE = 14;
    private static final int MSG_REAL_REORGANIZE = 15;
    private static final int MSG_REAL_BUNDLE = 16;
    private static final int MSG_REAL_RELOAD = 17;

    /**
     * One-shot timer. Each time data is first shown it is recreated and asked to post code 2 to
     * handlers after 200 ms.
     */
    private Timer timer;
    /**
     * Receives code 2 from timer tasks, which run on the Timer's own thread, so the drawer is
     * opened from the thread that created this handler. It opens the drawer only in select mode
     * and only when the drawer is closed.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (mDrawer_layout != null && !mDrawer_layout.isDrawerOpen(Gravity.LEFT) && forSelect) {
                        mDrawer_layout.openDrawer(Gravity.LEFT);
                        // Stops the Timer thread once the drawer has been opened. When the drawer
                        // is not opened here, the timer is left as is; its single task has already
                        // run.
                        timer.cancel();
                    }
                    break;
            }
        }
    };
    
    /**
     * Returns null when there is no login corporation or its id is 0. Otherwise the DAO read
     * happens only while the field is null, so later calls return the same cached list until a
     * setter or a load replaces it.
     */
    public synchronized List<Organization> getmOrgList() {
    	Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
        if(corp==null||corp.getCorp_id()==0){
        	return null;
        }
        if(mOrgList==null){
        	mOrgList=OrgDaoHelper.getInstance().getAllData();
        }
    	return mOrgList;
    }

    public void setmOrgList(List<Organization> mOrgList) {
        this.mOrgList = mOrgList;
    }

    /**
     * Works like getmOrgList, but a null account also leads to the null return instead of a
     * dereference.
     */
    public synchronized List<Contact> getmContactList() {
    	Account account = AccountManager.getInstance().getAccount();
    	Corporation corp=null;
    	if(null==account){
    	}else{
    		corp = account.getLoginCorporation();
    	}
        if(corp==null||corp.getCorp_id()==0){
        	return null;
        }
        if(mContactList==null){
        	mContactList=ContactDaoHelper.getInstance().getAllData();
        }
        return mContactList;
    }

    public void setmContactList(List<Contact> mContactList) {
        this.mContactList = mContactList;
    }

    /**
     * Returns null without a usable login corporation. Otherwise the full ContactOrg table is read
     * once and kept until replaced.
     */
    public synchronized List<ContactOrg> getmContactOrgList() {
    	Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
        if(corp==null||corp.getCorp_id()==0){
        	return null;
        }
        if(mContactOrgList==null){
        	mContactOrgList=ContactOrgDaoHelper.getInstance().getAllData();
        }
        return mContactOrgList;
    }

    public void setmContactOrgList(List<ContactOrg> mContactOrgList) {
        this.mContactOrgList = mContactOrgList;
    }

    /**
     * Synchronized on this fragment, the same lock the load methods hold while they assign the
     * map.
     */
    public synchronized ConcurrentHashMap<String, List<String>> getmContactUidOrgIdMap() {
        return mContactUidOrgIdMap;
    }

    public synchronized void setmContactUidOrgIdMap(ConcurrentHashMap<String, List<String>> mContactUidOrgIdMap) {
        this.mContactUidOrgIdMap = mContactUidOrgIdMap;
    }

    /**
     * Gives false until the child fragment exists.
     */
    public boolean isSearchMode() {
        return netOrgFragment != null ? netOrgFragment.isSearchMode() : false;
    }

    public static NetContactFragmentContainer newInstance() {
        return new NetContactFragmentContainer();
    }

    /**
     * Does not store SHORT_OR_LONG, so init reads 0 and the child works with long numbers.
     */
    public static NetContactFragmentContainer newInstance(boolean forSelect, ArrayList<String> selectPhoneList) {
        NetContactFragmentContainer fragment = new NetContactFragmentContainer();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_OR_DETAIL, forSelect ? 1 : 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectPhoneList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores both flags as 1 or 0 next to the phone list. init turns them back into booleans
     * before createNetOrgFragment uses them.
     */
    public static NetContactFragmentContainer newInstance(boolean forSelect, boolean selectShortnum,
                                                          ArrayList<String> selectPhoneList) {
        NetContactFragmentContainer fragment = new NetContactFragmentContainer();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_OR_DETAIL, forSelect ? 1 : 0);
        bundle.putInt(SHORT_OR_LONG, selectShortnum ? 1 : 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectPhoneList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so onEventMainThread receives events from creation
        // to destruction, including while the view is gone.
        EventBus.getDefault().register(this);
    }

    /**
     * Preference key recording that the refresh guide has been handled.
     */
    private static final String CONTACT_REFRESH_CODE = "CONTACT_REFRESH_CODE";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        MyLogger.getLogger(TAG).i("onCreateView");
        // The root view is reused across view recreation, and every listener and the loading logic
        // below are set up again on each call.
        if (mRootView == null) {
            // 推荐用法，保存mRootView实例，多次进出Fragment的时候，不反复去infalte layout
            mRootView = inflater.inflate(R.layout.fragment_tab_contact_container, container, false);
        }
        initView();
        // The arrow icon opens the left drawer when it is closed.
        mMenu_layout_pop = (ImageView) mRootView.findViewById(R.id.iv_drawer_menu_pop);
        mMenu_layout_pop.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
        mMenu_layout_pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDrawer_layout != null && !mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer_layout.openDrawer(Gravity.LEFT);
                }
            }
        });
        mDrawer_layout = (DrawerLayout) mRootView.findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the right-hand list undimmed while the drawer is open.
        // Touches to the right of the drawer are routed by DrawerTouchListener.
        mDrawer_layout.setScrimColor(Color.TRANSPARENT);
        mDrawer_layout.setDrawerListener(new DrawerListener());
        mDrawer_layout.setOnTouchListener(new DrawerTouchListener());
        mMenu_layout_left = (RelativeLayout) mRootView.findViewById(R.id.menu_layout_left);


        mSearchEt = (EditText) mRootView.findViewById(R.id.contact_search);
        mSearchCancel = (ImageView) mRootView.findViewById(R.id.iv_search_cancel);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel icon shows only while there is text. Every edit passes the whole
                // current text to the child, so filtering follows each keystroke.
                if (s.length() > 0) {
                    mSearchCancel.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancel.setVisibility(View.GONE);
                }
                refreshFragment(s.toString(), false);
            }
        });

        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // The listener instead takes focus and, on finger up, toggles the soft keyboard unless the
        // window's soft-input mode is STATE_VISIBLE.
        mSearchEt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View V, MotionEvent event) {
                mSearchEt.requestFocus();
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                if (event.getAction() == MotionEvent.ACTION_UP && params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });

        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed, so it never reaches the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else if (mSearchEt.getText().toString().equals("") && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL) {
                    refreshFragment(null, true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") first fires afterTextChanged with an empty key and isDel false; the
                // explicit call then repeats the reload with a null key and isDel true.
                mSearchEt.setText("");
                refreshFragment(null, true);
            }
        });

        mTree = (ListView) mMenu_layout_left.findViewById(R.id.menu_listview_l);
        // Handled before data loading starts, so the guide dialog, when shown, appears over the
        // loading dialog.
        checkContactRefreshGuide();
        // Avoids stacking a second dialog when one is still showing from a previous call.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.getLoadingDialog(getActivity(), "正在加载中…");
            loadingDialog.show();
        }
        // Must run before the copy below, because forSelect decides whether the cached tree rows
        // are used as they are or recounted.
        init();
        // Copies the shared lists under this instance's lock, which the load methods also hold
        // while writing their fields.
        synchronized (this) {
            mContactList = RCSApp.mContactLists;
            mOrgList = RCSApp.mOrgLists;
            mDatas = RCSApp.mDatass;
            root = RCSApp.root;
            mContactUidOrgIdMap = RCSApp.mContactUidOrgIdMap;
            mContactOrgList = RCSApp.mContactOrgList;
        }

        // The cached path needs five of the shared values; mContactOrgList is copied but not
        // checked. If any of the five is missing, the code falls through to the two-step load.
        if (mContactList != null && mOrgList != null && mDatas != null && root != null && mContactUidOrgIdMap != null) {

            MyLogger.getLogger().e("zll container:oncreateview data exists!!!!!!!!");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            List<FileBean> datas = new ArrayList<FileBean>();
            // Select mode does not reuse the cached counts. It groups contacts by orgId_arr into a
            // local index map and recounts every org with the select visibility rules into a
            // separate datas list, leaving the shared rows unchanged.
            if (forSelect) {
                int contactSize = mContactList.size();
                HashMap<String, List<Integer>> orgArrIndexListMap = new HashMap<String, List<Integer>>();
                for (int i = 0; i < contactSize; i++) {
                    String orgarr = mContactList.get(i).getOrgId_arr();
                    if (orgArrIndexListMap.containsKey(orgarr)) {
                        orgArrIndexListMap.get(orgarr).add(i);
                    } else {
                        List<Integer> indexList = new ArrayList<Integer>();
                        indexList.add(i);
                        orgArrIndexListMap.put(orgarr, indexList);
                    }
                }
                contactNumForselectOrIncrease(mContactList, root, mOrgList, orgArrIndexListMap, datas);
            }


            try {
                if (forSelect) {
                    mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                            datas, 0);
                } else {
                    mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                            mDatas, 0);
                }

                mAdapter.setOnTreeNodeClickListener(mListener);
                ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(0);
                mTree.setAdapter(mAdapter);
            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cached path opens on the root org. Unlike the full-load path, it does not move
            // to the user's own department.
            mCurrentOrgId = root.getOrg_id();
            mCurrentCorpId = root.getCorp_id();
            showFragment(false);
            // After 200 ms, handlers opens the drawer automatically in select mode.
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 2;
                    handlers.sendMessage(message);
                }
            }, 200);

            // The cached path runs no load, so it clears the busy flag that a full load raises.
            RCSApp.dbReady.set(0);

        } else {
            // No cache: a quick limited preload runs on a pool thread. It posts MSG_BUNDLE
            // carrying savedInstanceState, and MSG_BUNDLE then starts the full load.
            mDatas = new ArrayList<>();
            ThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    getRootDecentTreeEx(QB_LIMIT);
                    Message msg = Message.obtain(handler, MSG_BUNDLE);
                    msg.obj = savedInstanceState;
                    handler.sendMessage(msg);

                }
            });

        }


        return mRootView;
    }

    /**
     * Reads the arguments. Without arguments both flags are false and selectedPhoneList keeps its
     * current value; that list is only used when forSelect is true, which needs arguments.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {

            int value = bundle.getInt(SELECT_OR_DETAIL);
            if (value == 1) {
                forSelect = true;
            } else {
                forSelect = false;
            }
            int shortnum = bundle.getInt(SHORT_OR_LONG);
            if (shortnum == 1) {
                selectShortnum = true;
            } else {
                selectShortnum = false;
            }
            selectedPhoneList = bundle.getStringArrayList(SELECT_PHONE_LIST);
            if (selectedPhoneList == null) {
                selectedPhoneList = new ArrayList<>();
            }
        } else {
            forSelect = false;
            selectShortnum = false;
        }

    }

    /**
     * The guide runs only while the preference flag is unset. The condition compares two fixed
     * literals; as written they differ, so the else branch runs and only records the flag.
     */
    private void checkContactRefreshGuide() {
        boolean hasShowed = RCSSharedPreferences.getBoolean(CONTACT_REFRESH_CODE, false);
        if (!hasShowed) {
            if ("1.3.0".equals("1.1.3")) {
                initContactRefreshGuide();
            } else {
                RCSSharedPreferences.putBoolean(CONTACT_REFRESH_CODE, true);
            }
        }
    }

    /**
     * The dialog is built once and reused. Its height is the display height minus the top of the
     * visible frame, e.g. 1920 − 72 = 1848 px, and its width is the full display width.
     */
    private void initContactRefreshGuide() {
        if (mGuideDialog == null) {
            mGuideDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_contact_refresh_guide, null);
            view.setOnClickListener(guideListener);
            WindowManager.LayoutParams lay = mGuideDialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Rect rect = new Rect();
            View decorView = mGuideDialog.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            lay.height = dm.heightPixels - rect.top;
            lay.width = dm.widthPixels;
            mGuideDialog.setContentView(view);
        }
        mGuideDialog.show();
    }

    /**
     * Tapping the guide closes it and records the flag, so it is not offered again.
     */
    View.OnClickListener guideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGuideDialog != null && mGuideDialog.isShowing()) {
                mGuideDialog.dismiss();
                RCSSharedPreferences.putBoolean(CONTACT_REFRESH_CODE, true);
            }
        }
    };

    @Override
    public void onEventMainThread(IEventType iEventType) {
        super.onEventMainThread(iEventType);
        // Selection screens ignore both events; only the browsing instance reloads and refreshes
        // the shared cache.
        if (!forSelect) {
            if (iEventType instanceof ContactPushEvent) {
                ContactPushEvent contactPushEvent = (ContactPushEvent) iEventType;
                // compareAndSet lets exactly one push claim the reload. A push that arrives while
                // the flag is already true returns here without starting a second load.
                if (!RCSApp.reloadContact.compareAndSet(false, true)) {
                    return;
                }
                // reloadContact has already been claimed above, so it is released before returning
                // here when no load starts.
                if (!AccountManager.getInstance().getAccount().getFullLoadCode()) {
                    RCSApp.reloadContact.set(false);
                    return;
                }
                Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
                // The account's full-load code for the login corporation is cleared before the
                // load starts.
                AccountManager.getInstance().getAccount().setFullLoadCode(String.valueOf(corp.getCorp_id()), false);

                boolean showLoading = contactPushEvent.isShowLoading();
                // Loading is shown only when the push asks for it. The dialog is dismissed by
                // MSG_RELOAD or by the failure branches.
                if (showLoading) {
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = DialogFactory.getLoadingDialog(getActivity(), "正在更新…");
                        loadingDialog.show();
                    }
                }


                // The event picks ContactMgr.fullLoad or firstLoad. Either way, completion arrives
                // later as a ContactFirstLoadEvent.
                boolean isFullLoad = contactPushEvent.isReload();
                if (isFullLoad) {
                    Log.e("zll", "##############  push fullload  " + contactPushEvent.getMsgid() + " ##############");
                    ContactMgr.getInstance().fullLoad();
                } else {
                    Log.e("zll", "##############  push firstload  " + contactPushEvent.getMsgid() + " ##############");
                    ContactMgr.getInstance().firstLoad();
                }
            } else if (iEventType instanceof ContactFirstLoadEvent) {
                final ContactFirstLoadEvent contactFirstLoadEvent = (ContactFirstLoadEvent) iEventType;
                // Both success branches send MSG_REORGANIZE whatever the reloadContact value is;
                // only the log line differs.
                if (contactFirstLoadEvent.getType() == ContactFirstLoadEvent.LOAD_SUCCESS && RCSApp.reloadContact.get()) {
                    Log.e("zll", "###############  reorganizing  #################");
                    handler.sendEmptyMessage(MSG_REORGANIZE);
                } else if (contactFirstLoadEvent.getType() == ContactFirstLoadEvent.LOAD_SUCCESS && !RCSApp.reloadContact.get()) {
                    Log.e("zll", "###############  reload has been reset  #################");
                    handler.sendEmptyMessage(MSG_REORGANIZE);

                } else if (contactFirstLoadEvent.getType() == ContactFirstLoadEvent.LOAD_FAIL && RCSApp.reloadContact.get()) {
                    Log.e("zll", "全量更新 OOM异常");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    RCSApp.reloadContact.set(false);
                    RCSApp.dbReady.set(0);

                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    RCSApp.reloadContact.set(false);
                    RCSApp.dbReady.set(0);
                }

            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return this.mDrawer_layout;
    }

    /**
     * Hands the child the drawer edge, the current org and corp ids, and whether the current org
     * counts as the root. These keys are the child's whole view of the container's state.
     */
    private void setMyArgments(NetContactFragment fragment) {
        Bundle args = new Bundle();
        args.putInt("fragment_right", mMenu_layout_right_positionX);
        args.putString("org_id", mCurrentOrgId);
        args.putString("corp_id", mCurrentCorpId);
        args.putBoolean("is_root", mIsRootOrg);
        fragment.setMyArguments(args);
    }

    /**
     * 强制刷新列表
     *
     * @param fragment
     */
    private void refreshList(NetContactFragment fragment) {
        fragment.loadContact();
    }

    /**
     * 强制刷新列表
     *
     * @param key
     */
    public void refreshFragment(String key, boolean isDel) {
        if (netOrgFragment != null) {
            netOrgFragment.loadContactWithkey(key, isDel);
        }
    }

    // 设置右侧联系人fragment
    public void showFragment(boolean needRefreshList) {
        // The child fragment is created and added once, with commitAllowingStateLoss, so adding it
        // after state was saved does not throw. Later calls only push new arguments and call
        // changePos. A load step that ends after the screen is left has no child manager to use.
        if (!isAdded()) {
            return;
        }
        // Set only on the call that creates the child; that call adds it through a transaction,
        // while later calls use changePos.
        boolean isCreate = false;

        if (netOrgFragment == null) {
            createNetOrgFragment();
            isCreate = true;
        }
        // The current org counts as root when there is no root, when no org is chosen yet, or when
        // it equals the root's id; any other id is a sub-organization.
        if (root == null) {
            mIsRootOrg = true;
        } else {
            if (!TextUtils.isEmpty(mCurrentOrgId) && mCurrentOrgId.equals(root.getOrg_id())) {
                mIsRootOrg = true;
            } else if (TextUtils.isEmpty(mCurrentOrgId)) {
                mIsRootOrg = true;
            } else {
                mIsRootOrg = false;
            }
        }
        // Arguments are pushed before refreshList, so the child's loadContact reads the new org.
        setMyArgments(netOrgFragment);
        if (needRefreshList) {
            refreshList(netOrgFragment);
        }
        if (isCreate) {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_layout, netOrgFragment).commitAllowingStateLoss();
        } else {
            netOrgFragment.changePos();
        }
    }

    /**
     * Protected so subclasses can supply their own child. In select mode, selectShortnum chooses
     * between the two select factories; the long-number factory leaves the short flag out.
     */
    protected void createNetOrgFragment() {
        if (!forSelect) {
            netOrgFragment = NetContactFragment.newInstance();
        } else {
            if (!selectShortnum) {
                netOrgFragment = NetContactFragment.newInstance(forSelect, selectedPhoneList);
            } else {
                netOrgFragment = NetContactFragment.newInstance(forSelect, selectShortnum, selectedPhoneList);
            }
        }
    }

    /**
     * Returns null before the child exists; the map comes straight from the child.
     */
    public HashMap<String, Contact> getSelectedContacts() {
        return netOrgFragment != null ? netOrgFragment.getSelectedContacts() : null;
    }

    public void selectAllContactsLong() {
        if (netOrgFragment != null) {
            netOrgFragment.selectAllContactsLong();
        }
    }

    public void selectAllContactsShort() {
        if (netOrgFragment != null) {
            netOrgFragment.selectAllContactsShort();
        }
    }

    public void unselectAllContacts() {
        if (netOrgFragment != null) {
            netOrgFragment.unselectAllContacts();
        }
    }

    /**
     * Stores the drawer's right edge on screen: its left x plus its width, e.g. x 0 and width 600
     * give 600.
     */
    private void setMenuRight(View view) {
        // 获取控件在屏幕内的位置
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int i = location[1];
        // mMenu_layout_right_positionX就是右侧部分的偏移量，即菜单的宽度
        mMenu_layout_right_positionX = view.getWidth() + x;
        MyLogger.getLogger(TAG).i("mMenu_layout_right_positionX: " + mMenu_layout_right_positionX);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟数据统计上报
        MobclickAgent.onEvent(getActivity(), "address_company");
        MobclickAgent.onPageStart("ContactIndexFragmentContainer");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟数据统计上报
        MobclickAgent.onPageEnd("ContactIndexFragmentContainer");
    }

    // 初始化树状数据
    private void getRootDecentTree() {
        Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
        root = OrgDaoHelper.getInstance().getRootOrg(corp.getCorp_id());
        if (root != null && !TextUtils.isEmpty(root.getCorp_id()) && !TextUtils.isEmpty(root.getOrg_id()) && !TextUtils.isEmpty(root.getParent_id())) {
            long count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(root.getOrg_id(), root.getCorp_id());
            // The root row is labelled "全部" with its contact count after a comma.
            mDatas.add(new FileBean(root.getOrg_id(), root.getParent_id(), "全部," + count));
            List<Organization> listA = OrgDaoHelper.getInstance().getDescdents(root);
            if (listA != null && listA.size() != 0) {
                for (Organization a : listA) {
                    if (a != null && !TextUtils.isEmpty(a.getCorp_id()) && !TextUtils.isEmpty(a.getOrg_id()) && !TextUtils.isEmpty(a.getParent_id())) {
                        count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(a.getOrg_id(), a.getCorp_id());
                        // First-level orgs take the root's own parent id rather than the root id,
                        // so they sit beside the "全部" row at the top of the tree, not under it.
                        // Deeper levels point to their real parent.
                        mDatas.add(new FileBean(a.getOrg_id(), root.getParent_id(), a.getName() + "," + count));
                        List<Organization> listB = OrgDaoHelper.getInstance().getDescdents(a);
                        if (listB != null && listB.size() != 0) {
                            for (Organization b : listB) {
                                if (b != null && !TextUtils.isEmpty(b.getCorp_id()) && !TextUtils.isEmpty(b.getOrg_id()) && !TextUtils.isEmpty(b.getParent_id())) {
                                    count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(b.getOrg_id(), b.getCorp_id());
                                    mDatas.add(new FileBean(b.getOrg_id(), a.getOrg_id(), b.getName() + "," + count));
                                    List<Organization> listC = OrgDaoHelper.getInstance().getDescdents(b);
                                    if (listC != null && listC.size() != 0) {
                                        for (Organization c : listC) {
                                            if (c != null && !TextUtils.isEmpty(c.getCorp_id()) && !TextUtils.isEmpty(c.getOrg_id()) && !TextUtils.isEmpty(c.getParent_id())) {
                                                count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(c.getOrg_id(), c.getCorp_id());
                                                mDatas.add(new FileBean(c.getOrg_id(), b.getOrg_id(), c.getName() + "," + count));
                                                List<Organization> listD = OrgDaoHelper.getInstance().getDescdents(c);
                                                if (listD != null && listD.size() != 0) {
                                                    for (Organization d : listD) {
                                                        if (d != null && !TextUtils.isEmpty(d.getCorp_id()) && !TextUtils.isEmpty(d.getOrg_id()) && !TextUtils.isEmpty(d.getParent_id())) {
                                                            count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(d.getOrg_id(), d.getCorp_id());
                                                            mDatas.add(new FileBean(d.getOrg_id(), c.getOrg_id(), d.getName() + "," + count));
                                                            List<Organization> listE = OrgDaoHelper.getInstance().getDescdents(d);
                                                            if (listE != null && listE.size() != 0) {
                                                                for (Organization e : listE) {
                                                                    if (e != null && !TextUtils.isEmpty(e.getCorp_id()) && !TextUtils.isEmpty(e.getOrg_id()) && !TextUtils.isEmpty(e.getParent_id())) {
                                                                        count = ContactDaoHelper.getInstance().getNumOfContactsByCorpIdAndOrgId(e.getOrg_id(), e.getCorp_id());
                                                                        mDatas.add(new FileBean(e.getOrg_id(), d.getOrg_id(), e.getName() + "," + count));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }


    }


    /**
     * Quick preload on a pool thread. It reads all orgs but only the limited contacts and links,
     * builds both lookup maps, and fills mDatas with uncounted rows. It holds this instance's lock
     * for the whole run, so it cannot overlap the full load's lock block.
     */
    private synchronized void getRootDecentTreeEx(int limit) {
        Log.e("zll", "contact preload start: " + System.currentTimeMillis());
        MyLogger.getLogger().d("contact preload start: " + System.currentTimeMillis());
        Account account = AccountManager.getInstance().getAccount();
        // Without an account it only logs, and mDatas stays as the caller left it.
        if (account == null) {
            MyLogger.getLogger().d("############# NetContactContainer:getRootDecentTreeEx(int) account==null ##############");
            Log.e("zll", "############# NetContactContainer:getRootDecentTreeEx(int) account==null ##############");
        } else {


            Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
            if (corp == null || corp.getCorp_id() == 0) {
                return;
            }
            Log.e("zll", "limit read db start : " + System.currentTimeMillis() / 1000 % 1000);
            // Fields are assigned one by one, so an early return leaves the fields already set in
            // this call replaced and the rest unchanged.
            mOrgList = OrgDaoHelper.getInstance().getAllData();
            if (mOrgList == null) {
                return;
            } else {
                Log.e("zll", "limit mOrgList size : " + mOrgList.size());
            }
            mContactList = ContactDaoHelper.getInstance().getAllData(limit);
            if (mContactList == null) {
                return;
            } else {
                Log.e("zll", "limit mContactList size : " + mContactList.size());
            }

            mContactOrgList = ContactOrgDaoHelper.getInstance().getAllData(limit);
            if (mContactOrgList == null) {
                return;
            } else {
                Log.e("zll", "limit mContactOrgList size : " + mContactOrgList.size());
            }

            // Built fresh so uids from an earlier load do not carry over.
            mContactUidOrgIdMap = new ConcurrentHashMap<>();


            for (ContactOrg co : mContactOrgList) {
                if (co != null) {
                    String uid = co.getUid();
                    if (!TextUtils.isEmpty(uid)) {
                        // When a key already exists the existing list is appended to and put back.
                        // The null check only matters if a null list was stored.
                        if (mContactUidOrgIdMap.containsKey(uid)) {
                            List<String> orgIdList = mContactUidOrgIdMap.get(uid);
                            if (orgIdList == null) {
                                orgIdList = new ArrayList<String>();
                            }
                            orgIdList.add(co.getOrg_id());
                            mContactUidOrgIdMap.put(uid, orgIdList);
                        } else {
                            List<String> orgIdList = new ArrayList<String>();
                            orgIdList.add(co.getOrg_id());
                            mContactUidOrgIdMap.put(uid, orgIdList);
                        }
                    }
                }
            }

            Log.e("zll", "root start4: " + System.currentTimeMillis() / 1000 % 1000);
            int contactSize = mContactList.size();
            // Indices refer to the limited mContactList just read, e.g. contacts 0 and 2 with
            // ",1,5," give ",1,5," → [0, 2].
            mOrgArrIndexListMap = new HashMap<>();
            for (int i = 0; i < contactSize; i++) {
                String orgarr = mContactList.get(i).getOrgId_arr();
                if (mOrgArrIndexListMap.containsKey(orgarr)) {
                    mOrgArrIndexListMap.get(orgarr).add(i);
                } else {
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(i);
                    mOrgArrIndexListMap.put(orgarr, indexList);
                }
            }
            // The root is the first org with parent id "0" for the login corporation's id. Without
            // a valid root the tree rows are left untouched.
            root = getRootOrg(mOrgList, corp.getCorp_id());
            if (root != null && !TextUtils.isEmpty(root.getCorp_id()) && !TextUtils.isEmpty(root.getOrg_id()) && !TextUtils.isEmpty(root.getParent_id())) {
                // Cleared and refilled in place, so the list object an adapter already holds sees
                // the new rows.
                mDatas.clear();
                buildOrganizationReverselyNoCount(mOrgList, root, null, root, mDatas);
                MyLogger.getLogger().d("contact preload db to memory finish: " + System.currentTimeMillis());
                Log.e("zll", "contact preload db to memory finish: " + System.currentTimeMillis());
            } else {
                Log.e("zll", "#########################  preload root is null.  ###############################");
                MyLogger.getLogger().d("################## contact preload root == null :" + (root == null));
                return;
            }


        }


    }

    /**
     * Full load on a pool thread. It reads everything without a limit, counts contacts, and only
     * at the end swaps all results into the fields and, outside select mode, into the RCSApp
     * cache. A caller always posts a follow-up message after it, even when it returns early.
     */
    private void getRootDecentTreeEx() {

        synchronized (this) {
            // Raised before any check. It stays 1 until MSG_REAL_BUNDLE, MSG_REAL_RELOAD, the
            // cached path or a load failure sets it back to 0, including after an early return
            // here.
            RCSApp.dbReady.set(1);
            MyLogger.getLogger().d("contact fullload start : " + System.currentTimeMillis() + " and set flag 'dbready' to " + RCSApp.dbReady.get());
            Log.e("zll", "contact fullload start : " + System.currentTimeMillis() + "and set flag 'dbready' to " + RCSApp.dbReady.get());
            Account account = AccountManager.getInstance().getAccount();
            if (account == null) {
                return;
            }
            Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
            if (corp == null || corp.getCorp_id() == 0) {
                return;
            }

            // Everything is built into locals, so readers keep the previous complete set until the
            // swap below.
            List<Organization> orgList;
            List<Contact> contactList;
            List<ContactOrg> contactOrgList;
            ConcurrentHashMap<String, List<String>> contactUidOrgIdMap;
            HashMap<String, List<Integer>> orgArrIndexListMap;
            Organization tempRoot;

            orgList = OrgDaoHelper.getInstance().getAllData();
            if (orgList != null) {
                Log.e("zll", "real orgList size : " + orgList.size());

                contactList = ContactDaoHelper.getInstance().getAllData();

                if (contactList != null) {
                    Log.e("zll", "real contactList size : " + contactList.size());

                    contactOrgList = ContactOrgDaoHelper.getInstance().getAllData();

                    if (contactOrgList != null) {
                        Log.e("zll", "real contactOrgList size : " + contactOrgList.size());
                        contactUidOrgIdMap = new ConcurrentHashMap<>();

                        for (ContactOrg co : contactOrgList) {
                            if (co != null) {
                                String uid = co.getUid();
                                if (!TextUtils.isEmpty(uid)) {
                                    if (contactUidOrgIdMap.containsKey(uid)) {
                                        List<String> orgIdList = contactUidOrgIdMap.get(uid);
                                        if (orgIdList == null) {
                                            orgIdList = new ArrayList<String>();
                                        }
                                        orgIdList.add(co.getOrg_id());
                                        contactUidOrgIdMap.put(uid, orgIdList);
                                    } else {
                                        List<String> orgIdList = new ArrayList<String>();
                                        orgIdList.add(co.getOrg_id());
                                        contactUidOrgIdMap.put(uid, orgIdList);
                                    }
                                }
                            }
                        }
                        Log.e("zll", "root start4: " + System.currentTimeMillis() / 1000 % 1000);
                        int contactSize = contactList.size();
                        orgArrIndexListMap = new HashMap<>();
                        for (int i = 0; i < contactSize; i++) {
                            String orgarr = contactList.get(i).getOrgId_arr();
                            if (orgArrIndexListMap.containsKey(orgarr)) {
                                orgArrIndexListMap.get(orgarr).add(i);
                            } else {
                                List<Integer> indexList = new ArrayList<>();
                                indexList.add(i);
                                orgArrIndexListMap.put(orgarr, indexList);
                            }
                        }


                        HashMap<String, Integer> orgContactCountMap = new HashMap<>();
                        for (int i = 0; i < orgList.size(); i++) {
                            Organization organization = orgList.get(i);
                            orgContactCountMap.put(organization.getOrg_id(), organization.getContact_count());
                        }
                        // The root is picked the same way as in the preload.
                        tempRoot = getRootOrg(orgList, corp.getCorp_id());
                        if (tempRoot != null && !TextUtils.isEmpty(tempRoot.getCorp_id()) && !TextUtils.isEmpty(tempRoot.getOrg_id()) && !TextUtils.isEmpty(tempRoot.getParent_id())) {
                            List<FileBean> datas = new ArrayList<FileBean>();
                            // A root count of -1 or 0 means the org table carries no counts. The
                            // contacts are then counted one by one to a depth of five levels;
                            // otherwise the stored counts are used across the whole tree.
                            int tempCount = tempRoot.getContact_count();
                            // 组织上没有人数时，按联系人列表逐个统计
                            if (tempCount == -1 || tempCount == 0) {
                                contactNumForselectOrIncrease(contactList, tempRoot, orgList, orgArrIndexListMap, datas);
                            } else {
                                buildOrganizationReversely(orgList, tempRoot, null, tempRoot, datas);
                            }


                            // Re-enters the lock already held, and replaces every derived
                            // structure together so that the index map and the contact list always
                            // match.
                            synchronized (this) {
                                root = tempRoot;
                                mContactUidOrgIdMap = contactUidOrgIdMap;
                                mOrgArrIndexListMap = orgArrIndexListMap;
                                mOrgList = orgList;
                                mContactList = contactList;
                                mContactOrgList = contactOrgList;
                                mDatas = datas;

                                // Only the browsing instance publishes to the shared cache, which
                                // a later onCreateView copies from.
                                if (!forSelect) {
                                    RCSApp.mContactLists = contactList;
                                    RCSApp.mOrgLists = orgList;
                                    RCSApp.mDatass = datas;
                                    RCSApp.root = tempRoot;
                                    RCSApp.mContactUidOrgIdMap = contactUidOrgIdMap;
                                    RCSApp.mContactOrgList = contactOrgList;
                                }

                                // Posted after each successful full load while still holding the
                                // lock.
                                EventBus.getDefault().post(new AccountUpdateEvent(1, 0));
                            }
                            MyLogger.getLogger().e("contact fullload from db to memory finish: " + System.currentTimeMillis());
                            Log.e("zll", "contact fullload from db to memory finish: " + System.currentTimeMillis());
                        } else {
                            Log.e("zll", "######################### contact fullload  root is null.  ###############################");
                            MyLogger.getLogger().d("########################## contact fullload root == null :" + (tempRoot == null));
                            return;
                        }

                    }
                }
            }
        }


    }

    /**
     * Fills datas with counts computed from contactList: the root row uses a scan of the whole
     * list, and every other org uses the index map. Rows go at most five levels below the root,
     * and an org whose ids are empty is skipped with its subtree.
     */
    private void contactNumForselectOrIncrease(List<Contact> contactList, Organization tempRoot, List<Organization> orgList,
                                               HashMap<String, List<Integer>> orgArrIndexListMap, List<FileBean> datas) {
        // The root count is scanned across all contacts so that the action_type rule in
        // getNumOfContactsByCorpId applies.
        long count = getNumOfContactsByCorpId(contactList, tempRoot.getCorp_id(), tempRoot.getOrg_id());
        datas.add(new FileBean(tempRoot.getOrg_id(), tempRoot.getParent_id(), "全部," + count));
        List<Organization> listA = getDescdents(orgList, tempRoot.getOrg_id(), tempRoot.getCorp_id());
        if (listA == null) {
            return;
        }
        for (Organization a : listA) {
            if (a != null && !TextUtils.isEmpty(a.getCorp_id()) && !TextUtils.isEmpty(a.getOrg_id()) && !TextUtils.isEmpty(a.getParent_id())) {
                count = getNumOfContactsByCorpIdAndOrgId(contactList, orgArrIndexListMap, a.getOrg_id(), a.getCorp_id());
                // As in getRootDecentTree, first-level orgs use the root's parent id, so they sit
                // next to the root row.
                datas.add(new FileBean(a.getOrg_id(), tempRoot.getParent_id(), a.getName() + "," + count));
                List<Organization> listB = getDescdents(orgList, a.getOrg_id(), a.getCorp_id());
                if (listB == null) {
                    continue;
                }
                for (Organization b : listB) {
                    if (b != null && !TextUtils.isEmpty(b.getCorp_id()) && !TextUtils.isEmpty(b.getOrg_id()) && !TextUtils.isEmpty(b.getParent_id())) {
                        count = getNumOfContactsByCorpIdAndOrgId(contactList, orgArrIndexListMap, b.getOrg_id(), b.getCorp_id());
                        datas.add(new FileBean(b.getOrg_id(), a.getOrg_id(), b.getName() + "," + count));
                        List<Organization> listC = getDescdents(orgList, b.getOrg_id(), b.getCorp_id());
                        if (listC == null) {
                            continue;
                        }
                        for (Organization c : listC) {
                            if (c != null && !TextUtils.isEmpty(c.getCorp_id()) && !TextUtils.isEmpty(c.getOrg_id()) && !TextUtils.isEmpty(c.getParent_id())) {
                                count = getNumOfContactsByCorpIdAndOrgId(contactList, orgArrIndexListMap, c.getOrg_id(), c.getCorp_id());
                                datas.add(new FileBean(c.getOrg_id(), b.getOrg_id(), c.getName() + "," + count));
                                List<Organization> listD = getDescdents(orgList, c.getOrg_id(), c.getCorp_id());
                                if (listD == null) {
                                    continue;
                                }
                                for (Organization d : listD) {
                                    if (d != null && !TextUtils.isEmpty(d.getCorp_id()) && !TextUtils.isEmpty(d.getOrg_id()) && !TextUtils.isEmpty(d.getParent_id())) {
                                        count = getNumOfContactsByCorpIdAndOrgId(contactList, orgArrIndexListMap, d.getOrg_id(), d.getCorp_id());
                                        datas.add(new FileBean(d.getOrg_id(), c.getOrg_id(), d.getName() + "," + count));
                                        List<Organization> listE = getDescdents(orgList, d.getOrg_id(), d.getCorp_id());
                                        if (listE == null) {
                                            continue;
                                        }
                                        for (Organization e : listE) {
                                            if (e != null && !TextUtils.isEmpty(e.getCorp_id()) && !TextUtils.isEmpty(e.getOrg_id()) && !TextUtils.isEmpty(e.getParent_id())) {
                                                count = getNumOfContactsByCorpIdAndOrgId(contactList, orgArrIndexListMap, e.getOrg_id(), e.getCorp_id());
                                                datas.add(new FileBean(e.getOrg_id(), d.getOrg_id(), e.getName() + "," + count));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return;
    }

    /**
     * Depth-first walk that adds each org before its children, using stored contact counts. E.g.
     * root R with children A and B, and A with child A1, gives R, A, A1, B. Parent links must form
     * a tree, because the recursion has no depth guard.
     */
    private void buildOrganizationReversely(List<Organization> orgList, Organization current, Organization parent, Organization root, List<FileBean> datas) {

        // The root row is labelled "全部" and takes its own parent id.
        if (current.getOrg_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(root.getOrg_id(), root.getParent_id(), "全部," + root.getContact_count()));
        } else {
            // Children of the root take the root's parent id and become top-level rows; deeper
            // orgs point to the parent passed down by the recursion.
            if (current.getParent_id().equals(root.getOrg_id())) {
                datas.add(new FileBean(current.getOrg_id(), root.getParent_id(), current.getName() + "," + current.getContact_count()));
            } else {
                datas.add(new FileBean(current.getOrg_id(), parent.getOrg_id(), current.getName() + "," + current.getContact_count()));
            }
        }
        // Children are matched by parent id only, without a corporation filter.
        List<Organization> descents = getDescdents(orgList, current.getOrg_id());

        if (descents != null && descents.size() > 0) {
            for (Organization o : descents) {
                buildOrganizationReversely(orgList, o, current, root, datas);
            }
        }

    }

    /**
     * Same walk and order as buildOrganizationReversely, but every label carries the fixed count
     * -1, so the preload needs no counting.
     */
    private void buildOrganizationReverselyNoCount(List<Organization> orgList, Organization current, Organization parent, Organization root, List<FileBean> datas) {

        if (current.getOrg_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(root.getOrg_id(), root.getParent_id(), "全部,-1"));
        } else {
            if (current.getParent_id().equals(root.getOrg_id())) {
                datas.add(new FileBean(current.getOrg_id(), root.getParent_id(), current.getName() + ",-1"));
            } else {
                datas.add(new FileBean(current.getOrg_id(), parent.getOrg_id(), current.getName() + ",-1"));
            }
        }
        List<Organization> descents = getDescdents(orgList, current.getOrg_id());

        if (descents != null && descents.size() > 0) {
            for (Organization o : descents) {
                buildOrganizationReverselyNoCount(orgList, o, current, root, datas);
            }
        }

    }

    /**
     * Adds one row per org with its own parent id and the label "全部,-1"; the current, parent and
     * root arguments are not read.
     */
    private void buildOrganizationDirectly(List<Organization> orgList, Organization current, Organization parent, Organization root, List<FileBean> datas) {
        for (Organization o : orgList) {
            datas.add(new FileBean(o.getOrg_id(), o.getParent_id(), "全部,-1"));
        }
    }


    /**
     * Returns the first org whose parent id is "0", or null when there is none.
     */
    private synchronized Organization getRootOrg(List<Organization> list) {
        Organization retOrg = null;
        for (Organization item : list) {
            if (item.getParent_id().equals("0")) {
                retOrg = item;
                break;
            }
        }
        return retOrg;
    }

    /**
     * Like the one-argument form, but the org's corp id string must also equal corpId as text,
     * e.g. 1024 must match "1024".
     */
    private synchronized Organization getRootOrg(List<Organization> list, long corpId) {
        Organization retOrg = null;
        for (Organization item : list) {
            if (item.getParent_id().equals("0") && item.getCorp_id().equals(String.valueOf(corpId))) {
                retOrg = item;
                break;
            }
        }
        return retOrg;
    }

    /**
     * Direct children only. The result is a new list, never null, and empty for a leaf.
     */
    private synchronized List<Organization> getDescdents(List<Organization> list, String orgId) {
        List<Organization> orgList = new ArrayList<Organization>();
        for (Organization item : list) {
            if (item.getParent_id().equals(orgId)) {
                orgList.add(item);
            }
        }
        return orgList;
    }

    /**
     * Direct children that also belong to corpId. It never returns null.
     */
    private synchronized List<Organization> getDescdents(List<Organization> list, String orgId, String corpId) {
        List<Organization> orgList = new ArrayList<Organization>();
        for (Organization item : list) {
            if (item.getParent_id().equals(orgId) && item.getCorp_id().equals(corpId)) {
                orgList.add(item);
            }
        }
        return orgList;
    }

    /**
     * Counts distinct uids for the root row. Outside select mode, with account action_type 2,
     * every contact of the corporation counts, whatever its orgs. Other action types, and both
     * select modes, also require ",orgId," inside orgId_arr. The select modes then add phone or
     * short-number rules.
     */
    private synchronized long getNumOfContactsByCorpId(List<Contact> list, String corpId, String orgId) {
        long count = 0;
        int action_type = AccountManager.getInstance().getAccount().getAction_type();
        // Counting uids through a set means a contact stored in several rows is counted once.
        HashSet<String> keys = new HashSet<>();
        for (Contact item : list) {
            if (!forSelect) {
                if (item.getCorp_id().equals(corpId)) {
                    if (action_type == 2) {
                        if (keys.add(item.getUid())) {
                            count++;
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + orgId + ",")) {
                            if (keys.add(item.getUid())) {
                                count++;

                            }
                        }
                    }
                }
            } else {
                // Long-number selection: a contact counts as visible when ContactDaoHelper says so
                // and phone_visible is 1. A visible contact needs at least one phone entry; a
                // hidden one needs at least two, e.g. "13800000000,13900000000" splits into two.
                if (!selectShortnum) {
                    boolean visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null && item.getPhone_visible() == 1;
                    String[] phones = item.getPhone_arr().split(",");
                    if (item.getCorp_id().equals(corpId) && !TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + orgId + ",") && visible) {
                        if (phones.length >= 1) {
                            if (keys.add(item.getUid())) {
                                count++;
                            }
                        }
                    } else {
                        if (item.getCorp_id().equals(corpId) && !TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + orgId + ",") && !visible) {
                            if (phones.length >= 2) {
                                if (keys.add(item.getUid())) {
                                    count++;
                                }
                            }
                        }
                    }
                } else {
                    // Short-number selection needs a visible contact whose shortphone is neither
                    // empty nor "0".
                    boolean visible = ContactDaoHelper.isContactVisible(item);
                    // 根据shortphone字段来判断
                    String shortphone = item.getShortphone();
                    visible = visible && !TextUtils.isEmpty(shortphone) && !shortphone.equals("0");
                    if (item.getCorp_id().equals(corpId) && !TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + orgId + ",") && visible) {
                        if (keys.add(item.getUid())) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Same org rules as the index version below, but it scans every contact. Any exception during
     * the scan makes it log the last contact it tracked and return 0.
     */
    private synchronized long getNumOfContactsByCorpIdAndOrgId(List<Contact> list, String orgId, String corpId) {
        long count = 0;
        Contact logItem = null;
        try {

            HashSet<String> keys = new HashSet<>();
            // logItem is only tracked outside select mode, so select-mode failures log nothing
            // extra.
            for (Contact item : list) {
                if (!forSelect) {
                    logItem = item;
                    if (item.getOrgId_arr().contains("," + orgId + ",") && item.getCorp_id().equals(corpId)) {
                        if (keys.add(item.getUid())) {
                            count++;
                        }
                    }
                } else {
                    if (!selectShortnum) {
                        boolean visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null && item.getPhone_visible() == 1;
                        String[] phones = item.getPhone_arr().split(",");
                        if (item.getOrgId_arr().contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible == true) {
                            if (phones.length >= 1) {
                                if (keys.add(item.getUid())) {
                                    count++;
                                }
                            }
                        } else {
                            if (item.getOrgId_arr().contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible == false) {
                                if (phones.length >= 2) {
                                    if (keys.add(item.getUid())) {
                                        count++;
                                    }
                                }
                            }
                        }
                    } else {
                        // 根据shortphone字段来判断
                        boolean visible = ContactDaoHelper.isContactVisible(item);
                        String shortphone = item.getShortphone();
                        visible = visible && !TextUtils.isEmpty(shortphone) && !shortphone.equals("0");
                        if (item.getOrgId_arr().contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible) {
                            if (keys.add(item.getUid())) {
                                count++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (logItem != null) {
                MyLogger.getLogger(TAG).e(logItem.toString());
            }
            return 0;
        }
        return count;
    }

    /**
     * Visits only the contacts under orgArr keys that contain the org, instead of the whole list.
     * E.g. keys ",1,5," → [0,2] and ",1,6," → [1]: org 5 visits contacts 0 and 2, giving 2, and
     * org 1 visits all three, giving 3, provided the corp matches and the uids differ.
     */
    private synchronized long getNumOfContactsByCorpIdAndOrgId(List<Contact> contactList, HashMap<String, List<Integer>> orgArrIndexListMap, String orgId, String corpId) {
        long count = 0;
        Contact logItem = null;
        try {
            HashSet<String> keys = new HashSet<>();

            Iterator iterator = orgArrIndexListMap.keySet().iterator();
            while (iterator.hasNext()) {
                String orgarr = (String) iterator.next();
                // The match needs commas on both sides. For orgId_arr ",12,345," org 345 matches,
                // but org 34 does not, because ",34," is not a substring. Stored arrays must keep
                // their leading and trailing commas. Contacts stored without one share the null
                // key, which matches no org.
                if (orgarr != null && orgarr.contains("," + orgId + ",")) {
                    List<Integer> contactIndexList = orgArrIndexListMap.get(orgarr);
                    // Indices must come from the same contactList that built the map, or they
                    // point to other contacts or past the end.
                    for (Integer index : contactIndexList) {
                        Contact item = contactList.get(index);
                        if (!forSelect) {
                            logItem = item;
                            if (orgarr.contains("," + orgId + ",") && item.getCorp_id().equals(corpId)) {
                                if (keys.add(item.getUid())) {
                                    count++;
                                }
                            }
                        } else {
                            // The same visibility and phone-count rules as
                            // getNumOfContactsByCorpId, so counts shown in select mode agree with
                            // what can be picked.
                            if (!selectShortnum) {
                                boolean visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null && item.getPhone_visible() == 1;
                                String[] phones = item.getPhone_arr().split(",");
                                if (orgarr.contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible == true) {
                                    if (phones.length >= 1) {
                                        if (keys.add(item.getUid())) {
                                            count++;
                                        }
                                    }
                                } else {
                                    if (orgarr.contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible == false) {
                                        if (phones.length >= 2) {
                                            if (keys.add(item.getUid())) {
                                                count++;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // 根据shortphone字段来判断
                                boolean visible = ContactDaoHelper.isContactVisible(item);
                                String shortphone = item.getShortphone();
                                visible = visible && !TextUtils.isEmpty(shortphone) && !shortphone.equals("0");
                                if (orgarr.contains("," + orgId + ",") && item.getCorp_id().equals(corpId) && visible) {
                                    if (keys.add(item.getUid())) {
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (logItem != null) {
                MyLogger.getLogger(TAG).e(logItem.toString());
            }
            return 0;
        }
        return count;
    }

    /**
     * Handles a tree click: highlights the row, shows that org's contacts, and announces a real
     * change of org to the hosting screen.
     */
    private TreeListViewAdapter.OnTreeNodeClickListener mListener = new TreeListViewAdapter.OnTreeNodeClickListener() {

        @Override
        public void onClick(Node node, int position) {
            ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(position);
            // Keeps the previous id to tell a real change from a click on the already selected
            // org.
            String originalOrgId = new String(mCurrentOrgId);
            mCurrentOrgId = node.getId();
            // The child gets the new org and reloads before any change event is posted.
            showFragment(true);
            // No event is sent on the first selection or when the same org is clicked again.
            if (!TextUtils.isEmpty(originalOrgId) && !TextUtils.isEmpty(mCurrentCorpId) && !TextUtils.equals(originalOrgId, mCurrentOrgId)) {
                // The casts below require SelectNetContactContainerFragment and
                // SelectNetContactFragmentContainerForMessage to create a SelectNetContactFragment
                // in createNetOrgFragment; any other child type would fail the cast.
                if (forSelect && getActivity() instanceof SelectLocalContactActivity) {
                    EventBus.getDefault().post(new ChangeOrgEvent());
                } else if (NetContactFragmentContainer.this instanceof SelectNetContactContainerFragment) {
                    ((SelectNetContactFragment) netOrgFragment).setSearchMode(false);
                    EventBus.getDefault().post(new ChangeNodeEvent());
                } else if (NetContactFragmentContainer.this instanceof SelectNetContactFragmentContainerForMessage) {
                    ((SelectNetContactFragment) netOrgFragment).setSearchMode(false);
                    EventBus.getDefault().post(new ChangeNodeEvent());
                }
            }
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLogger.getLogger(TAG).i("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        MyLogger.getLogger(TAG).i("onDestroyView");
        super.onDestroyView();

    }

    /**
     * Unregistering here ends event delivery. Background loads may still post to handler later,
     * and those steps reach showFragment, which returns early once the fragment is no longer
     * added.
     */
    @Override
    public void onDestroy() {
        MyLogger.getLogger(TAG).i("onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Clears the support Fragment's private child-manager field by reflection after detach. If the
     * field is not found or not accessible, the error is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            // 通过反射访问私有变量
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the index of the node with the given id among TreeHelper's visible nodes, or 0 when
     * the id is empty or not found.
     */
    private int getPosition(String frist_level_dept, List<Node> allNodes) {
        int result_position = 0;
        List<Node> visibleNodes = TreeHelper.filterVisibleNodes(allNodes);
        if (!TextUtils.isEmpty(frist_level_dept)) {
            for (int i = 0; i < visibleNodes.size(); i++) {
                if (frist_level_dept.equals(visibleNodes.get(i).getId())) {
                    result_position = i;
                    break;
                }
            }
        }

        return result_position;
    }


    /**
     * Keeps the drawer edge up to date and re-pushes arguments to the child on every drawer
     * change. All three callbacks do nothing until a root org exists.
     */
    private class DrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (root != null) {
                // E.g. a 600 px drawer at slide offset 0.5 gives 300. Once this passes the arrow
                // icon's width, the child is told to show its drawer-push state.
                mMenu_layout_right_positionX = (int) (mMenu_layout_left.getWidth() * slideOffset);
                if (mMenu_layout_right_positionX > mMenu_layout_pop.getWidth()) {
                    if (netOrgFragment != null) {
                        netOrgFragment.setDrawerPushVisible(true);
                    }

                } else if (netOrgFragment != null) {
                    netOrgFragment.setDrawerPushVisible(false);
                }
                // Runs on every slide event, so the child receives the new edge position
                // continuously through changePos.
                showFragment(false);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (root != null) {
                // Open and close both remeasure the edge from the drawer view, and isDrawerOpend
                // is what DrawerTouchListener checks.
                setMenuRight(drawerView);
                isDrawerOpend = true;
                showFragment(false);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (root != null) {
                setMenuRight(drawerView);
                isDrawerOpend = false;
                showFragment(false);
            }
        }

    }

    /**
     * While the drawer is open, touches to the right of its edge go to the child first. If the
     * child does not handle a touch, the drawer closes; either way the touch is consumed.
     */
    private class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isDrawerOpend && event.getX() > mMenu_layout_right_positionX) {
                if (!mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer_layout.openDrawer(Gravity.LEFT);
                }
                // 将该点传给netFragment组织架构进行判断，是否在抽屉右侧。
                if (!netOrgFragment.onTouch(v, event) && mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer_layout.closeDrawer(Gravity.LEFT);
                }
                // 点击的是抽屉右侧，事件已处理
                return true;
            }
            return false;
        }
    }


    /**
     * Main-thread end of every load step. Each case rebuilds the adapter from mDatas, sets the
     * current org and refreshes the child; the REAL cases also release the shared flags.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs after the quick preload. With a null obj, meaning a fresh start, it opens
                // on the root and schedules the drawer; a restored state skips that. Either way it
                // then starts the full load.
                case MSG_BUNDLE:

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    try {
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                                mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (msg.obj == null && root != null) {
                        Log.e("zllccc", "contact preload complete: true");
                        mCurrentOrgId = root.getOrg_id();
                        mCurrentCorpId = root.getCorp_id();
                        showFragment(false);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 2;
                                handlers.sendMessage(message);
                            }
                        }, 200);
                    }
                    Log.e("zll", "contact preload complete: " + System.currentTimeMillis());
                    handler.sendEmptyMessage(MSG_REAL_ORGANIZE);
                    break;
                // Runs after a push-triggered preload. It highlights the user's first-level
                // department and shows the second-level one, falling back to the first row's org,
                // then starts the full reload.
                case MSG_RELOAD:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String second_dept = null;
                    try {
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                                mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);

                        // Level 1 returns the top ancestor of the user's department, and any other
                        // level returns the second-level department; see getSecondDept.
                        String fist_dept = getSecondDept(TreeHelper.getSortedNodes(mDatas, 0), 1);
                        second_dept = getSecondDept(TreeHelper.getSortedNodes(mDatas, 0), 2);
                        int positon = getPosition(fist_dept, TreeHelper.getSortedNodes(mDatas, 0));
                        //获取用户第一级部门
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(positon);

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Chooses the first row's org unless a second-level department was found.
                    if (mDatas != null && mDatas.size() > 0) {
                        mCurrentOrgId = mDatas.get(0).getId();
                        if (!TextUtils.isEmpty(second_dept)) {
                            mCurrentOrgId = second_dept;
                        }

                    }
                    showFragment(true);
                    handler.sendEmptyMessage(MSG_REAL_REORGANIZE);
                    break;
                // Quick preload on a pool thread, followed by MSG_RELOAD.
                case MSG_REORGANIZE:
                    ThreadPool.runThread(new Runnable() {
                        @Override
                        public void run() {
                            getRootDecentTreeEx(QB_LIMIT);
                            Message reloadMsg = Message.obtain(handler, MSG_RELOAD);
                            reloadMsg.obj = null;
                            handler.sendMessage(reloadMsg);
                        }
                    });

                    break;
                // Quick preload followed by MSG_BUNDLE with a null obj, so MSG_BUNDLE takes the
                // fresh-start branch.
                case MSG_ORGANIZE:
                    ThreadPool.runThread(new Runnable() {
                        @Override
                        public void run() {
                            getRootDecentTreeEx(QB_LIMIT);
                            Message organizeMsg = Message.obtain(handler, MSG_BUNDLE);
                            organizeMsg.obj = null;
                            handler.sendMessage(organizeMsg);
                        }
                    });
                    break;
                // Full load followed by MSG_REAL_BUNDLE.
                case MSG_REAL_ORGANIZE:
                    ThreadPool.runThread(new Runnable() {
                        @Override
                        public void run() {
                            getRootDecentTreeEx();
                            Message organizeMsg = Message.obtain(handler, MSG_REAL_BUNDLE);
                            organizeMsg.obj = null;
                            handler.sendMessage(organizeMsg);
                        }
                    });
                    break;
                // Full load followed by MSG_REAL_RELOAD.
                case MSG_REAL_REORGANIZE:
                    ThreadPool.runThread(new Runnable() {
                        @Override
                        public void run() {
                            getRootDecentTreeEx();
                            Message reloadMsg = Message.obtain(handler, MSG_REAL_RELOAD);
                            reloadMsg.obj = null;
                            handler.sendMessage(reloadMsg);
                        }
                    });

                    break;
                // Runs after the full load on first display. It highlights the user's first-level
                // department and shows their second-level one, starting from the root when neither
                // is found.
                case MSG_REAL_BUNDLE:
                    String result_dept_id = null;
                    try {
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                                mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);

                        // 获取用户第一级部门
                        String frist_level_dept = null;
                        List<Node> allNodes = TreeHelper.getSortedNodes(mDatas, 0);
                        List<Node> visibleNodes = new ArrayList<>();
                        String belong_dept_id = AccountManager.getInstance().getAccount().getBelong_dept_id();
                        for (Node myNode : allNodes) {
                            String id = myNode.getId();
                            // Top-level nodes are those with no parent or with pId "0"; the
                            // highlighted index is counted among these only.
                            if (myNode.getParent() == null || "0".equals(myNode.getpId())) {
                                visibleNodes.add(myNode);
                            }
                            // Depth is the number of getParent() steps before null. At depth 0 or
                            // 1 the node itself is chosen; at depth 2 its parent; at depth 3 its
                            // grandparent. Deeper nodes choose nothing.
                            if (belong_dept_id.equals(id)) {
                                if (myNode.getParent() == null) {
                                    result_dept_id = myNode.getId();
                                    frist_level_dept = myNode.getId();
                                } else if (myNode.getParent().getParent() == null) {
                                    result_dept_id = myNode.getId();
                                    frist_level_dept = myNode.getParent().getId();
                                } else if (myNode.getParent().getParent().getParent() == null) {
                                    result_dept_id = myNode.getParent().getId();
                                    frist_level_dept = myNode.getParent().getParent().getId();
                                } else if (myNode.getParent().getParent().getParent().getParent() == null) {
                                    result_dept_id = myNode.getParent().getParent().getId();
                                    frist_level_dept = myNode.getParent().getParent().getParent().getId();
                                }
                            }
                        }

                        // The highlight stays on row 0 unless the first-level department is among
                        // the top-level nodes.
                        if (!TextUtils.isEmpty(frist_level_dept)) {
                            for (int i = 0; i < visibleNodes.size(); i++) {
                                if (frist_level_dept.equals(visibleNodes.get(i).getId())) {
                                    ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(i);
                                    break;
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With a null obj the current org starts at the root and moves to the chosen
                    // department when one was found, then the child reloads and the drawer timer
                    // runs.
                    if (msg.obj == null && root != null) {
                        mCurrentOrgId = root.getOrg_id();
                        mCurrentCorpId = root.getCorp_id();
                        if (!TextUtils.isEmpty(result_dept_id)) {
                            mCurrentOrgId = result_dept_id;

                        }
                        showFragment(true);

                        timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 2;
                                handlers.sendMessage(message);
                            }
                        }, 200);
                    }
                    // Ends the chain: a new push may claim reloadContact again, and dbReady shows
                    // no load running.
                    RCSApp.reloadContact.set(false);
                    RCSApp.dbReady.set(0);
                    Log.e("zll", "contact fullload complete: " + System.currentTimeMillis() / 1000 % 1000 + " and reset flag 'dbReady' : " + RCSApp.dbReady.get());
                    break;
                // Runs after a push-triggered full load. It highlights the first-level department,
                // reloads the child for the org chosen in MSG_RELOAD, and releases both flags.
                case MSG_REAL_RELOAD:
                    try {
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(),
                                mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);

                        String fist_dept = getSecondDept(TreeHelper.getSortedNodes(mDatas, 0), 1);
                        int positon = getPosition(fist_dept, TreeHelper.getSortedNodes(mDatas, 0));
                        //获取用户第一级部门
                        ((SimpleTreeListViewAdapter) mAdapter).setSelectItem(positon);

                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    showFragment(true);

                    RCSApp.reloadContact.set(false);
                    RCSApp.dbReady.set(0);
                    break;
            }
        }
    };

    /**
     * Finds the node whose id equals the account's belong_dept_id. E.g. a department D under C
     * under top-level B gives B for level 1 and C otherwise. It returns null when the department
     * is not found or sits deeper than three steps.
     */
    private String getSecondDept(List<Node> allNodes, int level) {
        String result_dept_id = null;
        String frist_level_dept = null;
        List<Node> visibleNodes = new ArrayList<>();
        String belong_dept_id = AccountManager.getInstance().getAccount().getBelong_dept_id();
        for (Node myNode : allNodes) {
            String id = myNode.getId();
            if (myNode.getParent() == null || "0".equals(myNode.getpId())) {
                visibleNodes.add(myNode);
            }
            if (belong_dept_id.equals(id)) {
                if (myNode.getParent() == null) {
                    result_dept_id = myNode.getId();
                    frist_level_dept = myNode.getId();
                } else if (myNode.getParent().getParent() == null) {
                    result_dept_id = myNode.getId();
                    frist_level_dept = myNode.getParent().getId();
                } else if (myNode.getParent().getParent().getParent() == null) {
                    result_dept_id = myNode.getParent().getId();
                    frist_level_dept = myNode.getParent().getParent().getId();
                } else if (myNode.getParent().getParent().getParent().getParent() == null) {
                    result_dept_id = myNode.getParent().getParent().getId();
                    frist_level_dept = myNode.getParent().getParent().getParent().getId();
                }
            }
        }
        // Level 1 selects the top ancestor; any other value selects the second-level department.
        if (level == 1) {
            return frist_level_dept;
        } else {
            return result_dept_id;
        }
    }

}
