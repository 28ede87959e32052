/*
 * Shows the device's local phone contacts in an indexed list with a search box, a letter side bar
 * and, when opened for selection, a checkbox picker. Contacts are loaded from ContactMgr on each
 * resume and again when a ReadLocalContactsEvent reports success. Before the main adapter gets
 * them, entries without a phone or a phone array are dropped. Typing a key filters that full list
 * by name or phone into a second list view, which replaces the main one. Both adapters share one
 * selection map that only the SelectCallBack changes; it caps picks at 100, counting phones chosen
 * before the fragment opened, and posts the count over EventBus.
 */
package com.evrerel.qidian.contact.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ReadLocalContactsEvent;
import com.evrerel.qidian.app.event.contact.SelectContactCountEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.widget.SideBar;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.adapter.LocalContactListAdapter;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalContactFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filtered copy of all local contacts; it is the main adapter's data and the source that
     * searches and select-all walk through.
     */
    protected ArrayList<LocalContact> contactList;

    /**
     * Argument key: a stored value of 1 makes init build a SELECT click type, and any other value
     * gives DETAIL.
     */
    public static final String SELECT_OR_DETAIL = "select_or_detail";//=1为选择人
    /**
     * Argument key for phones already chosen before this fragment opened; they count toward the
     * selection cap and their checkboxes stay disabled.
     */
    public static final String SELECT_PHONE_LIST = "select_phone_list";
    private boolean mIsNoItem = false;
    private EditText mSearchEt;
    private ImageView mSearchCancel;

    protected ListView mListView;
    private ListView mSearchListView;



    private SideBar mSideBar;
    private ProgressBar loading_pb;
    private ClickType clickType = null;
    /**
     * True while the search list is shown instead of the main list; selectAllContacts reads it to
     * decide which list to walk.
     */
    protected boolean searchMode = false;

    protected LocalContactListAdapter mAdapter;
    private LocalContactListAdapter mSearchAdapter;
    protected ArrayList<LocalContact> mSearchContactList;
    private static final String TAG = "LocalContactFragment";
    /**
     * Selected contacts keyed by the phone string passed to onSelected. Both adapters share this
     * map, and getSelectedContacts hands out this same instance.
     */
    private HashMap<String,Contact> resultMap;
    private ArrayList<String> selectedPhoneList;
    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
    public static LocalContactFragment newInstance() {
        return new LocalContactFragment();
    }

    /**
     * Example: forSelect true with ["123"] stores 1 and that list, so init builds a SELECT
     * ClickType, and "123" counts against the cap and cannot be toggled.
     */
    public static LocalContactFragment newInstance(boolean forSelect, ArrayList<String> selectPhoneList) {
        LocalContactFragment fragment = new LocalContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_OR_DETAIL, forSelect? 1 : 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectPhoneList);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With isDelEmpty true the key is ignored and the main list comes back. Otherwise an empty or
     * null key changes nothing, so the search list keeps its last results. A non-empty key
     * rebuilds the results with a case-sensitive substring match on name or phone; for example,
     * key "138" keeps a contact whose phone is "13800001111".
     */
    public void loadContactWithkey(String mSearchKey, boolean isDelEmpty){
        if (isDelEmpty) {
            mSearchListView.setVisibility(View.GONE);
            searchMode = false;
            mListView.setVisibility(View.VISIBLE);
        }else if (!TextUtils.isEmpty(mSearchKey)) {
            mSearchContactList.clear();
            for(LocalContact contact:contactList) {
                if ((contact.getName() != null && contact.getName().contains(mSearchKey)) ||
                        (contact.getPhone() != null && contact.getPhone().contains(mSearchKey))) {
                    mSearchContactList.add(contact);
                }
            }
            mListView.setVisibility(View.GONE);
            searchMode = true;
            mSearchListView.setVisibility(View.VISIBLE);
            mSearchAdapter.setData(mSearchContactList);
        }
    }
    /**
     * Attaches adapters to mListView and mSearchListView, so it must run after those views are
     * looked up; onCreateView calls it last.
     */
    public void init(){
        Bundle bundle = getArguments();
        if(bundle!=null){
            if(bundle.getInt(SELECT_OR_DETAIL)==1){
                clickType = new ClickType(ClickType.Type.SELECT);
            }
            else{
                clickType = new ClickType(ClickType.Type.DETAIL);
            }
            selectedPhoneList = bundle.getStringArrayList(SELECT_PHONE_LIST);
            if(selectedPhoneList==null){
                selectedPhoneList = new ArrayList<String>();
            }
        }
        else{
            clickType = new ClickType(ClickType.Type.DETAIL);
        }
        // The map and list are created before initAdapter because the adapter constructor receives
        // resultMap, and both adapters must get the same map.
        resultMap = new HashMap<String, Contact>();
        contactList = new ArrayList<LocalContact>();
        //初始化Adapter
        initAdapter();
        mListView.setAdapter(mAdapter);


        //搜索Adapter
        mSearchContactList = new ArrayList<>();
        // The search adapter shares clickType, resultMap and the callback with the main adapter,
        // so a pick made in either list shows in the other.
        mSearchAdapter = new LocalContactListAdapter(getActivity(), R.layout.contact_index_list_item, clickType,resultMap,mSelectCallBack);
        mSearchListView.setAdapter(mSearchAdapter);
    }
    /**
     * Protected hook for subclasses; it must assign mAdapter, because init sets it on mListView
     * right after this call.
     */
    protected void initAdapter() {
        mAdapter = new LocalContactListAdapter(getActivity(), R.layout.contact_index_list_item, clickType,resultMap,mSelectCallBack);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.getLogger("LocalContactFragment").i("onCreate");

        // Paired with unregister in onDestroy, so events are received over the fragment's whole
        // life, not only while its view exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLogger.getLogger("LocalContactFragment").i("onCreateView");
        // mRootView survives view recreation. On a reused root only initView runs, and the
        // listeners, views and adapters from the first creation are kept.
        boolean firstCreate = mRootView == null;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tab_local_contact, container, false);
        }
        initView();
        if (!firstCreate) {
            return mRootView;
        }


        //搜索框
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
                // The cancel icon is shown only while the box holds text.
                if (s.length() > 0) {
                    mSearchCancel.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancel.setVisibility(View.GONE);
                }
                // Every edit re-filters the list; clearing the text by typing leaves the search
                // list up, because loadContactWithkey ignores an empty key.
                loadContactWithkey(s.toString(), false);
            }
        });
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;

                // Enter is consumed. DEL on an already empty box leaves search mode, but only on
                // key-up; the key-down event returns false.
                if(keyCode == KeyEvent.KEYCODE_ENTER)
                    flag = true;
                else if (mSearchEt.getText().toString().equals("")
                        && event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_DEL) {

                    loadContactWithkey(null, true);
                    flag = true;
                }
                return flag;
            }
        });
        mSearchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the icon but ignores the
                // empty key, so the explicit call is what restores the main list.
                mSearchEt.setText("");
                loadContactWithkey(null, true);
            }
        });
        mListView = (ListView) mRootView.findViewById(R.id.contact_index_List);
        mSearchListView = (ListView) mRootView.findViewById(R.id.contact_search_List);
        loading_pb = (ProgressBar)mRootView.findViewById(R.id.loading_pb);
        // 快速索引条
        mSideBar = (SideBar) mRootView.findViewById(R.id.listview_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The adapter is taken from parent, so each list sends the click to its own
                // adapter.
                LocalContactListAdapter adapter = (LocalContactListAdapter) parent.getAdapter();
                adapter.onItemClick(parent,view,position);
            }
        });
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalContactListAdapter adapter = (LocalContactListAdapter) parent.getAdapter();
                adapter.onItemClick(parent,view,position);
            }
        });

        // init comes after the findViewById calls above, since it sets adapters on the two list
        // views.
        init();

        return mRootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so contacts read by ContactMgr while the fragment was hidden
        // show up.
        loadContacts();
        MobclickAgent.onEvent(getActivity(),"address_person");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        MyLogger.getLogger("LocalContactFragment").i("onActivityCreated");

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        MyLogger.getLogger("LocalContactFragment").i("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        MyLogger.getLogger("LocalContactFragment").i("onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //***********************以下是事件*******************************************
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;

        }
    }

    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            // "↑" jumps to the top and "☆" is ignored. Any other string uses its first char to
            // find a section, and -1 means no such section, so the list does not move. This always
            // scrolls the main list with the main adapter.
            if(s.equals("↑")){
                mListView.setSelection(0);
            }
            else if(s.equals("☆")){
                // 星标分组不跳转
            }
            else{
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        }

        // 分组快速索引条被触摸完毕的回调
        @Override
        public void onThouchFinish() {
            // Hides the letter overlay once the touch on the side bar ends.
            if (mSideBar.getTextView() != null
                    && mSideBar.getTextView().getVisibility() == View.VISIBLE) {
                mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

    public HashMap<String,Contact> getSelectedContacts(){
        return resultMap;
    }

    /**
     * Selects, in the list now shown, the first phone of each contact. Locked phones are skipped
     * and phones already in the map return CONTAIN without effect. The loop stops at the first
     * MAX_NUM, so the toast appears once. Example: with 98 picked plus preselected, two contacts
     * succeed and the third stops.
     */
    public void selectAllContacts(){
        if (!searchMode) {
            for (LocalContact contact : contactList) {
                // getPhone_arr is comma-separated; for "111,222" the contact is keyed and checked
                // by "111".
                String[] allPhone = contact.getPhone_arr().split(",");
                if (mSelectCallBack.isCheckBoxEnable(allPhone[0])) {
                    SelectResultType result = mSelectCallBack.onSelected(allPhone[0],contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.MAX_NUM) {
                        break;
                    }
                }
            }
        } else {
            for (LocalContact contact : mSearchContactList) {
                String[] allPhone = contact.getPhone_arr().split(",");
                if (mSelectCallBack.isCheckBoxEnable(allPhone[0])) {
                    SelectResultType result = mSelectCallBack.onSelected(allPhone[0],contact);
                    if (result == SelectResultType.SUCCESS) {
                        mSelectCallBack.refreshView();
                    } else if (result == SelectResultType.MAX_NUM) {
                        break;
                    }
                }
            }
        }
    }
    public void unselectAllContacts(){
        // Keys are copied first because onUndoSelected removes entries from resultMap, and
        // removing from a HashMap while iterating its keySet would throw
        // ConcurrentModificationException.
        ArrayList<String> phones = new ArrayList<String>();
        for(String phone:resultMap.keySet()){
            phones.add(new String(phone));
        }
        // The loop ends at the first locked phone it meets, so entries after it in the copied
        // order stay selected.
        for(String phone:phones){
            if(mSelectCallBack.isCheckBoxEnable(phone)) {
                mSelectCallBack.onUndoSelected(phone);
                mSelectCallBack.refreshView();
            }
            else{
                break;
            }
        }
    }

    /**
     * If ContactMgr returns an empty list, the previous contactList is kept. Either way the
     * adapter gets the data again and the spinner is hidden.
     */
    private void loadContacts(){
        List<LocalContact> list = ContactMgr.getInstance().getLocalContactList();
        if(list.size()!=0){
            contactList.clear();
            for (int i = 0; i < list.size(); i++) {
                LocalContact contact = list.get(i);
                if (contact != null && !TextUtils.isEmpty(contact.getPhone()) && !TextUtils.isEmpty(contact.getPhone_arr())) {
                    contactList.add(contact);
                }
            }
        }
        Log.e("devlog","local contact size :"+contactList.size());
        mAdapter.setData(contactList);
        loading_pb.setVisibility(View.GONE);
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof ReadLocalContactsEvent) {
            ReadLocalContactsEvent event = (ReadLocalContactsEvent) eventType;
            if (ReadLocalContactsEvent.EventType.GET_CONTACTS_LIST == event.getEvent()) {
                if (event.getEventResult() == ReadLocalContactsEvent.SUCCESS) {
                    List<LocalContact> list = ContactMgr.getInstance().getLocalContactList();
                    if(list!=null&&list.size()!=0){
                        contactList.clear();
                        for (LocalContact contact : list) {
                            if (contact != null && !TextUtils.isEmpty(contact.getPhone()) && !TextUtils.isEmpty(contact.getPhone_arr())) {
                                contactList.add(contact);
                            }
                        }
                    }
                    Log.e("devlog","LocalContactFragment:onEventMainThread: "+contactList.size());
                    mAdapter.setData(contactList);
                    loading_pb.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * A single callback is given to both adapters, and every selection change in this fragment
     * goes through it.
     */
    private SelectCallBack mSelectCallBack = new SelectCallBack() {
        @Override
        public SelectResultType onSelected(String uid,Contact contact) {
            SelectResultType result;
            // A uid already in the map returns CONTAIN and changes nothing.
            if(resultMap.containsKey(uid)){
                result = SelectResultType.CONTAIN;
            }
            else {
                // The cap counts preselected phones too; for example, 5 preselected phones leave
                // room for 95 new picks.
                if(resultMap.size()+selectedPhoneList.size()>=100) {
                    ToastUtil.showToast(getActivity(), String.format(getString(R.string.send_sms_max_num), 100));
                    return SelectResultType.MAX_NUM;
                }
                resultMap.put(uid,contact);
                // Both adapters redraw so their checkmarks stay in step with the shared map.
                notifyAdapterChange();
                result = SelectResultType.SUCCESS;
            }

            return result;
        }

        @Override
        public SelectResultType onUndoSelected(String uid) {
            SelectResultType result;
            if(resultMap.containsKey(uid)){
                resultMap.remove(uid);
                notifyAdapterChange();
                result = SelectResultType.SUCCESS;
            }
            else {
                result = SelectResultType.NOT_CONTAIN;
            }
            return result;
        }

        @Override
        public void refreshView() {
            // Posts the current selection size to EventBus subscribers. onSelected and
            // onUndoSelected do not post, so the bulk methods call this after each change.
            EventBus.getDefault().post(new SelectContactCountEvent(resultMap.size()));
        }

        @Override
        public boolean isCheckBoxEnable(String phone) {
            //if default not enable
            if(selectedPhoneList.contains(phone))
                return false;
            return true;
        }

        @Override
        public void hideSearchLayout() {

        }
    };

    /**
     * Both lists read resultMap, so both must redraw after any change to it.
     */
    private void notifyAdapterChange(){
        mAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Contract between this fragment and its list adapters. Select and undo report the outcome as
     * a SelectResultType, and isCheckBoxEnable decides whether a phone may be toggled.
     */
    public interface SelectCallBack{
        SelectResultType onSelected(String uid,Contact contact);
        SelectResultType onUndoSelected(String uid);
        void refreshView();
        boolean isCheckBoxEnable(String phone);
        void hideSearchLayout();
    }
}
