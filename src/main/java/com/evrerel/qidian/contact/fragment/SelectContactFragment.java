/*
 * Shows the contacts of one organisation and corporation in an index list, with a search list that
 * takes its place while a search is shown. setMyArguments must run before onCreateView, because
 * onCreateView builds both adapters, starts the background query in loadContact, and takes the
 * drawer from the host, which must be a RelateContactActivity. The query result comes back through
 * handler, which fills contactList and the main adapter on the handler's thread. onTouch receives
 * touches forwarded from another view, passes them to whichever list is visible, and records the
 * down and up points. The item click listeners then use those points to tell a sideways swipe,
 * which opens or closes the left drawer, from a real item tap.
 */
package com.evrerel.qidian.contact.fragment;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.contact.activity.RelateContactActivity;
import com.evrerel.qidian.contact.adapter.ContactIndexListAdapter;
import com.evrerel.qidian.contact.response.ThreadPool;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联企信联系人的主页面
 */
public class SelectContactFragment extends BaseFragment implements View.OnTouchListener{

	private static final String TAG = "RelateContactFragment";
	/**
	 * What value tags the background query result posted to handler; onDestroy removes messages
	 * with this value.
	 */
	private static final int MSG_CONTACTS_LIST = 10;

    private List<Contact> contactList;
	private ClickType clickType;

	// 绑定数据adapter
	private ContactIndexListAdapter mAdapter;
	private ContactIndexListAdapter mSearchAdapter;

	private ListView mListView;
	private ListView mSearchListView;
	private ImageView mDrawer_push;

    private ArrayList<Contact> mSearchContactList;
    private TextView mTextView;
	/**
	 * Width in pixels given to mTextView by changePos; only values above 1 are applied.
	 */
	private int mFragmentRight;
	/**
	 * Last width applied by changePos, so the layout is not rebuilt when the value has not
	 * changed.
	 */
	private int preFragmentRight = 0;
    /**
     * Touch points of the last gesture, in list coordinates; all four at zero means no gesture is
     * recorded.
     */
    private float downX, downY, upX, upY;
	private Dialog loadingDialog;
	private DrawerLayout mParentDrawerLayout;

	private String mOrgId;
	private String mCorpId;
	private boolean mIsRoot;


	private static final int SLIDING_NONE = 0;
	private static final int SLIDING_LEFT = 1;
	private static final int SLIDING_RIGHT = 2;
	/**
	 * Largest vertical movement in pixels that still counts as a sideways swipe.
	 */
	private static final int SLIDING_ENABLE_DISTANCEY = 100;
	/**
	 * A swipe needs the list width divided by the horizontal movement, in integer division, to be
	 * below this value.
	 */
	private static final int SLIDING_ENABLE_RATIOX = 6;
	public static SelectContactFragment newInstance() {
		return new SelectContactFragment();
	}

	public void setMyArguments(Bundle bundle) {
		mFragmentRight = bundle.getInt("fragment_right");
		mOrgId = bundle.getString("org_id");
		mCorpId = bundle.getString("corp_id");
		mIsRoot = bundle.getBoolean("is_root");
	}


    public void changePos() {

		// A width of 0 or 1 hides the view and removes its space; a larger width keeps its space
		// but leaves it invisible.
		if (mFragmentRight > 1) {
			if (preFragmentRight != mFragmentRight) {
				mTextView.setVisibility(View.INVISIBLE);
				// The current params are copied into RelativeLayout params, so the view must sit
				// in a RelativeLayout.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mTextView.getLayoutParams());
				lp.width = mFragmentRight;
				mTextView.setLayoutParams(lp);
				mTextView.requestLayout();
				preFragmentRight = mFragmentRight;
			}
		} else {
			mTextView.setVisibility(View.GONE);
		}
    }

	public void setDrawerPushVisible(boolean isOpen){
		if (isOpen){
			mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow_lef));
		}else{
			mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
		}
	}


	public void init() {

		Bundle args = this.getArguments();

		// clickType is only assigned when there are no arguments, and the same value goes to both
		// adapters.
		if (args == null) {
			// 没有参数时默认使用详情点击类型
			clickType = new ClickType(ClickType.Type.DETAIL);
		}

		contactList = new ArrayList<Contact>();

		initAdapter();
		mListView.setAdapter(mAdapter);

		mSearchContactList = new ArrayList<>();
		mSearchAdapter = new ContactIndexListAdapter(getActivity(), R.layout.contact_index_list_item_custom, clickType);

		mSearchListView.setAdapter(mSearchAdapter);
	}

	protected void initAdapter() {
		mAdapter = new ContactIndexListAdapter(getActivity(), R.layout.contact_index_list_item_custom, clickType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLogger.getLogger(TAG).i("onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLogger.getLogger(TAG).i("onCreateView");
		// The root view is inflated once and reused if the view is created again; the lookups
		// below run each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_tab_contact_net_contact, container, false);
		}

		mListView = (ListView) mRootView.findViewById(R.id.contact_index_List);
		mSearchListView =(ListView)mRootView.findViewById(R.id.contact_search_List);

		mTextView = (TextView) mRootView.findViewById(R.id.tv_textView);
		mDrawer_push = (ImageView) mRootView.findViewById(R.id.iv_drawer_menu_push);
		mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
		mDrawer_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mParentDrawerLayout != null && !mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mParentDrawerLayout.openDrawer(Gravity.LEFT);
				}

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// A gesture that counts as a swipe moves the drawer and does not select the item.
				int type = slidingLeftOrRight();
				if (type == SLIDING_LEFT || type == SLIDING_RIGHT){
					if (type == SLIDING_LEFT){
						if (mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
							mParentDrawerLayout.closeDrawer(Gravity.LEFT);
						}
					}else if (type == SLIDING_RIGHT){
						if (!mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)){
							mParentDrawerLayout.openDrawer(Gravity.LEFT);
						}
					}
					// Clearing the points makes the next click count as a tap unless a new gesture
					// is recorded first.
					downX = downY = upY = upX = 0;
				}else{
					// The ids are set on the adapter before each click so it always gets the
					// current organisation and corporation.
					ContactIndexListAdapter adapter = (ContactIndexListAdapter)adapterView.getAdapter();
					adapter.setOrgId(mOrgId);
					adapter.setCorpId(mCorpId);
					adapter.onItemClick(adapterView, view, position);
				}

			}
		});

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				int type = slidingLeftOrRight();
				if (type == SLIDING_LEFT || type == SLIDING_RIGHT){
					if (type == SLIDING_LEFT){
						if (mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
							mParentDrawerLayout.closeDrawer(Gravity.LEFT);
						}
					}else if (type == SLIDING_RIGHT){
						if (!mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)){
							mParentDrawerLayout.openDrawer(Gravity.LEFT);
						}
					}
					downX = downY = upY = upX = 0;
				}else{
					ContactIndexListAdapter adapter = (ContactIndexListAdapter)adapterView.getAdapter();
					adapter.setOrgId(mOrgId);
					adapter.setCorpId(mCorpId);
					adapter.onItemClick(adapterView, view, position);
				}

			}
		});

		init();

		initView();

		loadContact();
		// Assigned after the list listeners are set, so a swipe handled before this line would
		// find no drawer.
		mParentDrawerLayout = ((RelateContactActivity) getActivity()).getDrawerLayout();

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Drops a query result that is still queued so the handler does not touch the lists after
		// destruction.
		handler.removeMessages(MSG_CONTACTS_LIST);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {
		default:
			break;

		}
	}

	/**
	 * 根据组织和企业查询并显示相应的通信录
	 */
	public void loadContact() {

		// The dialog stays up until handler gets the result.
		loadingDialog = DialogFactory.getLoadingDialog(getActivity(),"正在查询人员…");
		loadingDialog.show();
		ThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				List<Contact> contacts;
				// A root node is queried with tempQueryRoot, any other node with tempQueryOrg;
				// both take the same ids.
				if (mIsRoot) {
					contacts = ContactDaoHelper.getInstance().tempQueryRoot(mOrgId, mCorpId);
				} else {
					contacts = ContactDaoHelper.getInstance().tempQueryOrg(mOrgId,mCorpId);
				}
				// The list goes back through handler so the adapter is only changed on the
				// handler's thread.
				Message message = Message.obtain(handler, MSG_CONTACTS_LIST);
				message.obj = contacts;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Runs the query on the calling thread, limited to 1000 rows and filtered by corporation only.
	 * A null or empty result still switches to the search list, which then shows nothing.
	 */
	private void searchContact(String searchKey){
		mSearchContactList.clear();
		List<Contact> data = ContactDaoHelper.getInstance().queryRelateContatForSearch(searchKey, 1000, mCorpId);
		if (data != null && data.size() != 0) {
			mSearchContactList.addAll(data);
		}

		mListView.setVisibility(View.GONE);
		mSearchListView.setVisibility(View.VISIBLE);
		mSearchAdapter.setData(mSearchContactList);
	}

	/**
	 * When isDleSearch is true the main list is shown again without a query. Otherwise an empty
	 * key changes nothing and a non-empty key runs searchContact.
	 */
	public void loadContactWithkey(String mSearchKey, boolean isDleSearch) {

		if(isDleSearch){
			mSearchListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			if(!TextUtils.isEmpty(mSearchKey))
				searchContact(mSearchKey);
		}
	}
    /**
     * Created with the default constructor, so it handles messages on the looper of the thread
     * that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CONTACTS_LIST:
					if (loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					List<Contact> list = (List<Contact>) msg.obj;
					// The list is cleared and refilled instead of replaced, so the adapter keeps
					// the same list object.
					contactList.clear();
					contactList.addAll(list);
					mSearchListView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(contactList);
					break;

            }
        }
    };


	//ACTION_DOWN手按下时执行，ACTION_MOVE手拖动时执行，ACTION_UP手抬起时执行

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		   // Touches go to the list that is visible; when the main list is hidden, the search list
		   // gets them.
		   if (mListView.getVisibility() == View.VISIBLE) {
			Rect rect1 = new Rect();
			Rect rect2 = new Rect();
			mDrawer_push.getHitRect(rect1);
			mListView.getHitRect(rect2);
			// A touch inside the drawer button's hit rect is not consumed and is left for the
			// button.
			if (!rect1.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {

				// The event is moved into the list's own coordinates before the points are
				// recorded and before it is passed on.
				motionEvent.setLocation(motionEvent.getX() - mListView.getX(), motionEvent.getY() - mListView.getY());
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					downX = motionEvent.getX();
					downY = motionEvent.getY();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					upX = motionEvent.getX();
					upY = motionEvent.getY();
				}
				mListView.onTouchEvent(motionEvent);
				return true;
			}

		} else {
			Rect rect1 = new Rect();
			Rect rect2 = new Rect();
			mDrawer_push.getHitRect(rect1);
			mSearchListView.getHitRect(rect2);
			if (!rect1.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {

				motionEvent.setLocation(motionEvent.getX() - mSearchListView.getX(), motionEvent.getY() - mSearchListView.getY());
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					downX = motionEvent.getX();
					downY = motionEvent.getY();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					upX = motionEvent.getX();
					upY = motionEvent.getY();
				}
				mSearchListView.onTouchEvent(motionEvent);
				return true;
			}
		}
		return false;
	}


	private int slidingLeftOrRight(){
		int allowSliding = SLIDING_NONE;
		// With no recorded gesture the result is SLIDING_NONE.
		if (downX != 0 || downY != 0 || upX != 0 || upY != 0){
			// The main list's width is used as the reference even when the search list took the
			// touch.
			int slidingWidth = mListView.getWidth();
			int slidingHeight = mListView.getHeight();

			int dx = Math.abs((int)(upX - downX));
			int dy = Math.abs((int)(upY - downY));

			if (dx > 0){
				// Worked case: on a 720 px wide list, dx 121 gives 720/121 = 5, which counts as a
				// swipe, while dx 120 gives 6, which does not. dy must also stay at 100 or below.
				if (slidingWidth/dx < SLIDING_ENABLE_RATIOX && (dy <= SLIDING_ENABLE_DISTANCEY))
					if (upX > downX){
						allowSliding = SLIDING_RIGHT;
					}else{
						allowSliding = SLIDING_LEFT;
					}
			}
		}
		return allowSliding;
	}
}
