/*
 * Shows the user's saved business cards as an indexed list, with a search list and an optional
 * multi-select mode capped at 100 entries. onResume calls loadContacts, which reads every card
 * from the local DAO; if there are none it asks ContactMgr to fetch them, and the GET_ALL
 * CardContactEvent that arrives on EventBus then reloads from the DAO through refreshContacts.
 * Typing in the search box swaps the main list for a second list filled by a DAO key query. Both
 * adapters share resultMap and mSelectCallBack, so a selection made in either list shows in both.
 * Long-press deletion stores the row position, asks ContactMgr to delete, and finishes when a
 * DELETE_ONE event arrives.
 */
package com.evrerel.qidian.contact.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.CardContactEvent;
import com.evrerel.qidian.app.event.contact.SelectContactCountEvent;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.widget.SideBar;
import com.evrerel.qidian.contact.ContactMgr;
import com.evrerel.qidian.contact.adapter.CardContactListAdapter;
import com.evrerel.qidian.contact.adapter.base.SelectResultType;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的名片列表界面
 * 
 */
public class CardContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key holding an int: 1 selects select mode, anything else (including a missing key,
     * read as 0) gives detail mode.
     */
    public static final String SELECT_OR_DETAIL = "select_or_detail";
    /**
     * Argument key for phones already chosen outside this fragment; they count toward the
     * 100-entry cap and their checkboxes are disabled.
     */
    public static final String SELECT_PHONE_LIST = "select_phone_list";
    private static final String TAG = "CardContactFragment";

    private TextView mDialogText;

    private SideBar mSideBar;

    private ListView mListView;

	private ListView mSearchListView;

    protected ArrayList<CardContact> contactList;// 保存所有名片信息
    private Dialog loadingDialog;//弹窗提示
    /**
     * Row index of the last long-pressed item in the main list, used both when the delete option
     * is chosen and later when the DELETE_ONE success event removes that row.
     */
    private int itemPos;
    private Dialog dlg;

    protected CardContactListAdapter mAdapter;
    /**
     * Selected contacts keyed by phone number, since the selection paths here pass the phone as
     * contactId; the same instance is handed to both adapters.
     */
    private HashMap<String, Contact> resultMap;

    /**
     * Stays null until init decides between SELECT and DETAIL from the arguments.
     */
    private ClickType clickType = null;
    
    private ArrayList<String> selectedPhoneList;


	protected ArrayList<CardContact> mSearchContactList;
	
	private CardContactListAdapter mSearchAdapter;
	
	private EditText mSearchEt;
    private ImageView mSearchCancel;
	/**
	 * True while the search list is visible; selectAllContacts uses it to pick which list to walk.
	 */
	protected boolean searchMode = false;
	
	public boolean isSearchMode() {
		return searchMode;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

    SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if (s.equals("\u2191")) {// 回到列表顶部
                mListView.setSelection(0);
                return;
            } else if (s.equals("\u2606")) {// 星标不跳转
                return;
            }

            // Jumps to the first row whose section matches the touched letter's first character;
            // -1 means no row has that letter, so the list is left where it is.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position);
            }
        }

        @Override
        public void onThouchFinish() {
            // Hides the floating letter preview once the finger leaves the side bar.
            if (mSideBar.getTextView() != null && mSideBar.getTextView().getVisibility() == View.VISIBLE) {
                mSideBar.getTextView().setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Hook the adapters call to change the selection; the returned SelectResultType tells the
     * caller whether the change happened, was a duplicate, or hit the cap.
     */
    public interface SelectCallBack {
        /**
         * 选中条目
         */
        public SelectResultType onSelected(String contactId, Contact resultContact);

        /**
         * 取消选中条目
         */
        public SelectResultType onUndoSelected(String contactId);

        /**
         * 刷新选中界面
         */
        public void refreshView();

        public boolean isCheckBoxEnable(String phone);
        
        public void hideSearchLayout();
    }

    /**
     * Works on resultMap and selectedPhoneList, so it may only be used after init has created
     * them.
     */
    private SelectCallBack mSelectCallBack = new SelectCallBack() {
        @Override
        public SelectResultType onSelected(String contactId, Contact resultContact) {
            SelectResultType result;

            if (resultMap.containsKey(contactId)) {
                // 已经存在则不放入结果
                result = SelectResultType.CONTAIN;
            } else {
                // The cap counts new and pre-selected entries together: with 95 phones passed in
                // and 5 already in resultMap, 95 + 5 = 100 reaches the cap, so the contact is
                // refused with MAX_NUM and a toast showing 100.
                if (resultMap.size() + selectedPhoneList.size() >= 100) {
                    // 最多只能选择100个条目
                    ToastUtil.showToast(getActivity(), String.format(
                            getString(R.string.send_sms_max_num), 100));
                    result = SelectResultType.MAX_NUM;
                } else {
                    resultMap.put(contactId, resultContact);
                    // Refreshes both lists so the new check state appears whichever one is
                    // visible.
                    notifyAdapterChange();
                    result = SelectResultType.SUCCESS;
                }
            }

            return result;
        }

        @Override
        public SelectResultType onUndoSelected(String contactId) {
            SelectResultType result;

            if (resultMap.containsKey(contactId)) {
                resultMap.remove(contactId);
                notifyAdapterChange();
                result = SelectResultType.SUCCESS;
            } else {
                result = SelectResultType.NOT_CONTAIN;
            }

            return result;
        }

        @Override
        public void refreshView() {
            // The posted count covers only resultMap, not the phones passed in through
            // selectedPhoneList.
            EventBus.getDefault().post(new SelectContactCountEvent(resultMap.size()));
        }

        @Override
        public boolean isCheckBoxEnable(String phone) {
            // A phone that was pre-selected outside this fragment is locked and cannot be toggled
            // here.
            return !selectedPhoneList.contains(phone);
        }

		@Override
		public void hideSearchLayout() {
		    
		}
    };

    
    /**
     * 创建fragment
     * 
     * @param needSelect
     *            true为选择模式 false为明细模式
     * @return
     */
    public static CardContactFragment newInstance(boolean needSelect, ArrayList<String> selectedPhoneList) {
        // The phone list is stored as passed; init substitutes an empty list when it reads back
        // null.
        CardContactFragment fr = new CardContactFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_OR_DETAIL, needSelect ? 1 : 0);
        bundle.putStringArrayList(SELECT_PHONE_LIST, selectedPhoneList);
        fr.setArguments(bundle);

        return fr;
    }
    /**
     * 创建fragment
     * 明细模式
     * @return
     */
    public static CardContactFragment newInstance() {
        // Without arguments, init falls back to detail mode.
        return new CardContactFragment();
    }
    /**
     * Selects every enabled contact of whichever list is showing; the loop keeps going after
     * MAX_NUM, so each later contact is refused the same way, and every success posts its own
     * count event.
     */
    public void selectAllContacts() {
    	if(!searchMode){
	        for (CardContact contact : contactList) {
	            String phone = contact.getPhone();
	            if (mSelectCallBack.isCheckBoxEnable(phone)) {
	                SelectResultType result = mSelectCallBack.onSelected(phone, contact);
	                if (result == SelectResultType.SUCCESS) {
	                    mSelectCallBack.refreshView();
	                } else if (result == SelectResultType.CONTAIN) {
	                } else if (result == SelectResultType.MAX_NUM) {
	                }
	            }
	        }
    	}else{
    		for (CardContact contact : mSearchContactList) {
	            String phone = contact.getPhone();
	            if (mSelectCallBack.isCheckBoxEnable(phone)) {
	                SelectResultType result = mSelectCallBack.onSelected(phone, contact);
	                if (result == SelectResultType.SUCCESS) {
	                    mSelectCallBack.refreshView();
	                } else if (result == SelectResultType.CONTAIN) {
	                } else if (result == SelectResultType.MAX_NUM) {
	                }
	            }
	        }
    	}
    }

    public void unselectAllContacts() {
        // Keys are copied first because onUndoSelected removes from resultMap, and removing while
        // iterating its key set would throw ConcurrentModificationException.
        ArrayList<String> phones = new ArrayList<String>();

        for (String phone : resultMap.keySet()) {
            phones.add(new String(phone));
        }

        for (String phone : phones) {
            if (mSelectCallBack.isCheckBoxEnable(phone)) {
                mSelectCallBack.onUndoSelected(phone);
                mSelectCallBack.refreshView();
            } else {
                // Stops at the first locked phone, leaving any remaining entries selected.
                break;
            }
        }
    }

    /**
     * Returns the live map shared with both adapters, so changes made by the caller show in the
     * lists.
     */
    public HashMap<String, Contact> getSelectedContacts() {
        return resultMap;
    }
    
    /**
     * With isDelEmpty true the main list comes back; with false and an empty key nothing changes,
     * so the current list stays on screen.
     */
    public void loadContactWithkey(String mSearchKey, boolean isDelEmpty) {
        
        if(isDelEmpty){
            mSearchListView.setVisibility(View.GONE);
            searchMode = false;
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(mSearchKey)) {
                // Cleared before querying so a key with no matches shows an empty search list
                // rather than stale results.
                mSearchContactList.clear();
                
                // Queries the DAO by the typed key, passing 1000 as the second argument.
                List<CardContact> list = CardContactDaoHelper.getInstance().tempQueryContact(mSearchKey, 1000);
                
                if(list != null && list.size() != 0) {
                    mSearchContactList.addAll(list);
                    
                }
                
                mListView.setVisibility(View.GONE);
                searchMode = true;
                
                mSearchListView.setVisibility(View.VISIBLE);
                mSearchAdapter.setData(mSearchContactList);
            } 
        
        }
    }

    public void init() {
        Bundle args = getArguments();

        if (args != null) {
            // getInt returns 0 for a missing key, so only an explicit 1 enables select mode.
            if (args.getInt(SELECT_OR_DETAIL) == 1) {
                clickType = new ClickType(ClickType.Type.SELECT);
            } else {
                clickType = new ClickType(ClickType.Type.DETAIL);
            }
            selectedPhoneList = args.getStringArrayList(SELECT_PHONE_LIST);
            if (selectedPhoneList == null) {
                selectedPhoneList = new ArrayList<String>();
            }
        } else {
            clickType = new ClickType(ClickType.Type.DETAIL);
        }

        // Created anew on every call, and onCreateView calls init each time, so recreating the
        // view clears the current selection.
        resultMap = new HashMap<String, Contact>();
        contactList = new ArrayList<CardContact>();
        initAdapter();
        mListView.setAdapter(mAdapter);
        
        mSearchContactList = new ArrayList<CardContact>();
        // Built with the same clickType, resultMap and callback as the main adapter so both lists
        // behave alike.
        mSearchAdapter = new CardContactListAdapter(getActivity(), R.layout.card_contact_index_list_item, clickType, resultMap,
                mSelectCallBack);
        mSearchListView.setAdapter(mSearchAdapter);
    }

    /**
     * Overridable factory for the main adapter; an override must assign mAdapter before init sets
     * it on mListView.
     */
    protected void initAdapter() {
        mAdapter = new CardContactListAdapter(getActivity(), R.layout.card_contact_index_list_item, clickType, resultMap,
                mSelectCallBack);
    }

	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.getLogger(TAG).i("onCreate");
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLogger.getLogger(TAG).i("onCreateView");
        // An already inflated root view is reused rather than inflated again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tab_card_contact, container, false);
        }

        initView();
        mSearchEt= (EditText) mRootView.findViewById(R.id.contact_search);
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
                if(s.length() > 0) {
                    mSearchCancel.setVisibility(View.VISIBLE);
                } else {
                    mSearchCancel.setVisibility(View.GONE);
                }
                // Every edit reruns the search; clearing the text leaves the previous search list
                // on screen until delete or the cancel icon restores the main list.
                loadContactWithkey(s.toString(), false);
            }
        });
        
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Enter is consumed so it neither inserts a line nor triggers an editor action.
                if(keyCode == KeyEvent.KEYCODE_ENTER) {
                    ret = true;
                } else {
                    // Pressing delete on an already empty box, on key release, leaves search mode.
                    if(mSearchEt.getText().toString().equals("") && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL){
                        loadContactWithkey(null, true);
                        ret = true;
                    }
                }
                return ret;
            }
        });
        
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEt.setText("");
                loadContactWithkey(null, true);
            }
        });
        
        
        // The list views must be found before init runs, since init attaches the adapters to them.
        mListView = (ListView) mRootView.findViewById(R.id.contact_index_List);
        mSearchListView = (ListView) mRootView.findViewById(R.id.contact_search_List);
        // 拼音排序索引显示
        mSideBar = (SideBar) mRootView.findViewById(R.id.listview_sidebar);
        mDialogText = (TextView) mRootView.findViewById(R.id.listview_dialog_text);
        mSideBar.setTextView(mDialogText);
        mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection or detail handling is left to the adapter, which knows the clickType.
                CardContactListAdapter adapter = (CardContactListAdapter) parent.getAdapter();
               
                adapter.onItemClick(parent, view, position);
            }
        });
        
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                itemPos = position;
                final CardContactListAdapter adapter = (CardContactListAdapter)  parent.getAdapter();
                final String[] strs={"删除","取消"};
                dlg = DialogFactory.getListDialog(getActivity(), "确定删除此名片？", strs,
                        new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if(dlg.isShowing()){
							dlg.dismiss();
						}
						if(position == 0){
							// itemPos is the long-pressed list row; the inner position here is
							// only the dialog option index, with 0 meaning delete.
							CardContact card = (CardContact) adapter.getItem(itemPos).getData();
							
		                    // Deletion is by phone number; the outcome comes back as a DELETE_ONE
		                    // event handled in onEventMainThread, which also closes this loading
		                    // dialog.
		                    ContactMgr.getInstance().deleteOneCard(card.getPhone());
		                    loadingDialog = DialogFactory.getLoadingDialog(getActivity(), "正在删除名片…");
		                    loadingDialog.show();
						}
					}
				});
                dlg.show();
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        
        
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CardContactListAdapter adapter = (CardContactListAdapter) parent.getAdapter();
               
                adapter.onItemClick(parent, view, position);
            }
        });
        
        
        init();

        initView();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Reloads on every resume so cards changed elsewhere appear.
        loadContacts();
        MobclickAgent.onEvent(getActivity(), "address_card");
        //友盟
        MobclickAgent.onPageStart("ContactFragment");  //统计页面
    }
    
    @Override
    public void onPause() {
        super.onPause();
        //友盟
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

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           
        }
    }

    /**
     * When the local store is empty, a fetch is started instead; its GET_ALL event later fills the
     * list through refreshContacts.
     */
    public void loadContacts() {

        List<CardContact> list = CardContactDaoHelper.getInstance().getAllData();

        if(list != null && list.size() != 0) {

            contactList.clear();
            contactList.addAll(list);
            mAdapter.setData(contactList);
       }else {
            ContactMgr.getInstance().getAllCards();

       }

    }

    
    /**
     * Unlike loadContacts it never starts a fetch, so an empty result after GET_ALL cannot trigger
     * another fetch.
     */
    public void refreshContacts() {
        MyLogger.getLogger(TAG).i("loadContact");
          List<CardContact> list = CardContactDaoHelper.getInstance().getAllData();
   
        if(list != null && list.size() != 0) {

            contactList.clear();
            contactList.addAll(list);

             mAdapter.setData(contactList);
             
       }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if (event instanceof CardContactEvent) {
            CardContactEvent ce = (CardContactEvent) event;
            if(ce.getEvent() == CardContactEvent.EventType.DELETE_ONE) {
                // The loading dialog was created when the delete was requested.
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A result of 1 marks failure; any other value is treated as success.
                if(ce.getEventResult() == 1) {
                    // 删除失败
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }else {
                    // 删除成功
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    // Removes the row at the position saved at long-press time.
                    mAdapter.remmoveItem(itemPos);
                }
                
            }else if(ce.getEvent() == CardContactEvent.EventType.GET_ALL) {
                // Any result other than 1 counts as a successful fetch, so the list is reloaded
                // from the DAO.
                if(ce.getEventResult() != 1) {
                    // 加载成功
                    refreshContacts();
                }
            }
            
        }

    }

    /**
     * Both adapters share resultMap, so both must redraw after a selection change.
     */
    private void notifyAdapterChange() {
        mAdapter.notifyDataSetChanged();
        mSearchAdapter.notifyDataSetChanged();
    }

}
