/*
 * Lists the contacts of one organization in a company directory, either for viewing them or for
 * picking phone numbers, with a second list that shows keyword search results. The org id, corp id
 * and root flag arrive through setMyArguments, and the mode arrives through the arguments bundle.
 * onCreateView wires both lists and runs init to build the adapters; loadContact then filters the
 * parent container's in-memory contacts on a pool thread and hands the result to the main thread
 * through the handler. In the select modes, picked numbers live in resultMap, which both adapters
 * and the selection callback share, with a combined cap of 100 that includes numbers chosen
 * earlier. onTouch forwards touches to the visible list and keeps the last event, so item clicks
 * can tell a checkbox tap from a row tap.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.contact.ContactPushEvent;
import com.evrerel.qidian.app.event.contact.SelectContactCountEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.DrawerListView;
import com.evrerel.qidian.contact.adapter.ContactIndexListAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.fragment.SelectNetContactFragment;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Serves as the touch listener given to both lists, so touches pass through onTouch before the
 * list sees them; it holds all list, search and selection state for one organization page.
 */
public class NetContactFragment extends BaseFragment implements View.OnTouchListener {
    private static final String TAG = "NetContactFragment";

    /**
     * Adapter for the full list. initAdapter builds it with the same clickType, resultMap and
     * callback as mSearchAdapter, so a number picked in either list shows as picked in both.
     */
    protected ContactIndexListAdapter mAdapter;
    private ContactIndexListAdapter mSearchAdapter;
    private TextView mTextView;
    private Dialog loadingDialog;
    private Dialog saveToLocalDialog;

    private DrawerListView mListView;
    private DrawerListView mSearchListView;
    private DrawerLayout mParentDrawerLayout;
    private ImageView mDrawer_push;
    /**
     * Organization id matched against each contact's comma-wrapped orgId_arr. It and the two
     * fields below stay null or false until setMyArguments is called.
     */
    private String mOrgId;
    private String mCorpId;
    /**
     * When true, loadContact uses the root queries, which skip the isDecentContact check.
     */
    private boolean mIsRoot;
    /**
     * Width in pixels that changePos gives the text view; a value of 0 or 1 hides it instead.
     */
    private int mFragmentRight;
    /**
     * Last width applied by changePos, so a repeat call with the same width skips the relayout.
     */
    private int preFragmentRight = 0;
    private float downX,downY,upX,upY;
    /**
     * Raw coordinates of the last ACTION_DOWN seen by onTouch. Each ACTION_MOVE is compared
     * against them to spot a leftward swipe.
     */
    float lastTouchX = 0;
    float lastTouchY = 0;

    /**
     * Contacts shown by the main list. Only the handler replaces its contents, on the main thread,
     * copying them from queryContactList.
     */
    protected List<Contact> contactList = new ArrayList<Contact>();
    /**
     * Filled by loadContact on a pool thread. The query methods return a new list that is assigned
     * here, and the handler then copies it into contactList.
     */
    private List<Contact> queryContactList = new ArrayList<Contact>();
    /**
     * Contacts shown by the search list. loadContactWithkey rebuilds it, and the search long press
     * and the select-all methods read it.
     */
    protected ArrayList<Contact> mSearchContactList = new ArrayList<Contact>();

    /**
     * Mode of the page, set by init and null before that. loadContact treats null like a mode that
     * is neither detail nor select.
     */
    private ClickType clickType = null;

    /**
     * True while the search list is visible; the select-all methods use it to choose which list to
     * walk.
     */
    protected boolean searchMode = false;
    /**
     * Cleared when a save to the address book starts and set again when addContact reports back or
     * the name is empty. A second tap on the confirm button therefore does nothing while a save is
     * running.
     */
    private boolean isSaveLoalAvailable = true;

    private static final long SEVEN_DAYS_SECONDS = 604800;

    public static final String SHORT_OR_LONG = "short_or_long";

    public static final String SELECT_OR_DETAIL = "select_or_detail";
    public static final String SELECT_PHONE_LIST = "select_phone_list";
    /**
     * Numbers already chosen before this page opened. Their checkboxes are disabled through
     * isCheckBoxEnable, and their count is added to resultMap's size when checking the limit of
     * 100.
     */
    private ArrayList<String> selectedPhoneList;

    /**
     * Picked numbers mapped to their contact. The keys are phone numbers, because every caller
     * passes a number to onSelected; each init call replaces this with an empty map.
     */
    private HashMap<String, Contact> resultMap;

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    private static final int MSG_CONTACTS_LIST = 10;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages sent from the load pool thread and the save thread therefore run their cases on
     * that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CONTACTS_LIST:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // Copying into contactList means the next load, which clears queryContactList
                    // on the pool thread, never touches the list the adapter is showing.
                    contactList.clear();
                    contactList.addAll(queryContactList);
                    if (mSearchListView != null) {
                        mSearchListView.setVisibility(View.GONE);
                    }
                    // A finished load always returns the page to the main list and leaves search
                    // mode.
                    searchMode = false;
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setData(contactList);
                    break;
                // Result codes sent by addContact: 3 saved, 4 already in the address book, 5
                // failed. Each one re-enables saving and shows the string carried in msg.obj.
                case 3: // 保存成功
                case 4: // 数据已存在
                case 5: // 保存失败
                    isSaveLoalAvailable = true;
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With no arguments bundle, init falls back to DETAIL mode and leaves selectedPhoneList null.
     */
    public static NetContactFragment newInstance() {
        return new NetContactFragment();
    }

    /**
     * Puts no SHORT_OR_LONG value, so when forSelect is true init reads the default 0 and picks
     * SELECT, the long-number mode.
     */
    public static NetContactFragment newInstance(boolean forSelect, ArrayList<String> selectPhoneList) {
        NetContactFragment fragment = new NetContactFragment();
        Bundle bundle = new Bundle();
        if (forSelect)
            bundle.putInt(SELECT_OR_DETAIL, 1);
        else
            bundle.putInt(SELECT_OR_DETAIL, 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectPhoneList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * forSelect true with selectShortnum true gives SHORT mode. selectShortnum is ignored when
     * forSelect is false, which gives DETAIL.
     */
    public static NetContactFragment newInstance(boolean forSelect, boolean selectShortnum, ArrayList<String> selectPhoneList) {
        NetContactFragment fragment = new NetContactFragment();
        Bundle bundle = new Bundle();
        if (forSelect)
            bundle.putInt(SELECT_OR_DETAIL, 1);
        else
            bundle.putInt(SELECT_OR_DETAIL, 0);
        if(selectShortnum)
            bundle.putInt(SHORT_OR_LONG, 1);
        else
            bundle.putInt(SHORT_OR_LONG, 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectPhoneList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Absent keys read as 0, null and false. The load started in onCreateView and the click
     * listeners use these values, so they need to be set before the view is created.
     */
    public void setMyArguments(Bundle bundle) {
            mFragmentRight = bundle.getInt("fragment_right");

            mOrgId = bundle.getString("org_id");
            mCorpId = bundle.getString("corp_id");
            mIsRoot = bundle.getBoolean("is_root");
    }

    /**
     * Hides the text view, or resizes it to the fragment's right offset.
     * */
    public void changePos() {
        // Widths of 0 or 1 hide the text view, looking it up in the root view first if it has not
        // been found yet.
        if (mFragmentRight <= 1) {
            if (mTextView == null) {
                if (null != mRootView) {
                    mTextView = (TextView) mRootView.findViewById(R.id.tv_textView);
                    mTextView.setVisibility(View.GONE);
                }
            } else {
                mTextView.setVisibility(View.GONE);
            }
        } else {
            if (preFragmentRight == mFragmentRight) {
            } else {
                // INVISIBLE keeps the view taking layout space, so the new width still reserves
                // mFragmentRight pixels while nothing is drawn.
                mTextView.setVisibility(View.INVISIBLE);
                // New params are built from the current ones, and only the width is replaced with
                // mFragmentRight.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mTextView.getLayoutParams());
                params.width = mFragmentRight;
                mTextView.setLayoutParams(params);
                mTextView.requestLayout();
                preFragmentRight = mFragmentRight;
            }
        }
    }

    /**
     * Switches the arrow icon of the drawer button.
     * */
    public void setDrawerPushVisible(boolean isVisible){
        // true shows the left-pointing arrow and false the plain arrow. Both do nothing until
        // onCreateView has found the button.
        if (isVisible){
            if (mDrawer_push != null)
                mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow_lef));
        } else {
            if (mDrawer_push != null)
                mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
        }
    }


    /**
     * The mode comes from SELECT_OR_DETAIL: 1 with SHORT_OR_LONG 1 gives SHORT, 1 with any other
     * value gives SELECT, and any other value or no bundle gives DETAIL. init needs both list
     * views because it attaches the new adapters to them, and it drops any earlier selection by
     * making a new resultMap.
     */
    public void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt(SELECT_OR_DETAIL);
            if (type == 1){
                int shortorlong = bundle.getInt(SHORT_OR_LONG);
                if(shortorlong == 1){
                    clickType = new ClickType(ClickType.Type.SHORT);
                }else {
                    clickType = new ClickType(ClickType.Type.SELECT);
                }
            } else {
                clickType = new ClickType(ClickType.Type.DETAIL);
            }
            selectedPhoneList = bundle.getStringArrayList(SELECT_PHONE_LIST);
            // A missing list becomes empty, so isCheckBoxEnable and the limit check of 100 can
            // read it.
            if(selectedPhoneList == null)
                selectedPhoneList = new ArrayList<String>();
        } else{
            clickType = new ClickType(ClickType.Type.DETAIL);
        }

        resultMap = new HashMap<String, Contact>();

        initAdapter();

        mListView.setAdapter(mAdapter);
        mSearchListView.setAdapter(mSearchAdapter);
    }

    /**
     * Hands out the live map, so later picks and unpicks show up in it.
     */
    public HashMap<String, Contact> getSelectedContacts(){
        return resultMap;
    }

    /**
     * Both adapters get the same resultMap and mSelectCallBack, so this must run after init has
     * created resultMap.
     */
    protected void initAdapter() {
        mAdapter = new ContactIndexListAdapter(getActivity(),
                R.layout.contact_index_list_item_custom, clickType, resultMap, mSelectCallBack);
        mSearchAdapter = new ContactIndexListAdapter(getActivity(),
                R.layout.contact_index_list_item_custom, clickType, resultMap, mSelectCallBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.getLogger(TAG).i("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MyLogger.getLogger(TAG).i("onCreateView");

        // The inflated view is kept across onCreateView calls and reused, while the listeners
        // below are set again on every call.
        if (mRootView == null) {
            mRootView = inflater.inflate(
                    R.layout.fragment_tab_contact_net_contact, container, false);
        }

            // The parent fragment has to be a NetContactFragmentContainer. Its drawer, contact
            // list, org list and uid-to-org map are used throughout this class.
            mParentDrawerLayout = ((NetContactFragmentContainer)getParentFragment()).getDrawerLayout();

            mListView = (DrawerListView) mRootView.findViewById(R.id.contact_index_List);
            mListView.setFlag("net_contact", mParentDrawerLayout, this);
            mSearchListView = (DrawerListView) mRootView.findViewById(R.id.contact_search_List);
            mSearchListView.setFlag("net_contact", mParentDrawerLayout, this);

        mTextView = (TextView) mRootView.findViewById(R.id.tv_textView);
        mDrawer_push = (ImageView) mRootView.findViewById(R.id.iv_drawer_menu_push);
        mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
        // Tapping the arrow opens the parent's left drawer when it is closed.
        mDrawer_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentDrawerLayout != null) {
                    if (!mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mParentDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });

        // Positions are shifted down by one before indexing the adapter data, so list position 1
        // is data index 0.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("dbg", "mListView.onItemClick:" + position);
                // When a leftward swipe in onTouch has cleared canClick, the click is swallowed
                // and the last line sets canClick again for the next click.
                if (canClick){
                // Outside SELECT mode, or when onTouch stored no touch event, the adapter handles
                // the click as a plain item click; SHORT mode also lands here.
                if(clickType.getType() != ClickType.Type.SELECT || motionEvent== null){
                    mAdapter.setOrgId(mOrgId);
                    mAdapter.setCorpId(mCorpId);
                    mAdapter.onItemClick(parent, view, position - 1);
                    return;
                }else{
                        //如果是选择类型界面，点击事件分别分发到checkbox点击和条目点击
                        //按下的时候，判断点击位置
                        mAdapter.setOrgId(mOrgId);
                        mAdapter.setCorpId(mCorpId);
                        CheckBox check = (CheckBox) view.findViewById(R.id.select_check);

                        int[] checklocs = new int[2];
                        check.getLocationInWindow(checklocs);

                        Rect rectcheck = new Rect();
                        check.getHitRect(rectcheck);
                        int[] listlocs = new int[2];
                        mListView.getLocationOnScreen(listlocs);
                        // onTouch has already shifted motionEvent by the list's x and y;
                        // subtracting the row's position and the list's top on screen gives
                        // row-local coordinates. Example: event y 700, row y 600 and a list top of
                        // 50 on screen give y = 50.
                        int x = (int) (motionEvent.getX() - view.getX());
                        int y = (int) (motionEvent.getY() - view.getY() - listlocs[1]);

                        // The checkbox counts as hit when the point lies between the row's
                        // top-left corner and the right and bottom edges of the checkbox's hit
                        // rect.
                        if(x>=0 && x<=rectcheck.right && y>=0 && y<=rectcheck.bottom){
                            //checkbox
                            ListItem listItem = mAdapter.getmDatas().get(position - 1);
                            if(listItem == null)
                                return;
                            Contact contact = null;
                            if (listItem.getType() == ListItem.CONTACT)
                                contact = ((Contact) listItem.getData());
                            if(contact == null)
                                return;
                            if(mSelectCallBack == null)
                                return;
                            // Ticking selects the contact's numbers from firstIndex on, skipping
                            // disabled ones. The first entry of phone_arr is left out when the
                            // adapter says the long number is not visible. Example: phone_arr
                            // "a,b,c" with the long number hidden tries only b and c.
                            if(!check.isChecked()){
                                boolean success = false;
                                boolean visible = false;
                                visible = mAdapter.isContactLongVisible(contact);
                                String[] phones = contact.getPhone_arr().split(",");
                                int firstIndex = 0;
                                if(visible){
                                    firstIndex = 0;
                                }else{
                                    firstIndex = 1;
                                }
                                for(int i = firstIndex; i < phones.length; i++){
                                    if(!mSelectCallBack.isCheckBoxEnable(phones[i]))
                                        continue;
                                    SelectResultType result = mSelectCallBack.onSelected(phones[i], contact);
                                    if(result == SelectResultType.SUCCESS){
                                        success = true;
                                    }
                                }
                                // The box ends up ticked only if at least one number was newly
                                // added. If every number was already in the map or the limit was
                                // reached, it stays clear.
                                if(success)
                                    check.setChecked(true);
                                else
                                    check.setChecked(false);
                            }else{
                                // Unticking removes the same range of numbers; a number not in the
                                // map just returns NOT_CONTAIN.
                                boolean visible = false;
                                visible = mAdapter.isContactLongVisible(contact);
                                String[] phones = contact.getPhone_arr().split(",");
                                int firstIndex = 0;
                                if(visible){
                                    firstIndex = 0;
                                }else{
                                    firstIndex = 1;
                                }
                                for(int i = firstIndex; i < phones.length; i++){
                                    mSelectCallBack.onUndoSelected(phones[i]);
                                }
                            }
                            // Posts the new selection count whether or not the tick changed
                            // anything.
                            mSelectCallBack.refreshView();
                        }else{
                            //item body
                            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_phone_list);
                            // When the row's number sub-list is hidden, a tap outside the checkbox
                            // is a plain item click.
                            if(ll.getVisibility() == View.GONE || ll.getVisibility() == View.INVISIBLE){
                                mAdapter.onItemClick(parent, view, position - 1);
                            }else{
                                //点击item
                                ListItem listItem = mAdapter.getmDatas().get(position - 1);
                                if(listItem == null)
                                    return;
                                Contact contact = null;
                                if (listItem.getType() == ListItem.CONTACT)
                                    contact = ((Contact) listItem.getData());
                                if(contact == null)
                                    return;
                                if(mSelectCallBack == null)
                                    return;
                                boolean visible = false;
                                visible = mAdapter.isContactLongVisible(contact);
                                String[] phones = contact.getPhone_arr().split(",");
                                // phonelist lines up with the children of ll: child i is the row
                                // for phonelist entry i. Children beyond the list's size are never
                                // tested.
                                ArrayList<String> phonelist = new ArrayList<String>();
                                if(visible){
                                    for(String phone : phones){
                                        phonelist.add(phone);
                                    }
                                }else{
                                    for(int i = 1; i < phones.length; i++){
                                        phonelist.add(phones[i]);
                                    }
                                }
                                boolean hit = false;
                                for(int i = 0; i < ll.getChildCount(); i++){
                                    View childview = ll.getChildAt(i);
                                    Rect rect = new Rect();
                                    childview.getHitRect(rect);
                                    if(i < phonelist.size()){
                                        String phone = phonelist.get(i);
                                        // Each child's hit rect is in ll's coordinates, so its top
                                        // and bottom are moved down by ll's y before comparing
                                        // with the row-local point.
                                        if(x >= rect.left && x <= rect.right && y >= rect.top + ll.getY()
                                                && y <= rect.bottom + ll.getY()){
                                            hit = true;
                                            //判断点击在item且有手机号显示
                                            CheckBox cb = (CheckBox) childview.findViewById(R.id.cb_item_check);
                                            // A number chosen before this page opened ends the
                                            // click at once, with no item click and no change.
                                            if(mSelectCallBack.isCheckBoxEnable(phone)){
                                                // A ticked number is unticked and removed, and an
                                                // unticked one is added. After adding, the box is
                                                // ticked on CONTAIN and cleared on MAX_NUM; on
                                                // SUCCESS it is not touched here, because onSelected
                                                // has already told both adapters the data changed.
                                                if(cb.isChecked()){
                                                    cb.setChecked(false);
                                                    if(mSelectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS){
                                                        mSelectCallBack.refreshView();
                                                    }
                                                }else{
                                                    SelectResultType result = mSelectCallBack.onSelected(phone, contact);
                                                    if(result == SelectResultType.SUCCESS){
                                                        mSelectCallBack.refreshView();
                                                    }else if(result == SelectResultType.CONTAIN){
                                                        cb.setChecked(true);
                                                    }else if(result == SelectResultType.MAX_NUM){
                                                        cb.setChecked(false);
                                                    }
                                                }
                                            }else{
                                                return;
                                            }
                                            break;
                                        }
                                    }
                                }
                                // A tap on the row body that hit no number row is handled as a
                                // plain item click.
                                if(hit == false){
                                    //点击item，但没击中checkbox
                                    mAdapter.onItemClick(parent, view, position - 1);
                                }
                            }
                        }

                        // Clearing the stored event means a later click with no fresh touch falls
                        // back to the plain item-click branch.
                        motionEvent = null;
                }
                }

                canClick = true;
            }
        });
        // A long press offers to save the contact to the device address book, but only in DETAIL
        // mode and only when the list's save flag is clear. onTouch clears that flag on a leftward
        // swipe.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {
                boolean flag = mListView.getSave();

                if (clickType != null && clickType.getType() == ClickType.Type.DETAIL) {
                    if (!flag) {
                        saveToLocalDialog = DialogFactory.getConfirmDialogCustomed(getActivity(),
                                "提示", "是否保存至个人通信录", "否", "是",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveToLocalDialog.dismiss();
                                    }
                                },

                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The contact is read from contactList when the confirm
                                        // button is pressed, using the long-pressed position
                                        // shifted down by one.
                                        final Contact contact = contactList.get(position - 1);
                                        // Only one save runs at a time: the flag is cleared here
                                        // and set again by the handler or by the empty-name branch
                                        // below.
                                        if (isSaveLoalAvailable) {
                                            isSaveLoalAvailable = false;
                                            if (TextUtils.isEmpty(contact.getName())) {
                                                isSaveLoalAvailable = true;
                                                ToastUtil.showToast(getActivity(), R.string.contactorphone_is_null);
                                            } else {
                                                addContact(contact);
                                            }
                                        }
                                    }
                                });
                        saveToLocalDialog.show();
                    }
                }
                // The save flag is cleared after every long press, whether or not a dialog was
                // shown. Returning true consumes the press, so no click follows it.
                mListView.setSave(false);
                return true;
            }
        });
        // Mirrors the main list's click handling for the search results, using the search adapter
        // and the search list's screen position. A change to one of these two listeners usually
        // needs the same change in the other.
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("dbg", "onItemClick");
                if (canClick){
                if(clickType.getType() != ClickType.Type.SELECT || motionEvent == null){
                    mSearchAdapter.setOrgId(mOrgId);
                    mSearchAdapter.setCorpId(mCorpId);
                    mSearchAdapter.onItemClick(parent, view, position - 1);
                    return;
                }else{
                    //如果是选择类型界面，点击事件分别分发到checkbox点击和条目点击
                    //按下的时候，判断点击位置
                    mSearchAdapter.setOrgId(mOrgId);
                    mSearchAdapter.setCorpId(mCorpId);
                    CheckBox check = (CheckBox) view.findViewById(R.id.select_check);
                    int[] checklocs = new int[2];
                    check.getLocationInWindow(checklocs);

                    Rect rectcheck = new Rect();
                    check.getHitRect(rectcheck);
                    int[] listlocs = new int[2];
                    mSearchListView.getLocationOnScreen(listlocs);
                    int x = (int) (motionEvent.getX() - view.getX());
                    int y = (int) (motionEvent.getY() - view.getY() - listlocs[1]);

                    if(x>=0 && x<=rectcheck.right && y>=0 && y<=rectcheck.bottom){
                        ListItem listItem = mSearchAdapter.getmDatas().get(position - 1);
                        if(listItem == null)
                            return;
                        Contact contact = null;
                        if (listItem.getType() == ListItem.CONTACT)
                            contact = ((Contact) listItem.getData());
                        if(contact == null)
                            return;
                        if(mSelectCallBack == null)
                            return;
                        if(!check.isChecked()){
                            boolean visible = false;
                            visible = mSearchAdapter.isContactLongVisible(contact);
                            String[] phones = contact.getPhone_arr().split(",");
                            boolean success = false;
                            int firstIndex = 0;
                            if(visible){
                                firstIndex = 0;
                            }else{
                                firstIndex = 1;
                            }
                            for(int i = firstIndex; i < phones.length; i++){
                                if(!mSelectCallBack.isCheckBoxEnable(phones[i]))
                                    continue;
                                SelectResultType result = mSelectCallBack.onSelected(phones[i], contact);
                                if(result == SelectResultType.SUCCESS){
                                    success = true;
                                }
                            }
                            if(success)
                                check.setChecked(true);
                            else
                                check.setChecked(false);
                        }else{
                            boolean visible = false;
                            visible = mSearchAdapter.isContactLongVisible(contact);
                            String[] phones = contact.getPhone_arr().split(",");
                            int firstIndex = 0;
                            if(visible){
                                firstIndex = 0;
                            }else{
                                firstIndex = 1;
                            }
                            for(int i = firstIndex; i < phones.length; i++){
                                mSelectCallBack.onUndoSelected(phones[i]);
                            }
                        }
                        mSelectCallBack.refreshView();
                    }else{
                        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_phone_list);
                        if(ll.getVisibility() == View.GONE || ll.getVisibility() == View.INVISIBLE){
                            mSearchAdapter.onItemClick(parent, view, position - 1);
                        }else{
                            //点击item
                            ListItem listItem = mSearchAdapter.getmDatas().get(position - 1);
                            if(listItem == null)
                                return;
                            Contact contact = null;
                            if (listItem.getType() == ListItem.CONTACT)
                                contact = ((Contact) listItem.getData());
                            if(contact == null)
                                return;
                            if(mSelectCallBack == null)
                                return;
                            boolean visible = false;
                            visible = mSearchAdapter.isContactLongVisible(contact);
                            String[] phones = contact.getPhone_arr().split(",");
                            ArrayList<String> phonelist = new ArrayList<String>();
                            if(visible){
                                for(String phone : phones){
                                    phonelist.add(phone);
                                }
                            }else{
                                for(int i = 1; i < phones.length; i++){
                                    phonelist.add(phones[i]);
                                }
                            }
                            boolean hit = false;
                            for(int i = 0; i < ll.getChildCount(); i++){
                                View childview = ll.getChildAt(i);
                                Rect rect = new Rect();
                                childview.getHitRect(rect);
                                if(i < phonelist.size()){
                                    String phone = phonelist.get(i);
                                    if(x >= rect.left && x <= rect.right && y >= rect.top + ll.getY()
                                            && y <= rect.bottom + ll.getY()){
                                        hit = true;
                                        //判断点击在item且有手机号显示
                                        CheckBox cb = (CheckBox) childview.findViewById(R.id.cb_item_check);
                                        if(mSelectCallBack.isCheckBoxEnable(phone)){
                                            if(cb.isChecked()){
                                                cb.setChecked(false);
                                                if(mSelectCallBack.onUndoSelected(phone) == SelectResultType.SUCCESS){
                                                    mSelectCallBack.refreshView();
                                                }
                                            }else{
                                                SelectResultType result = mSelectCallBack.onSelected(phone, contact);
                                                if(result == SelectResultType.SUCCESS){
                                                    mSelectCallBack.refreshView();
                                                }else if(result == SelectResultType.CONTAIN){
                                                    cb.setChecked(true);
                                                }else if(result == SelectResultType.MAX_NUM){
                                                    cb.setChecked(false);
                                                }
                                            }
                                        }else{
                                            return;
                                        }
                                        break;
                                    }
                                }
                            }
                            if(hit == false){
                                //点击item，但没击中checkbox
                                mSearchAdapter.onItemClick(parent, view, position - 1);
                            }
                        }
                    }

                    motionEvent = null;
                }
                }

                canClick = true;

            }
        });
        mSearchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, final int position, long id) {
                boolean flag = mSearchListView.getSave();
                if (clickType != null && clickType.getType() == ClickType.Type.DETAIL) {
                    if (!flag) {
                        saveToLocalDialog = DialogFactory.getConfirmDialogCustomed(getActivity(),
                                "提示", "是否保存至个人通信录", "否", "是",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveToLocalDialog.dismiss();
                                    }
                                },

                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Search results are taken from mSearchContactList at the
                                        // pressed position minus one.
                                        final Contact contact = mSearchContactList.get(position - 1);
                                        if (isSaveLoalAvailable) {
                                            isSaveLoalAvailable = false;
                                            if (TextUtils.isEmpty(contact.getName())) {
                                                isSaveLoalAvailable = true;
                                                ToastUtil.showToast(getActivity(), R.string.contactorphone_is_null);
                                            } else {
                                                addContact(contact);
                                            }
                                        }
                                    }
                                });
                        saveToLocalDialog.show();
                    }
                }
                mSearchListView.setSave(false);
                return true;
            }
        });

        // In SelectNetContactFragment both long-press listeners are removed, so that subclass
        // never offers saving.
        if(this instanceof  SelectNetContactFragment){
            mListView.setOnItemLongClickListener(null);
            mSearchListView.setOnItemLongClickListener(null);
        }

        // Order matters: init needs the list views found above, since it attaches the adapters,
        // and loadContact needs the clickType that init sets.
        init();
        initView();
        loadContact();

        // Pull to refresh is wired only in DETAIL mode and only for this class itself, not for
        // SelectNetContactFragment; every other case gets a null listener.
        if (clickType.getType() == ClickType.Type.DETAIL&& (!(this instanceof SelectNetContactFragment))){
            mListView.setOnRefreshListener(new DrawerListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh indicator closes at once; the update itself runs elsewhere after
                    // the event below is posted.
                    mListView.onRefreshComplete();
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(),"网络未连接");
                        return;
                    }

                    // A full update is requested only when RCSApp.dbReady holds 0; any other value
                    // ignores the pull.
                    if (RCSApp.dbReady.get() == 0) {
                        if (AccountManager.getInstance().getAccount() == null || AccountManager.getInstance().getAccount().getLoginCorporation() == null) {
                            Log.e("dbg", "手动全量更新时 账户 或 登录企业为空");
                            return;
                        }
                        // Resets the stored last-update time for this user and corporation to 0
                        // before asking for a full reload. The key has the form
                        // userId_corpId_lastUpdateTime.
                        RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_lastUpdateTime", 0).commit();
                        MyLogger.getLogger().d("Pull to full update :" + RCSApp.dbReady.get());
                        Log.e("dbg","Pull to full update :" + RCSApp.dbReady.get());
                        String contactMsgId = String.valueOf(System.currentTimeMillis());
                        String current_corp_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";

                        //如果超过10秒钟 发送 刷新消息
                        long preTimestamp = RCSApp.getInstance().getPreferences().getLong("contact_update_timestamp", 0);

                        // A stored time of 0 means no refresh was ever requested, so the request
                        // goes out at once. Otherwise a pull less than 10,000 ms after the last
                        // request is dropped. Example: a last request at 1,000,000 ms and a pull
                        // at 1,008,000 ms give 8,000, so nothing is sent.
                        if (preTimestamp == 0) { //代表第一次没有 刷新时间戳信息
                             AccountManager.getInstance().getAccount().setFullLoadCode(current_corp_id, true);
                            SharedPreferences.Editor e = RCSApp.getInstance().getPreferences().edit();
                            e.putLong("contact_update_timestamp", System.currentTimeMillis());
                            e.commit();
                            // The posted ContactPushEvent carries the corp id and a message id
                            // made from the current time. The per-user last refresh time is stored
                            // right after.
                            EventBus.getDefault().post(new ContactPushEvent("update", current_corp_id, contactMsgId, true, true));
                            RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_last_refresh_time", System.currentTimeMillis()).commit();
                        } else {
                            long stamp = System.currentTimeMillis();
                            if (stamp - preTimestamp > 10 * 1000) {

                                //发送取联系人的消息
                                AccountManager.getInstance().getAccount().setFullLoadCode(current_corp_id, true);

                                RCSApp.getInstance().getPreferences().edit().putLong("contact_update_timestamp", stamp).commit();
                                EventBus.getDefault().post(new ContactPushEvent("update", current_corp_id, contactMsgId, true, true));

                                RCSApp.getInstance().getPreferences().edit().putLong(AccountManager.getInstance().getAccount().getUserId() + "_" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "_last_refresh_time", stamp).commit();
                            }
                        }

                    }
                }
            },true);
        }else {
            mListView.setOnRefreshListener(null, false);
        }

        return mRootView;
    }

    /**
     * Runs the check and the insert on a new thread and reports to the handler: 4 if the contact
     * is already in the address book, 3 if the insert worked, and 5 if it failed or anything
     * threw. The message strings are looked up with getString on that thread.
     */
    public void addContact(final Contact contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                Message msg;
                try {
                    boolean isExist = queryContact(contact);
                    if (isExist) {
                        msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = getString(R.string.local_data_exist);
                        handler.sendMessage(msg);
                    } else {
                        msg = Message.obtain();
                        if (addLocalContact(contact)) {
                            msg.what = 3;
                            msg.obj = getString(R.string.save_local_succeed);
                        } else {
                            msg.what = 5;
                            msg.obj = getString(R.string.save_local_failure);
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = getString(R.string.save_local_failure);
                    handler.sendMessage(msg);
                }

                if (null != cursor) {
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Walks every device contact and its data rows, and returns true only when one contact holds
     * the same name and each number this contact would be saved with. Numbers that addLocalContact
     * would not write count as already present. Example: a contact whose short number is "0" is
     * matched on name and long number alone.
     */
    public boolean queryContact(Contact contact) throws Exception {
        boolean haveContactName = false;
        boolean havePhoneNumber = false;
        boolean haveShortPhoneNumber = false;
        String[] columns1 = {ContactsContract.Contacts._ID};

        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor1 = resolver.query(uri, columns1, null, null, null);
        boolean check_hasPhone;
        // The long number is checked only when it is non-empty, the contact is visible and
        // phone_visible is exactly 1. addLocalContact uses the same test before writing it.
        if (TextUtils.isEmpty(contact.getPhone()) || !ContactDaoHelper.isContactVisible(contact) || contact.getPhone_visible() == null || contact.getPhone_visible() != 1)
            check_hasPhone = false;
        else
            check_hasPhone = true;

        boolean check_hasShortPhone;
        // The short number is checked only when it is non-empty, not "0", and the contact is
        // visible.
        if (TextUtils.isEmpty(contact.getShortphone()) || contact.getShortphone().equals("0") || !ContactDaoHelper.isContactVisible(contact))
            check_hasShortPhone = false;
        else
            check_hasShortPhone = true;

        while (cursor1.moveToNext()) {
            int contactID = cursor1.getInt(0);
            uri = Uri.parse("content://com.android.contacts/contacts/" + contactID + "/data");
            Cursor cursor2 = resolver.query(uri, new String[]{"mimetype", "data1", "data2"}, null, null, null);
            // The three flags start over for each device contact, so a name and numbers spread
            // over different contacts do not count as a match.
            haveContactName = false;
            havePhoneNumber = false;
            haveShortPhoneNumber = false;
            while (cursor2.moveToNext()) {
                String data1 = cursor2.getString(cursor2.getColumnIndex("data1"));
                String mimetype = cursor2.getString(cursor2.getColumnIndex("mimetype"));
                String data2 = cursor2.getString(cursor2.getColumnIndex("data2"));
                // The name is compared with data2 of the name row, which addLocalContact fills
                // through StructuredName.GIVEN_NAME.
                if (("vnd.android.cursor.item/name".equals(mimetype)) && TextUtils.equals(contact.getName(), data2)) {
                    haveContactName = true;
                }

                if(!check_hasPhone){
                    havePhoneNumber = true;
                }else{
                    // Phone rows are told apart by data2: "2" for the long number and "3" for the
                    // short number, the types addLocalContact writes.
                    if (("vnd.android.cursor.item/phone_v2".equals(mimetype)) && data2.equals("2") && TextUtils.equals(contact.getPhone(), data1)) {
                        havePhoneNumber = true;
                    }
                }

                if(!check_hasShortPhone){
                    haveShortPhoneNumber = true;
                }else {
                    if (("vnd.android.cursor.item/phone_v2".equals(mimetype)) && data2.equals("3") && TextUtils.equals(contact.getShortphone(), data1)) {
                        haveShortPhoneNumber = true;
                    }
                }

                // Stops reading rows once all three flags match; the outer check then closes the
                // cursor and stops at this contact.
                if (haveContactName && havePhoneNumber && haveShortPhoneNumber){
                    break;
                }
            }
            if (haveContactName && havePhoneNumber && haveShortPhoneNumber){
                cursor2.close();
                break;
            }
            cursor2.close();
        }
        cursor1.close();

        return haveContactName && havePhoneNumber && haveShortPhoneNumber;
    }

    /**
     * Inserts an empty raw contact to get its id, then adds a name row and up to two phone rows to
     * it. Any insert that returns null makes the method return false.
     */
    private boolean addLocalContact(Contact contact) {

        ContentValues values = new ContentValues();
        Uri rawContactUri = getActivity().getContentResolver().insert(RawContacts.CONTENT_URI, values);
        // ContentUris.parseId reads the new raw contact's id from the end of the returned URI.
        long rawContactId = ContentUris.parseId(rawContactUri);

        // 向data表插入姓名数据
        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, "vnd.android.cursor.item/name");
        // The whole contact name goes into the given-name column, which queryContact later
        // compares against.
        values.put(StructuredName.GIVEN_NAME, contact.getName());
        Uri t1 = getActivity().getContentResolver().insert(Data.CONTENT_URI, values);
        if (null != t1) {
            // 向data表插入电话数据
            if(!(TextUtils.isEmpty(contact.getPhone()) || !ContactDaoHelper.isContactVisible(contact) || contact.getPhone_visible() == null || contact.getPhone_visible() != 1)){
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                values.put(Phone.NUMBER, contact.getPhone());
                // Type "2" marks the long number and "3" marks the short one below; queryContact
                // depends on these two values.
                values.put(Phone.TYPE, "2");
                Uri t2 = getActivity().getContentResolver()
                        .insert(Data.CONTENT_URI, values);
                if (null == t2) {
                    return false;
                }
            }

            // Short numbers that are empty or "0", or that belong to a hidden contact, are not
            // written.
            if (!(TextUtils.isEmpty(contact.getShortphone()) || contact.getShortphone().equals("0") || !ContactDaoHelper.isContactVisible(contact))){
                // 向data表插入电话数据
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                values.put(Phone.NUMBER, contact.getShortphone());
                values.put(Phone.TYPE, "3");
                Uri t2_2 = getActivity().getContentResolver()
                        .insert(Data.CONTENT_URI, values);
                if (null == t2_2) {
                    return false;
                }
            }

        } else {
            return false;
        }


        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is reported under "ContactFragment" from onResume until onPause.
        MobclickAgent.onPageStart("ContactFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactFragment");
    }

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

    @Override
    public void onDestroy() {
        MyLogger.getLogger(TAG).i("onDestroy");
        super.onDestroy();
        // Dismisses a loading dialog that is still showing, then drops the reference.
        if (null != loadingDialog && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * On a pool thread, picks one query from mIsRoot and clickType, then posts MSG_CONTACTS_LIST
     * so the handler shows the result. Root pages use the root queries only when clickType is set.
     * With a null clickType, the org short-number query runs whatever mIsRoot says, and SHORT on a
     * non-root page also ends there.
     */
    public void loadContact() {
        ThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                queryContactList.clear();
                if (mIsRoot && clickType != null) {
                    if (clickType.getType() == ClickType.Type.DETAIL) {
                        queryContactList = queryRootContactFromMem();
                    } else if (clickType.getType() == ClickType.Type.SELECT) {
                        queryContactList = queryRootLongVisible();
                    } else {
                        queryContactList = queryRootLongShortVisible();
                    }
                } else {
                    if (clickType != null && clickType.getType() == ClickType.Type.DETAIL) {
                        queryContactList = queryOrgContactFromMem();
                    } else if (clickType != null && clickType.getType() == ClickType.Type.SELECT) {
                        queryContactList = queryOrgLongVisible();
                    } else {
                        queryContactList = queryOrgShortVisible();
                    }
                }
                Message msg = Message.obtain(handler, MSG_CONTACTS_LIST);
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Keeps contacts in this org that pass isDecentContact, are visible, and have a short number
     * that is neither empty nor "0", one per uid with the first one winning. Membership is a
     * substring test on the comma-wrapped orgId_arr: ",12,34," contains ",12," but ",112," does
     * not. Without a parent fragment the DB helper answers instead.
     */
    private List<Contact> queryOrgShortVisible() {
        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if (contactListMem == null)
                return contactArrayList;
            for (Contact item : contactListMem) {
                if(!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")){
                    boolean isDecent = isDecentContact(mOrgId, mCorpId, item);
                    if(isDecent && (ContactDaoHelper.isContactVisible(item)
                            && !TextUtils.isEmpty(item.getShortphone()) && !item.getShortphone().equals("0"))){
                        if(contactUid.add(item.getUid())){
                            contactArrayList.add(item);
                        }
                    }
                }
            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryOrgShortVisible(mOrgId, mCorpId);
        }
        return contactArrayList;
    }

    /**
     * Same filter as queryOrgShortVisible but without the isDecentContact check.
     */
    private List<Contact> queryRootLongShortVisible() {
        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if (contactListMem == null)
                return contactArrayList;
            for (Contact item : contactListMem) {
                if(!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")){
                    if(ContactDaoHelper.isContactVisible(item)
                            && !TextUtils.isEmpty(item.getShortphone()) && !item.getShortphone().equals("0")){
                        if(contactUid.add(item.getUid())){
                            contactArrayList.add(item);
                        }
                    }
                }

            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryRootShortVisible(mOrgId, mCorpId);
        }
        return contactArrayList;
    }

    /**
     * Keeps contacts in this org that pass isDecentContact and have a number that can be picked.
     * With the long number visible, phone_arr needs at least one entry; otherwise it needs two,
     * because the first entry is then hidden. Example: "138,139" with the long number hidden has
     * two entries and stays, and only the second can be picked.
     */
    private List<Contact> queryOrgLongVisible() {
        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if (contactListMem == null)
                return contactArrayList;
            for (Contact item : contactListMem) {
                if(!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")){
                    boolean isDecent = isDecentContact(mOrgId, mCorpId, item);
                    if(isDecent){
                        boolean visible = false;
                        visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null
                                && item.getPhone_visible() == 1;
                        // Splitting an empty phone_arr gives one empty entry, so such a contact
                        // still passes when its long number is visible.
                        String[] phones = item.getPhone_arr().split(",");
                        if(visible){
                            if(phones.length < 1){
                                continue;
                            }
                            if(contactUid.add(item.getUid())){
                                contactArrayList.add(item);
                            }
                        }else{
                            if(phones.length < 2){
                                continue;
                            }
                            if(contactUid.add(item.getUid())){
                                contactArrayList.add(item);
                            }
                        }
                    }
                }

            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryOrgLongVisible(mOrgId, mCorpId);
        }
        return contactArrayList;
    }

    /**
     * Applies the same picking rule as queryOrgLongVisible, but without the isDecentContact check.
     */
    private List<Contact> queryRootLongVisible() {
        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if (contactListMem == null)
                return contactArrayList;
            for (Contact item : contactListMem) {
                if(!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")){
                    boolean visible = false;
                    visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null
                            && item.getPhone_visible() == 1;
                    String[] phones = item.getPhone_arr().split(",");
                    if(visible){
                        if(phones.length < 1){
                            continue;
                        }
                        if(contactUid.add(item.getUid())){
                            contactArrayList.add(item);
                        }
                    }else{
                        if(phones.length < 2){
                            continue;
                        }
                        if(contactUid.add(item.getUid())){
                            contactArrayList.add(item);
                        }
                    }
                }

            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryRootLongVisible(mOrgId, mCorpId);
        }
        return contactArrayList;
    }

    /**
     * DETAIL query for a root page. When the account's action type is 2, every contact in the
     * parent's list is kept, one per uid; otherwise only those whose orgId_arr contains this org
     * id. No account counts as type 0, and a null parent list gives an empty result.
     */
    private List<Contact> queryRootContactFromMem() {
        int action_type = 0;
        Account account = AccountManager.getInstance().getAccount();
        if (account != null) {
            action_type = account.getAction_type();
        }

        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if(contactListMem != null){
                for (Contact item : contactListMem) {
                    if (action_type != 2) {
                        if (!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")) {
                            if(contactUid.add(item.getUid())){
                                contactArrayList.add(item);
                            }
                        }
                    } else {
                        if (contactUid.add(item.getUid())) {
                            contactArrayList.add(item);
                        }
                    }

                }
            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryRoot(mOrgId, mCorpId);
        }
        return contactArrayList;
    }

    /**
     * DETAIL query for a non-root page: contacts in this org that pass isDecentContact, one per
     * uid.
     */
    private List<Contact> queryOrgContactFromMem() {
        List<Contact> contactArrayList;
        if (getParentFragment() != null) {
            List<Contact> contactListMem = ((NetContactFragmentContainer) getParentFragment()).getmContactList();
            contactArrayList = new LinkedList<Contact>();
            Set<String> contactUid = new HashSet<>();
            if (contactListMem == null)
                return contactArrayList;
            for (Contact item : contactListMem) {
                if(!TextUtils.isEmpty(item.getOrgId_arr()) && item.getOrgId_arr().contains("," + mOrgId + ",")){
                    boolean isDecent = isDecentContact(mOrgId, mCorpId, item);
                    if(isDecent){
                        if(contactUid.add(item.getUid())){
                            contactArrayList.add(item);
                        }
                    }
                }
            }
        } else {
            contactArrayList = ContactDaoHelper.getInstance().tempQueryOrg(mOrgId, mCorpId);
        }
        return contactArrayList;
    }


    /**
     * Uses the parent's uid-to-org-ids map to decide whether a contact belongs on this org page.
     * No entry or an empty list gives false, and exactly one org gives true. With several orgs, it
     * is true when the contact's own org_id is this org, or when that org lies up to five levels
     * below this org in the parent's org list. Example: a contact in A and B with org_id B shows
     * on A's page when B's parent is A.
     */
    public boolean isDecentContact(String currentOrgId, String currentCorpId, Contact currentContact) {
        List<String> orgIdList = ((NetContactFragmentContainer)getParentFragment()).getmContactUidOrgIdMap().get(currentContact.getUid());
        if(orgIdList == null || orgIdList.size() == 0)
            return false;
        if(orgIdList.size() == 1){
            return true;
        }
        if(orgIdList.size() > 1){
            if(currentContact.getOrg_id().equals(currentOrgId))
                return true;
            List<Organization> list = ((NetContactFragmentContainer)getParentFragment()).getmOrgList();
            if(list == null || list.size() == 0)
                return false;
            Organization o1 = getOrgByOrgIdAndCorpId(list, currentContact.getOrg_id(), currentContact.getCorp_id());
            Organization oA = getOrgByOrgIdAndCorpId(list, currentOrgId, currentCorpId);
            if(o1 == null || oA == null)
                return false;
            return isDecentOrg(list, oA, o1);
        }
        return false;
    }

    /**
     * Returns the first organization in list order whose org id equals orgId, or null if none
     * does.
     */
    private Organization getOrgByOrgIdAndCorpId(List<Organization> list, String orgId, String corpId){
        Organization retValue = null;
        for(Organization o : list){
            if(o.getOrg_id().equals(orgId)){
                retValue = o;
                break;
            }
        }
        return retValue;
    }

    /**
     * Walks down from ancestor one level at a time with nested loops, scanning the whole list for
     * each organization's children. It returns true as soon as one of them has descendant's org
     * id; an ancestor with no children gives false.
     */
    public boolean isDecentOrg(List<Organization> list, Organization ancestor, Organization descendant){
        // searches up to five levels below the ancestor
        List<Organization> oAList = getDescdents(list, ancestor.getOrg_id(), ancestor.getCorp_id());
        if(oAList == null || oAList.size() == 0)
            return false;
        for(Organization oA : oAList){
            if(oA.getOrg_id().equals(descendant.getOrg_id())){
                return true;
            }
            List<Organization> oBList = getDescdents(list, oA.getOrg_id(), oA.getCorp_id());
            if(oBList == null || oBList.size() == 0)
                continue;
            for(Organization oB : oBList){
                if(oB.getOrg_id().equals(descendant.getOrg_id())){
                    return true;
                }
                List<Organization> oCList = getDescdents(list, oB.getOrg_id(), oB.getCorp_id());
                if(oCList == null || oCList.size() == 0)
                    continue;
                for(Organization oC : oCList){
                    if(oC.getOrg_id().equals(descendant.getOrg_id())){
                        return true;
                    }
                    List<Organization> oDList = getDescdents(list, oC.getOrg_id(), oC.getCorp_id());
                    if(oDList == null || oDList.size() == 0)
                        continue;
                    for(Organization oD : oDList){
                        if(oD.getOrg_id().equals(descendant.getOrg_id())){
                            return true;
                        }
                        List<Organization> oEList = getDescdents(list, oD.getOrg_id(), oD.getCorp_id());
                        if(oEList == null || oEList.size() == 0)
                            continue;
                        for(Organization oE : oEList){
                            if(oE.getOrg_id().equals(descendant.getOrg_id())){
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects, in list order, every organization whose parent id equals parentId, or an empty
     * list when none does.
     */
    private List<Organization> getDescdents(List<Organization> list, String parentId, String corpId){
        List<Organization> retValue = new ArrayList<Organization>();
        for(Organization o : list){
            if(o.getParent_id().equals(parentId)){
                retValue.add(o);
            }
        }
        return retValue;
    }

    /**
     * When isDelEmpty is true the page returns to the main list whatever the key; an empty key
     * with isDelEmpty false changes nothing. Otherwise matches are filtered by mode and shown in
     * the search list, even when there are none.
     */
    public void loadContactWithkey(String key, boolean isDelEmpty) {

        if (isDelEmpty) {// 外部直接取消了搜索，所以不用判断key的值
            mSearchListView.setVisibility(View.GONE);
            searchMode = false;
            mListView.setVisibility(View.VISIBLE);
            return;
        }
        if (!TextUtils.isEmpty(key)) {
            mSearchContactList.clear();
            List<Contact> keyList = new ArrayList<Contact>();
            // Needs a parent fragment. If the parent's contact list is null, the search goes to
            // the DB helper with a cap of 1000 rows.
            List<Contact> contactListMem = ((NetContactFragmentContainer)getParentFragment()).getmContactList();
            if(contactListMem == null){
                keyList = ContactDaoHelper.getInstance().queryContactForSearch(key, 1000);
            }else{
                // The key keeps only characters that match the chinese or alphabet patterns, then
                // is lowercased. If no character survives, the key is empty, and since
                // contains("") is true, every contact then matches.
                Matcher g1, g2;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < key.length(); i++) {
                    g1 = ContactDaoHelper.chinese.matcher(String.valueOf(key.charAt(i)));
                    g2 = ContactDaoHelper.alphabet.matcher(String.valueOf(key.charAt(i)));
                    if (g1.matches() || g2.matches()) {
                        sb.append(String.valueOf(key.charAt(i)));
                    }
                }
                key = sb.toString().toLowerCase();
                // A contact is added once, on the first field that contains the key, trying in
                // order: phone, name, lowercased pinyin, short number, and lowercased pinyin
                // initials.
                for(Contact contact : contactListMem){
                    if(contact.getPhone().contains(key))
                        keyList.add(contact);
                    else if(contact.getName().contains(key))
                        keyList.add(contact);
                    else if(contact.getPinyin().toLowerCase().contains(key))
                        keyList.add(contact);
                    else if(contact.getShortphone().contains(key))
                        keyList.add(contact);
                    else if(!TextUtils.isEmpty(contact.getPinyin_head())
                            && contact.getPinyin_head().toLowerCase().contains(key))
                        keyList.add(contact);
                }
            }
            if (null != keyList && keyList.size() > 0) {
                // DETAIL keeps every match as found. SELECT and SHORT apply the same rules as the
                // list queries and keep one contact per uid.
                if(clickType.getType() == ClickType.Type.DETAIL){
                    mSearchContactList.addAll(keyList);
                }else if(clickType.getType() == ClickType.Type.SELECT){
                    HashSet<String> contactUid = new HashSet<>();
                    for(int i = 0; i < keyList.size(); i++){
                        Contact item = keyList.get(i);
                        boolean visible = false;
                        visible = ContactDaoHelper.isContactVisible(item) && item.getPhone_visible() != null
                                && item.getPhone_visible() == 1;
                        String[] phones = item.getPhone_arr().split(",");
                        if(visible){
                            if(phones.length < 1){
                                continue;
                            }
                            if(contactUid.add(item.getUid())){
                                mSearchContactList.add(item);
                            }
                        }else{
                            if(phones.length < 2){
                                continue;
                            }
                            if(contactUid.add(item.getUid())){
                                mSearchContactList.add(item);
                            }
                        }
                    }
                }else if(clickType.getType() == ClickType.Type.SHORT){
                    HashSet<String> contactUid = new HashSet<>();
                    for(int i = 0; i < keyList.size(); i++){
                        Contact item = keyList.get(i);
                        if(ContactDaoHelper.isContactVisible(item) && !TextUtils.isEmpty(item.getShortphone())
                                && !item.getShortphone().equals("0")){
                            if(contactUid.add(item.getUid())){
                                mSearchContactList.add(item);
                            }
                        }
                    }
                }
                mListView.setVisibility(View.GONE);
                searchMode = true;
                mSearchListView.setVisibility(View.VISIBLE);
                mSearchAdapter.setData(mSearchContactList);
            } else {
                // With no match, the search list is still shown, empty, along with a toast.
                mSearchContactList.addAll(keyList);
                mListView.setVisibility(View.GONE);
                searchMode = true;
                mSearchListView.setVisibility(View.VISIBLE);
                mSearchAdapter.setData(mSearchContactList);

                ToastUtil.showToast(getActivity(), "未搜索到相关信息");
            }
        }
    }

    /**
     * Contract between the lists and the selection map. In every call in this class, the string
     * passed as uid is a phone number.
     */
    public interface SelectCallBack {
        public SelectResultType onSelected(String uid, Contact contact);

        public SelectResultType onUndoSelected(String uid);

        public void refreshView();

        public void hideSearchLayout();

        public boolean isCheckBoxEnable(String phone);
    }

    /**
     * Selection is keyed by number, and a number already in the map gives CONTAIN before the cap
     * is checked. The cap counts numbers chosen here plus those chosen before: with 30 preselected
     * and 70 in the map, 100 is reached, and the next new number gets MAX_NUM and a toast.
     */
    private SelectCallBack mSelectCallBack = new SelectCallBack() {
        @Override
        public SelectResultType onSelected(String uid, Contact contact) {
            SelectResultType returnType;
            if (resultMap.containsKey(uid)) {
                //已选种改变状态为已选
                returnType = SelectResultType.CONTAIN;
            } else {
                if((resultMap.size() + selectedPhoneList.size()) >= 100){
                    ToastUtil.showToast(getActivity(), String.format(getString(R.string.send_sms_max_num), 100));
                    returnType = SelectResultType.MAX_NUM;
                }else{
                    resultMap.put(uid, contact);
                    // Both adapters are told to refresh after every change to the map.
                    notifyAdapterChange();
                    returnType = SelectResultType.SUCCESS;
                }
            }

            return returnType;
        }

        @Override
        public SelectResultType onUndoSelected(String uid) {
            SelectResultType type;
            if (resultMap.containsKey(uid)) {
                resultMap.remove(uid);
                notifyAdapterChange();
                type = SelectResultType.SUCCESS;
            }else{
                type = SelectResultType.NOT_CONTAIN;
            }
            return type;
        }

        @Override
        public void refreshView() {
            // The posted count is the map size only, without the preselected numbers.
            EventBus.getDefault().post(new SelectContactCountEvent(resultMap.size()));
        }

        @Override
        public void hideSearchLayout() {
        }

        @Override
        public boolean isCheckBoxEnable(String phone) {
            // Numbers chosen before this page opened stay disabled.
            return !selectedPhoneList.contains(phone);
        }
    };

    private void notifyAdapterChange(){
        mAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Picks one number per contact of the list on screen: the first entry of phone_arr when the
     * long number is visible, otherwise the second. This index relies on the SELECT-mode list
     * queries keeping only contacts that have a second entry when the first is hidden. Once the
     * cap is hit, each further contact still calls onSelected and gets MAX_NUM.
     */
    public void selectAllContactsLong(){

        //如果是全选 选中所有显示的联系人
        if (!searchMode) {

            for (Contact contact : contactList) {
                boolean visible = false;
                visible = ContactDaoHelper.isContactVisible(contact) && contact.getPhone_visible() != null
                        && contact.getPhone_visible() == 1;
                String[] phones = contact.getPhone_arr().split(",");
                int index = visible ? 0 : 1;
                if (mSelectCallBack.isCheckBoxEnable(phones[index])) {
                    SelectResultType result = mSelectCallBack.onSelected(phones[index], contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.CONTAIN) {

                    } else if (result == SelectResultType.MAX_NUM) {

                    }
                }
            }
        } else {

            for (Contact contact : mSearchContactList) {
                boolean visible = false;
                visible = ContactDaoHelper.isContactVisible(contact) && contact.getPhone_visible() != null
                        && contact.getPhone_visible() == 1;
                String[] phones = contact.getPhone_arr().split(",");
                int index = visible ? 0 : 1;
                if (mSelectCallBack.isCheckBoxEnable(phones[index])) {
                    SelectResultType result = mSelectCallBack.onSelected(phones[index], contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.CONTAIN) {

                    } else if (result == SelectResultType.MAX_NUM) {

                    }
                }
            }
        }
    }

    /**
     * Picks each contact's short number from the list on screen, skipping preselected numbers,
     * under the same cap as selectAllContactsLong.
     */
    public void selectAllContactsShort() {
        //如果是全选 选中所有显示的联系人
        if (!searchMode) {
            for (Contact contact : contactList) {
                if(mSelectCallBack.isCheckBoxEnable(contact.getShortphone())){
                    SelectResultType result = mSelectCallBack.onSelected(contact.getShortphone(), contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.CONTAIN) {

                    } else if (result == SelectResultType.MAX_NUM) {

                    }
                }
            }
        } else {
            for (Contact contact : mSearchContactList) {
                if(mSelectCallBack.isCheckBoxEnable(contact.getShortphone())){
                    SelectResultType result = mSelectCallBack.onSelected(contact.getShortphone(), contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.CONTAIN) {

                    } else if (result == SelectResultType.MAX_NUM) {

                    }
                }
            }
        }
    }

    /**
     * The keys are copied first because onUndoSelected removes entries from resultMap, and
     * removing while iterating its key set would throw ConcurrentModificationException. A count
     * event is posted after each removal.
     */
    public void unselectAllContacts(){
        //先复制一份
        ArrayList<String> phones = new ArrayList<>();
        for(Iterator iterator = resultMap.keySet().iterator(); iterator.hasNext();){
            String key = (String) iterator.next();
            phones.add(new String(key));
        }
        //在循环，从复制里取key
        for(Iterator iterator = phones.iterator(); iterator.hasNext();){
            String key = (String) iterator.next();
            if(mSelectCallBack.isCheckBoxEnable(key)) {
                mSelectCallBack.onUndoSelected(key);
                mSelectCallBack.refreshView();
            }
        }
    }

    private int slidingLeftOrRight(){
        if(downX == 0 && downY == 0 && upX == 0 && upY == 0){
            return NetContactFragment.SLIDING_NONE;
        }

        int width = mListView.getWidth();
        int height = mListView.getHeight();

        int dx = Math.abs((int) (upX - downX));
        int dy = Math.abs((int) (upY - downY));
        int xLength = 0;
        if(dx > 0 )
            xLength = width / dx;
        else
            xLength = Integer.MAX_VALUE;

        if(xLength < SLIDING_ENABLE_RATIOX && dy <= SLIDING_ENABLE_DISTANCEY){
            if(upX > downX){
                return NetContactFragment.SLIDING_RIGHT;
            }else {
                return NetContactFragment.SLIDING_LEFT;
            }
        }else{
            return NetContactFragment.SLIDING_NONE;
        }
    }

    private static final int SLIDING_NONE = 0;
    private static final int SLIDING_LEFT = 1;
    private static final int SLIDING_RIGHT = 2;
    private static final int SLIDING_ENABLE_DISTANCEY = 100; //y方向上允许的最大滑动距离
    private static final int SLIDING_ENABLE_RATIOX = 6; //x和listview的宽度比例

    /**
     * Last touch event that onTouch passed to a list, already in list coordinates. The SELECT-mode
     * click listeners hit-test with it and then clear it.
     */
    private MotionEvent motionEvent;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retValue = false;
        // The down position is kept in raw view coordinates for the swipe test on later moves.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }else if(event.getAction() ==  MotionEvent.ACTION_MOVE){
            // A move more than 150 px left of the down point, with no more than 140 px of vertical
            // drift, closes the left drawer. It also swallows the next item click and clears both
            // lists' save flags, so no save dialog appears. Example: down at x 400 and a move to x
            // 220 give 180.
            if (lastTouchX - event.getX() > 150 && lastTouchY - event.getY() <= 140 && lastTouchY - event.getY() >= -140){
                mParentDrawerLayout.closeDrawer(Gravity.LEFT);
                canClick = false;
                mListView.setSave(false);
                mSearchListView.setSave(false);
            }
        }
        // Touches outside the drawer button are forwarded to whichever list is visible, after
        // shifting them by that list's x and y. setLocation changes the event itself, which is
        // then kept in motionEvent for the click listeners. Touches on the button return false and
        // are left to it.
        if(mListView.getVisibility() == View.VISIBLE){
            Rect rect_drawerpush = new Rect();
            Rect rect_list = new Rect();
            mDrawer_push.getHitRect(rect_drawerpush);
            mListView.getHitRect(rect_list);
            if(!rect_drawerpush.contains((int) event.getX(), (int) event.getY())){
                int[] locs = new int[2];
                mListView.getLocationOnScreen(locs);

                event.setLocation(event.getX() - mListView.getX(), event.getY() - mListView.getY());
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // The down and up points are kept in list coordinates.
                    downX = event.getX();
                    downY = event.getY();
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    upX = event.getX();
                    upY = event.getY();
                }

                this.motionEvent = event;

                mListView.onTouchEvent(event);
                // Returning true consumes the touch, because the list has already received it
                // directly.
                retValue = true;
            }
        }else{
            Rect rect_drawerpush = new Rect();
            Rect rect_list = new Rect();
            mDrawer_push.getHitRect(rect_drawerpush);
            mSearchListView.getHitRect(rect_list);
            if(!rect_drawerpush.contains((int) event.getX(), (int) event.getY())) {
                event.setLocation(event.getX() - mSearchListView.getX(), event.getY() - mSearchListView.getY());

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    downX = event.getX();
                    downY = event.getY();
                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    upX = event.getX();
                    upY = event.getY();
                }

                this.motionEvent = event;

                mSearchListView.onTouchEvent(event);
                retValue = true;
            }
        }

        return retValue;
    }
}
