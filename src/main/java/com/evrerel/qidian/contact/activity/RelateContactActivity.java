/*
 * Shows a corporation's related-contact organization tree in a left drawer and the contacts of the
 * selected organization in a RelateContactFragment on the right. Loading runs in two passes off
 * the main thread. The first pass passes QB_LIMIT to the contact queries and builds a tree whose
 * counts read -1. The handler displays it and then starts a full pass, which builds a counted tree
 * in local variables and swaps it in. Both passes and the lazy list getters synchronize on the
 * activity, so the getters wait while a pass runs. Tree clicks, drawer movement and the search
 * field all end in showFragment or refreshFragment, which push the current org, corp, root flag
 * and drawer edge into the fragment.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.contact.ChangeRelateNodeEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.adapter.base.SimpleTreeListViewAdapter;
import com.evrerel.qidian.contact.bean.FileBean;
import com.evrerel.qidian.contact.utils.Node;
import com.evrerel.qidian.contact.utils.adapter.TreeListViewAdapter;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.teleconference.activity.SelectRelateMemberActivity;
import com.evrerel.qidian.teleconference.fragment.SelectRelateContactFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses can override createRelateContactFragment to supply another fragment type; the tree
 * click handler depends on this for SelectRelateMemberActivity.
 */
public class RelateContactActivity extends NewBaseActivity implements View.OnClickListener
{
    private static final String TAG = "RelateContactActivity";
    /**
     * Read from the "corp_info" extra in initData; when it is absent nothing is loaded at all.
     */
    protected Corporation corp;
    /**
     * Organization whose contacts the fragment shows; null until the first pass has been displayed
     * or a tree node has been clicked.
     */
    protected String mCurrentOrgId;
    protected String mCurrentCorpId;
    /**
     * Passed only to the contact and contact-org queries of the first loading pass.
     */
    private static final int QB_LIMIT = 500;
    /**
     * Handler codes: MSG_BUNDLE displays the first pass and starts the full one, MSG_REAL_ORGANIZE
     * runs the full pass on a new thread, and MSG_REAL_BUNDLE displays its result.
     */
    private static final int MSG_BUNDLE = 10;
    private static final int MSG_REAL_ORGANIZE = 11;
    private static final int MSG_REAL_BUNDLE = 12;
    /**
     * Organization with parent id "0" for this corp; null until a pass finds one, and the drawer
     * listener does nothing while it is null.
     */
    private RelateOrganization root;
    /**
     * Maps a contact uid to every org id it has in the contact-org rows, in row order; duplicate
     * rows keep duplicate ids.
     */
    private HashMap<String, List<String>> mContactUidOrgIdMap;
    /**
     * Maps an OrgId_arr string to indices into mContactList; the indices are only valid against
     * the contact list built in the same pass.
     */
    private HashMap<String, List<Integer>> mOrgArrIndexListMap;
    private Dialog loadingDialog;
    public DrawerLayout mDrawer_layout;
    private RelativeLayout mMenu_layout_left;
    /**
     * Screen x of the drawer's right edge in pixels; passed to the fragment as "fragment_right"
     * and used to decide which touches go to the fragment.
     */
    private int mMenu_layout_right_positionX;
    private ImageView mMenu_layout_pop;
    public RelateContactFragment relateContactFragment;
    /**
     * Changed only in onDrawerOpened and onDrawerClosed, so it does not change while the drawer is
     * sliding.
     */
    public boolean isDrawerOpend = false;
    private EditText mSearchEt;
    private ImageView mSearchCancel;
    private ListView mTree;
    private TreeListViewAdapter mAdapter;
    private boolean mIsRootOrg;
    /**
     * Tree rows, one per organization in depth-first order; starts empty so an adapter can be
     * built even when no pass produced rows.
     */
    private List<FileBean> mDatas = new ArrayList<>();
    /**
     * Set in onDestroy so the handler ignores messages from a loading thread that is still
     * running.
     */
    private boolean mDestroyed = false;

    private List<RelateOrganization> mOrgList;
    private List<RelateContact> mContactList;
    private List<RelateContactOrg> mContactOrgList;

    /**
     * Returns the cached organizations and queries them by corp id only when nothing is cached, so
     * after the first pass it returns that pass's list until the full pass replaces it. Returns
     * null without querying when corp is missing or its id is 0. Synchronized on the activity, so
     * it waits for a running pass.
     */
    public synchronized List<RelateOrganization> getmOrgList() {

        if (corp == null || corp.getCorp_id() == 0) return null;

        String corp_id = String.valueOf(corp.getCorp_id());
        if(mOrgList == null){
            mOrgList = RelateOrgDaoHelper.getInstance().getListByCorpId(corp_id);
        }

        return mOrgList;
    }

    /**
     * Setting null makes the next getmOrgList call query the database again.
     */
    public void setmOrgList(List<RelateOrganization> list) {
        this.mOrgList = list;
    }

    /**
     * Same lazy pattern as getmOrgList; until the full pass finishes, the cached list is the one
     * from the first pass's limited query.
     */
    public synchronized List<RelateContact> getmContactList() {

        if (corp == null || corp.getCorp_id() == 0) return null;

        String corp_id = String.valueOf(corp.getCorp_id());
        if(mContactList == null){
            mContactList =  RelateContactDaoHelper.getInstance().getListByCorpId(corp_id);
        }

        return mContactList;
    }

    /**
     * Setting null makes the next getmContactList call query the database again.
     */
    public void setmContactList(List<RelateContact> list) {
        this.mContactList = list;
    }

    public synchronized List<RelateContactOrg> getmContactOrgList() {

        if (corp == null || corp.getCorp_id() == 0) return null;

        String corp_id = String.valueOf(corp.getCorp_id());
        if(mContactOrgList == null){
            // This DAO takes the corp id as a long, so the string built above is parsed back.
            mContactOrgList =  RelateContactOrgDaoHelper.getInstance().getListByCorpId(Long.parseLong(corp_id));
        }
        return mContactOrgList;
    }

    /**
     * Setting null makes the next getmContactOrgList call query the database again.
     */
    public void setmContactOrgList(List<RelateContactOrg> list) {
        this.mContactOrgList = list;
    }

    /**
     * Not lazy: returns null until a loading pass has built the map.
     */
    public synchronized HashMap<String, List<String>> getmContactUidOrgIdMap() {
        return mContactUidOrgIdMap;
    }

    public void setmContactUidOrgIdMap(HashMap<String, List<String>> mContactUidOrgIdMap) {
        this.mContactUidOrgIdMap = mContactUidOrgIdMap;
    }

    /**
     * initData reads the Corporation back with getSerializableExtra under the same key.
     */
    public static void showActivity(Context context, Corporation corp) {

        Intent intent = new Intent(context, RelateContactActivity.class);
        intent.putExtra("corp_info", corp);
        context.startActivity(intent);
    }

    /**
     * Created on the main thread with the no-argument constructor, so messages run on the main
     * looper; the loading threads post here so that views are only touched on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // onDestroy removes queued messages, but a loading thread can still post after that,
            // and this check drops those messages.
            if (mDestroyed) return;

            switch (msg.what)
            {
                // msg.obj carries the savedInstanceState that was handed to initData.
                case MSG_BUNDLE:
                    if (loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    // Rebuilds the adapter from mDatas with row 0 selected; a call in this block
                    // declares IllegalAccessException. A failure is only printed, the list keeps
                    // its previous adapter, and the steps below still run.
                    try
                    {
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RelateContactActivity.this, mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter<FileBean>) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The root is selected and the fragment shown here only on a fresh start;
                    // after a recreation this waits for MSG_REAL_BUNDLE, whose obj is always null.
                    if (msg.obj == null && root != null)
                    {
                        mCurrentOrgId = root.getOrg_id();
                        mCurrentCorpId = root.getCorp_id();
                        showFragment(false);
                    }
                    // The full pass starts only after the first tree has been put on screen.
                    handler.sendEmptyMessage(MSG_REAL_ORGANIZE);
                    break;
                case MSG_REAL_ORGANIZE:
                    // The full pass runs off the main thread and always posts MSG_REAL_BUNDLE,
                    // even when it returned early and changed nothing.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getRootDecentTreeEx();
                            Message msg = Message.obtain(handler, MSG_REAL_BUNDLE);
                            msg.obj = null;
                            handler.sendMessage(msg);
                        }
                    }).start();
                    break;
                case MSG_REAL_BUNDLE:
                    try
                    {
                        // Rebuilds the adapter from the mDatas that the full pass swapped in, here
                        // with the application context.
                        mAdapter = new SimpleTreeListViewAdapter<FileBean>(mTree, RCSApp.getInstance(), mDatas, 0);
                        mAdapter.setOnTreeNodeClickListener(mListener);
                        ((SimpleTreeListViewAdapter<FileBean>) mAdapter).setSelectItem(0);
                        mTree.setAdapter(mAdapter);
                    } catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // obj is always null here, so whenever root is set the selection returns to
                    // the root organization, even if a node was clicked while the full pass ran.
                    if (msg.obj == null && root != null)
                    {
                        mCurrentOrgId = root.getOrg_id();
                        mCurrentCorpId = root.getCorp_id();
                        showFragment(false);
                    }
                    Log.e("zll", "relate real load complete: " + System.currentTimeMillis() / 1000 % 1000);
                    break;
            }
        }
    };

    /**
     * Returns without a dialog, thread or message when the intent carries no Corporation.
     */
    public void initData(final Bundle savedInstanceState) {
        corp = (Corporation) getIntent().getSerializableExtra("corp_info");
        if (corp != null) {
            tvTitle.setText(corp.getCorp_name());
            tvLeftText.setText("");
            tvRight.setVisibility(View.INVISIBLE);
            tvRight.setEnabled(false);
            // The dialog is dismissed by the handler when MSG_BUNDLE arrives.
            loadingDialog = DialogFactory.getLoadingDialog(this, "正在组织架构…");
            loadingDialog.show();
            // Runs the first pass off the main thread and gives savedInstanceState to the handler
            // so it can tell a fresh start from a recreation.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    RelateContactActivity.this.getRootDecentTreeEx(QB_LIMIT);

                    Message msg = Message.obtain(handler, MSG_BUNDLE);
                    msg.obj = savedInstanceState;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData writes to the title views and the
        // handler uses mTree.
        setContentView(R.layout.activity_relate_contact);
        initView();
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the queue is cleared, so a message posted between the two calls
        // is still ignored.
        mDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        mMenu_layout_pop = (ImageView) findViewById(R.id.iv_drawer_menu_pop);
        mMenu_layout_pop.setImageResource(getDrawableId(R.drawable.icon_arrow));
        // mDrawer_layout is only assigned further down, so the click handler checks it for null.
        mMenu_layout_pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mDrawer_layout && !mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer_layout.openDrawer(Gravity.LEFT);
                }
            }
        });

        mDrawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content undimmed while the drawer is open.
        mDrawer_layout.setScrimColor(Color.TRANSPARENT);
        mDrawer_layout.setDrawerListener(new RelateContactActivity.DrawerListener());
        mDrawer_layout.setOnTouchListener(new DrawerTouchListener());

        mMenu_layout_left = (RelativeLayout) findViewById(R.id.menu_layout_left);

        mTree = (ListView) findViewById(R.id.menu_listview_l);

        mSearchEt = (EditText) findViewById(R.id.contact_search);
        mSearchCancel = (ImageView) findViewById(R.id.iv_search_cancel);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends the whole text to the fragment as a search key without a
                // reload; an empty text is sent as the key "".
                if (s.length() > 0) {
                    mSearchCancel.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancel.setVisibility(View.GONE);
                }
                // If the fragment does not exist yet, refreshFragment catches the resulting
                // NullPointerException.
                refreshFragment(relateContactFragment, s.toString(), false);
            }
        });

        // Returning true consumes every touch, so the field's own touch handling does not run.
        // Focus and the keyboard are handled here. The keyboard is shown on ACTION_UP unless the
        // window's soft input mode is already visible.
        mSearchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSearchEt.requestFocus();
                WindowManager.LayoutParams params = getWindow().getAttributes(); // 获取当前Activity所在的窗体
                // 判断是否是离开时
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (params.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mSearchEt, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                return true;
            }
        });

        /**
         * 键盘监听器事件
         */
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Enter is consumed on both key down and key up, so it never reaches the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                } else if (mSearchEt.getText().toString().equals("")
                        && event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Delete on a field that is already empty reloads the full list with no key;
                    // only the key-up event triggers it.
                    consumed = true;
                    // 刷新联系人列表
                    refreshFragment(relateContactFragment, null, true);
                }
                return consumed;
            }
        });

        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") first fires afterTextChanged, which sends the key "" without a
                // reload; the next call then reloads with a null key.
                mSearchEt.setText("");
                refreshFragment(relateContactFragment, null, true);
            }
        });
    }

    /**
     * The fragment reads the keys "fragment_right", "org_id", "corp_id" and "is_root"; the values
     * are the activity's fields at the moment of the call.
     */
    private void setMyArgments(RelateContactFragment relateContactFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_right", mMenu_layout_right_positionX);
        bundle.putString("org_id", mCurrentOrgId);
        bundle.putString("corp_id", mCurrentCorpId);
        bundle.putBoolean("is_root", mIsRootOrg);
        relateContactFragment.setMyArguments(bundle);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawer_layout;
    }

    private void refreshList(RelateContactFragment relateContactFragment) {
        relateContactFragment.loadContact();
    }

    /**
     * Any exception, including a NullPointerException when the fragment is null, is printed and
     * logged instead of being thrown to the caller.
     */
    public void refreshFragment(RelateContactFragment relateContactFragment, String searchKey, boolean isRefresh) {
        try {
            relateContactFragment.loadContactWithkey(searchKey, isRefresh);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("lc", e.toString());
        }
    }

    /**
     * root and mCurrentOrgId must be non-null, because both are dereferenced below. The first call
     * creates the fragment and commits a replace into fragment_layout. Later calls only update the
     * arguments and call changePos, and reload first when isRefresh is true.
     */
    public void showFragment(boolean isRefresh) {
        boolean isNew = false;
        if (relateContactFragment == null) {
            createRelateContactFragment();
            isNew = true;
        }

        // For example, with root org "1", a current org of "1" gives is_root true and "5" gives
        // false.
        if(mCurrentOrgId.equals(root.getOrg_id())){
            mIsRootOrg = true;
        }else{
            mIsRootOrg = false;
        }

        setMyArgments(relateContactFragment);

        if (isRefresh) {
            refreshList(relateContactFragment);
        }

        if (isNew) {
            FragmentManager fm = getSupportFragmentManager();
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // was saved, at the cost that it may be lost on restore.
            fm.beginTransaction().replace(R.id.fragment_layout, relateContactFragment).commitAllowingStateLoss();
        } else {
            relateContactFragment.changePos();
        }
    }

    /**
     * Protected so that a subclass can supply its own fragment type.
     */
    protected void createRelateContactFragment() {
        relateContactFragment = new RelateContactFragment();
    }

    /**
     * The right edge is the drawer's left x on screen plus its width, so a 600px drawer at x 0
     * gives 600.
     */
    private void setMenuRight(View drawerView) {

        int Location[] = new int[2];
        drawerView.getLocationOnScreen(Location);
        int x = Location[0];
        int y = Location[1];
        mMenu_layout_right_positionX = x + drawerView.getWidth();
        MyLogger.getLogger(TAG).i("mMenu_layout_right_positionX: " + mMenu_layout_right_positionX);

    }

    /**
     * Full pass: queries all organizations, contacts and contact-org rows for the corp, then
     * builds both maps and a counted tree in local variables. The activity fields are assigned
     * only when a root with non-empty corp, org and parent ids is found. Any early return leaves
     * the fields from the earlier pass as they were. The activity lock is held throughout, so the
     * synchronized getters wait for this pass.
     */
    private void getRootDecentTreeEx()
    {
        synchronized (this)
        {
            Log.e("zll", "relate real load start: " + System.currentTimeMillis() / 1000 % 1000);

            // corp is non-null here, because this pass is reached only through the thread that
            // initData starts when a Corporation was found.
            if (corp.getCorp_id() == 0) return;

            String corp_id = String.valueOf(corp.getCorp_id());
            List<RelateOrganization> orgList = RelateOrgDaoHelper.getInstance().getListByCorpId(corp_id);

            if(orgList == null) return;

            List<RelateContact> contactList =  RelateContactDaoHelper.getInstance().getListByCorpId(corp_id);

            if(contactList == null) return;

            List<RelateContactOrg> contactOrgList =  RelateContactOrgDaoHelper.getInstance().getListByCorpId(Long.parseLong(corp_id));

            if(contactOrgList == null) return;

            // For example, rows (u1,A), (u1,B) and (u2,A) give {u1:[A,B], u2:[A]}.
            HashMap<String, List<String>> contactUidOrgIdMap = new HashMap<>();
            for(RelateContactOrg co : contactOrgList){
                String uid = co.getUid();
                if(contactUidOrgIdMap.containsKey(uid)){
                    List<String> orgIdList = contactUidOrgIdMap.get(uid);
                    orgIdList.add(co.getOrg_id());
                }else {
                    List<String> orgIdList = new ArrayList<>();
                    orgIdList.add(co.getOrg_id());
                    contactUidOrgIdMap.put(uid, orgIdList);
                }
            }

            int contactSize = contactList.size();
            // For example, contacts whose OrgId_arr values are ",A,B,", ",A," and ",A,B," give
            // {",A,B,":[0,2], ",A,":[1]}.
            HashMap<String, List<Integer>> orgArrIndexListMap = new HashMap<>();
            for(int i = 0; i< contactSize; i++){

                RelateContact c = contactList.get(i);
                String orgarr = c.getOrgId_arr();
                if(orgArrIndexListMap.containsKey(orgarr)){
                    List<Integer> contactIndexList = orgArrIndexListMap.get(orgarr);
                    contactIndexList.add(i);
                }else {
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(i);
                    orgArrIndexListMap.put(orgarr, indexList);
                }
            }

            RelateOrganization tempRoot = getRootOrg(orgList, corp.getCorp_id());
            if (tempRoot != null
                    && !TextUtils.isEmpty(tempRoot.getCorp_id())
                    && !TextUtils.isEmpty(tempRoot.getOrg_id())
                    && !TextUtils.isEmpty(tempRoot.getParent_id()))
            {
                List<FileBean> datas = new ArrayList<>();
                // The counts in the labels come from each organization's stored contact count, not
                // from the maps built above.
                buildOrganizationReversely(orgList, tempRoot, null, tempRoot, datas);
                Log.e("zll", "relate real load finish: " + System.currentTimeMillis() / 1000 % 1000);
                // The lock is already held, so this block re-enters it; all seven fields are taken
                // from this one pass, and only after every step has succeeded.
                synchronized (this)
                {
                    root = tempRoot;
                    mContactUidOrgIdMap = contactUidOrgIdMap;
                    mOrgArrIndexListMap = orgArrIndexListMap;
                    mOrgList = orgList;
                    mContactList = contactList;
                    mContactOrgList = contactOrgList;
                    mDatas = datas;
                }
            }
        }
    }

    /**
     * 加载 分页的 联系人信息
     */
    private synchronized void getRootDecentTreeEx(int limit)
    {
        // First pass: the same steps as the full pass, but limit goes to the contact and
        // contact-org queries, the activity fields are written as it goes, and the tree is built
        // with -1 counts. An early return can therefore leave some fields from this pass set while
        // others stay null.
        Log.e("zll", "relate limit load start: " + System.currentTimeMillis() / 1000 % 1000);

        if (corp.getCorp_id() == 0) return;

            String corp_id = String.valueOf(corp.getCorp_id());
            mOrgList = RelateOrgDaoHelper.getInstance().getListByCorpId(corp_id);

            if(mOrgList == null) return;

            mContactList =  RelateContactDaoHelper.getInstance().getListByCorpId(corp_id, limit);

            if(mContactList == null) return;

            mContactOrgList =  RelateContactOrgDaoHelper.getInstance().getListByCorpId(Long.parseLong(corp_id), limit);

            if(mContactOrgList == null) return;

            mContactUidOrgIdMap = new HashMap<>();
            for(RelateContactOrg co : mContactOrgList){
                String uid = co.getUid();
                if(mContactUidOrgIdMap.containsKey(uid)){
                    List<String> orgIdList = mContactUidOrgIdMap.get(uid);
                    orgIdList.add(co.getOrg_id());
                }else {
                    List<String> orgIdList = new ArrayList<>();
                    orgIdList.add(co.getOrg_id());
                    mContactUidOrgIdMap.put(uid, orgIdList);
                }
            }

            int contactSize = mContactList.size();
            mOrgArrIndexListMap = new HashMap<>();
            for(int i = 0; i< contactSize; i++){

                RelateContact c = mContactList.get(i);
                String orgarr = c.getOrgId_arr();
                if(mOrgArrIndexListMap.containsKey(orgarr)){
                    List<Integer> contactIndexList = mOrgArrIndexListMap.get(orgarr);
                    contactIndexList.add(i);
                }else {
                    List<Integer> indexList = new ArrayList<>();
                    indexList.add(i);
                    mOrgArrIndexListMap.put(orgarr, indexList);
                }
            }

            // root stays null when no organization has parent "0" for this corp; the handler then
            // shows the empty tree without the fragment.
            root = getRootOrg(mOrgList, corp.getCorp_id());
            if (root != null
                    && !TextUtils.isEmpty(root.getCorp_id())
                    && !TextUtils.isEmpty(root.getOrg_id())
                    && !TextUtils.isEmpty(root.getParent_id()))
            {
                // mDatas is cleared and refilled in place; this pass runs before any adapter has
                // been created.
                mDatas.clear();
                buildOrganizationReverselyNoCount(mOrgList, root, null, root, mDatas);
                Log.e("zll", "relate limit load finish: " + System.currentTimeMillis() / 1000 % 1000);
            }

    }

    /**
     * 树形显示
     */
    private void buildOrganizationReversely(List<RelateOrganization> list, RelateOrganization current, RelateOrganization parent, RelateOrganization root, List<FileBean> datas) {

        // Pre-order depth-first walk from current that adds one FileBean(id, parent id,
        // "name,count") per organization. The root row uses the fixed label "全部" and its own
        // parent id. Direct children of root also get root's parent id ("0", from getRootOrg)
        // instead of root's id, so they sit beside root at the top level, while deeper rows point
        // at their parent. For example, root 1, child 2 and grandchild 3 give rows (1,0), (2,0)
        // and (3,2).
        if (current.getOrg_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(root.getOrg_id(), root.getParent_id(), "全部" + "," + root.getContact_count()));
        } else if (current.getParent_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(current.getOrg_id(), root.getParent_id(), current.getName() + "," + current.getContact_count()));
        } else {
            datas.add(new FileBean(current.getOrg_id(), parent.getOrg_id(), current.getName() + "," + current.getContact_count()));
        }

        // Children come from a full scan of list in list order, so building n organizations costs
        // about n² comparisons.
        List<RelateOrganization> desc = getDescdents(list, current.getOrg_id());
        if (desc != null && desc.size() > 0) {
            for (RelateOrganization o : desc) {
                buildOrganizationReversely(list, o, current, root, datas);
            }
        }
    }

    /**
     * 树形显示
     */
    private void buildOrganizationReverselyNoCount(List<RelateOrganization> list, RelateOrganization current, RelateOrganization parent, RelateOrganization root, List<FileBean> datas) {

        // Same walk and parent rules as buildOrganizationReversely, but every label ends in ",-1"
        // because the first pass shows no counts.
        if (current.getOrg_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(root.getOrg_id(), root.getParent_id(), "全部" + "," + "-1"));
        } else if (current.getParent_id().equals(root.getOrg_id())) {
            datas.add(new FileBean(current.getOrg_id(), root.getParent_id(), current.getName() + "," + "-1"));
        } else {
            datas.add(new FileBean(current.getOrg_id(), parent.getOrg_id(), current.getName() + "," + "-1"));
        }

        List<RelateOrganization> desc = getDescdents(list, current.getOrg_id());
        if (desc != null && desc.size() > 0) {
            for (RelateOrganization o : desc) {
                buildOrganizationReverselyNoCount(list, o, current, root, datas);
            }
        }
    }

    /**
     * 获取根节点
     */
    private RelateOrganization getRootOrg(List<RelateOrganization> list, long corpId) {
        // Returns the first organization whose parent is "0" and whose corp id string equals
        // corpId (12 matches "12"); returns null for an empty list or when nothing matches.
        RelateOrganization ret = null;
        for (RelateOrganization o : list) {
            if (o.getParent_id().equals("0") && o.getCorp_id().equals(String.valueOf(corpId))) {
                ret = o;
                break;
            }
        }
        return ret;
    }

    /**
     * 获取二级节点
     */
    private List<RelateOrganization> getDescdents(List<RelateOrganization> list, String orgId) {
        // Returns only direct children, in list order; the result is empty, never null, when there
        // are none.
        List<RelateOrganization> ret = new ArrayList<RelateOrganization>();
        for (RelateOrganization o : list) {
            if (o.getParent_id().equals(orgId)) {
                ret.add(o);
            }
        }
        return ret;
    }

    /**
     * 获取二级节点
     */
    private synchronized List<RelateOrganization> getDescdents(List<RelateOrganization> list, String orgId, String corpId) {
        // Same as the two-argument form, but the child's corp id must also equal corpId.
        List<RelateOrganization> ret = new ArrayList<RelateOrganization>();
        for (RelateOrganization o : list) {
            if (o.getParent_id().equals(orgId) && o.getCorp_id().equals(corpId)) {
                ret.add(o);
            }
        }
        return ret;
    }

    private long getNumOfContactsByCorpId(List<RelateContact> list, String corpId) {

        // Counts distinct uids among the contacts of corpId; a contact listed under several orgs
        // counts once, because HashSet.add returns false for a uid already seen.
        HashSet<String> keys = new HashSet<String>();
        long ret = 0;
        for (RelateContact contact : list) {
            if (contact.getCorp_id().equals(corpId) && keys.add(contact.getUid())) {
                ret++;
            }
        }
        return ret;
    }

    private long getNumOfContactsByCorpIdAndOrgId(List<Contact> list, String orgId, String corpId) {

        // Matches orgId as a comma-delimited item, so OrgId_arr needs commas at both ends: ",13,"
        // does not match orgId "3", because ",3," is not a substring of it.
        HashSet<String> keys = new HashSet<String>();
        long ret = 0;
        for (Contact contact : list) {
            if (contact.getOrgId_arr().contains("," + orgId + ",") && contact.getCorp_id().equals(corpId) && keys.add(contact.getUid())) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * 树形显示计算每个节点人数
     */
    private synchronized long getNumOfContactsByCorpIdAndOrgId(List<RelateContact> contactList, HashMap<String, List<Integer>> orgArrIndexListMap, String orgId, String corpId) {

        // Visits only the distinct OrgId_arr strings containing ","+orgId+"," and then their
        // contact indices, not every contact. For example, with {",1,2,":[0,2], ",1,":[1]} and
        // orgId 2, only contacts 0 and 2 are checked, and they count once if they share a uid. Any
        // exception makes the count 0.
        HashSet<String> keys = new HashSet<String>();
        long ret = 0;

        RelateContact c = null;

        try {

            for (String orgarr : orgArrIndexListMap.keySet()) {

                if (orgarr.contains("," + orgId + ","))
                {
                    List<Integer> contactIndexList = orgArrIndexListMap.get(orgarr);
                    for(Integer index : contactIndexList){
                        c = contactList.get(index);
                        if (c.getCorp_id().equals(corpId) && keys.add(c.getUid())) {
                            ret++;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            MyLogger.getLogger("RelateContactActivity").e(c.toString());
            ret = 0;
        }

        return ret;
    }

    private class DrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // showFragment dereferences root and mCurrentOrgId, so nothing is done until a load has
            // set them.
            if (root == null || mCurrentOrgId == null) {
                return;
            }
            // For example, a 600px drawer at slideOffset 0.5 gives 300, which is compared below
            // with the pop icon's width.
            mMenu_layout_right_positionX = (int) (mMenu_layout_left.getWidth() * slideOffset);
            // The fragment exists here: mCurrentOrgId is only ever set together with a
            // showFragment call, which creates the fragment.
            if (mMenu_layout_right_positionX > mMenu_layout_pop.getWidth()) {
                relateContactFragment.setDrawerPushVisible(true);
            } else {
                relateContactFragment.setDrawerPushVisible(false);
            }
            // Sends the new edge to the fragment through showFragment's arguments and changePos on
            // every slide step.
            showFragment(false);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (root == null || mCurrentOrgId == null) {
                return;
            }
            setMenuRight(drawerView);
            isDrawerOpend = true;
            showFragment(false);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if (root == null || mCurrentOrgId == null) {
                return;
            }
            setMenuRight(drawerView);
            isDrawerOpend = false;
            showFragment(false);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

    private class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            // Only touches right of the open drawer's edge are handled here; other touches return
            // false and go to the DrawerLayout's own handling.
            if (isDrawerOpend && event.getX() > mMenu_layout_right_positionX) {
                if (!mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawer_layout.openDrawer(Gravity.LEFT);
                }
                // The touch goes to the fragment first; if the fragment does not consume it, the
                // drawer closes. The event is consumed either way.
                if (!relateContactFragment.onTouch(v, event)) {
                    if (mDrawer_layout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawer_layout.closeDrawer(Gravity.LEFT);
                    }
                }
                consumed = true;
            }
            return consumed;
        }
    }

    private TreeListViewAdapter.OnTreeNodeClickListener mListener = new TreeListViewAdapter.OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            ((SimpleTreeListViewAdapter)mAdapter).setSelectItem(position);
            // old is kept to tell a real change of organization apart from a click on the current
            // one or the first selection.
            String old = mCurrentOrgId;
            mCurrentOrgId = node.getId();
            // Reloads the fragment's list for the new organization before the event below is
            // posted.
            showFragment(true);
            if(!TextUtils.isEmpty(old) && !TextUtils.isEmpty(mCurrentCorpId) && !TextUtils.equals(old, mCurrentOrgId)){
                // Only SelectRelateMemberActivity gets the search reset and the event; the cast
                // requires that activity's fragment to be a SelectRelateContactFragment.
                if(RelateContactActivity.this instanceof SelectRelateMemberActivity){
                    ((SelectRelateContactFragment)relateContactFragment).setSearchMode(false);
                    EventBus.getDefault().post(new ChangeRelateNodeEvent());
                }
            }
        }
    };
}
