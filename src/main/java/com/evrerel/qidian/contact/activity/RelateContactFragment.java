/*
 * Shows the contacts of one organization within one corporation, filtered from a list held by the
 * host RelateContactActivity, with a second list for search results. Loading runs on a worker
 * thread that fills queryContactList. It then posts MSG_CONTACTS_LIST to the handler, which copies
 * the results into contactList and hands them to the adapter. A long press offers to copy a
 * contact into the device address book: a worker thread looks for a matching device contact,
 * inserts one if none is found, and reports back through handler codes 3, 4 or 5. onTouch re-bases
 * forwarded touches into list coordinates, and a leftward swipe closes the parent drawer and
 * suppresses the next click. setMyArguments has to run before onCreateView, because loadContact
 * reads mIsRoot, mOrgId and mCorpId straight away.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.RelateContact;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.view.DrawerListView;
import com.evrerel.qidian.contact.adapter.ContactIndexListAdapter;
import com.evrerel.qidian.contact.utils.ClickType;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.teleconference.fragment.SelectRelateContactFragment;
import com.evrerel.qidian.workmoments.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class RelateContactFragment extends BaseFragment implements OnTouchListener {
    private static final String TAG = "RelateContactFragment";
    protected DrawerLayout mParentDrawerLayout;
    protected DrawerListView mListView;
    private DrawerListView mSearchListView;
    protected ContactIndexListAdapter mAdapter, mSearchAdapter;
    protected List<RelateContact> contactList;
    protected ArrayList<RelateContact> mSearchContactList;
    private ClickType clickType;
    private ImageView mDrawer_push;
    private TextView mTextView;
    /**
     * Position of the last ACTION_DOWN, which onTouch uses to measure how far a move has
     * travelled.
     */
    private float touchStartX = 0, touchStartY = 0;
    /**
     * Shared by both long-press listeners; each long press replaces it with a new dialog, and the
     * "no" button dismisses whichever dialog was built last.
     */
    private Dialog saveToLocalDialog;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    /**
     * Written by the loader thread and read by the handler on MSG_CONTACTS_LIST; the loader
     * reassigns it rather than filling it in place.
     */
    private List<RelateContact> queryContactList = new ArrayList<RelateContact>();
    /**
     * Blocks a second save while one is in progress. It is cleared when the user confirms, and set
     * again when the name is empty or when the handler receives code 3, 4 or 5.
     */
    private boolean isSaveLoalAvailable = true;
    protected Dialog loadingDialog;
    /**
     * What-code for finished loading; save results use 3 for saved, 4 for already present and 5
     * for failed.
     */
    private final static int MSG_CONTACTS_LIST = 10;
    /**
     * Applied by changePos as the pixel width of mTextView; a value of 1 or less hides that view.
     */
    private int mFragmentRight;
    /**
     * Last width that changePos applied, so a repeated call with the same value skips the
     * relayout; it starts at 0.
     */
    private int preFragmentRight = 0;
    private String mOrgId;
    protected String mCorpId;
    /**
     * Selects queryRootContactFromMem when true and queryOrgContactFromMem otherwise.
     */
    private boolean mIsRoot;

    public static RelateContactFragment newInstance() {
        return new RelateContactFragment();
    }

    /**
     * Values come from the bundle passed here, not from getArguments(), so init still sees no
     * arguments unless they are attached separately.
     */
    public void setMyArguments(Bundle bundle) {
        mFragmentRight = bundle.getInt("fragment_right");
        mOrgId = bundle.getString("org_id");
        mCorpId = bundle.getString("corp_id");
        mIsRoot = bundle.getBoolean("is_root");
    }

    /**
     * For widths above 1, the text view becomes INVISIBLE but keeps its space at that width.
     * Example: with mFragmentRight 240 and preFragmentRight 0, the width is set to 240 and
     * preFragmentRight becomes 240, so a second call with 240 does nothing.
     */
    public void changePos() {
        if (mFragmentRight <= 1) {
            mTextView.setVisibility(View.GONE);
        } else {
            if (preFragmentRight != mFragmentRight) {
                mTextView.setVisibility(View.INVISIBLE);
                // New params start from the current ones, so the size is carried over before the
                // width is replaced.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mTextView.getLayoutParams());
                lp.width = mFragmentRight;
                mTextView.setLayoutParams(lp);
                mTextView.requestLayout();
                preFragmentRight = mFragmentRight;
            }
        }
    }

    /**
     * Only swaps the arrow icon's direction (left arrow when isLeft is true). The null checks
     * cover calls made before initView has found the view.
     */
    public void setDrawerPushVisible(boolean isLeft) {
        if (isLeft) {
            if (mDrawer_push != null)
                mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow_lef));
        } else {
            if (mDrawer_push != null)
                mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
        }
    }

    /**
     * Must run after initView, because it attaches adapters to the lists found there. clickType is
     * set to DETAIL only when no arguments bundle is attached; otherwise it keeps its current
     * value.
     */
    public void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            clickType = new ClickType(ClickType.Type.DETAIL);
        }
        contactList = new ArrayList<RelateContact>();
        mSearchContactList = new ArrayList<RelateContact>();
        initAdapter();
        mListView.setAdapter(mAdapter);
        mSearchListView.setAdapter(mSearchAdapter);
    }

    /**
     * Both adapters share the same row layout and clickType; because the method is protected, a
     * subclass can supply different adapters.
     */
    protected void initAdapter() {
        mAdapter = new ContactIndexListAdapter(getActivity(), R.layout.contact_index_list_item_custom, clickType);
        mSearchAdapter = new ContactIndexListAdapter(getActivity(), R.layout.contact_index_list_item_custom, clickType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLogger.getLogger(TAG).i("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MyLogger.getLogger(TAG).i("onCreateView");

        // The inflated root is kept across calls. initView, init and loadContact still run on
        // every onCreateView, so listeners and adapters are rebuilt and the contacts are reloaded
        // each time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tab_contact_net_contact, container, false);
        }
        initView();
        init();
        loadContact();
        return mRootView;
    }

    @Override
    public void initView() {
        super.initView();
        // The host must be a RelateContactActivity; the cast throws for any other activity.
        mParentDrawerLayout = ((RelateContactActivity) getActivity()).getDrawerLayout();
        mListView = (DrawerListView) mRootView.findViewById(R.id.contact_index_List);
        // Hands the parent drawer and this fragment to the list; the same is done for the search
        // list below.
        mListView.setFlag("relatecontact", mParentDrawerLayout, this);
        mSearchListView = (DrawerListView) mRootView.findViewById(R.id.contact_search_List);
        mSearchListView.setFlag("relatecontact", mParentDrawerLayout, this);
        mTextView = (TextView) mRootView.findViewById(R.id.tv_textView);
        mDrawer_push = (ImageView) mRootView.findViewById(R.id.iv_drawer_menu_push);
        mDrawer_push.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_arrow));
        mDrawer_push.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The push button only opens the left drawer and does nothing when it is already
                // open.
                if (mParentDrawerLayout != null) {
                    if (!mParentDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mParentDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onTouch clears canClick during a leftward swipe, so the click that ends the
                // swipe is ignored once; the flag is then reset so the next tap works. The adapter
                // receives position minus one, so tapping position 3 passes index 2.
                if (canClick) {
                    mAdapter.setOrgId(mOrgId);
                    mAdapter.setCorpId(mCorpId);
                    mAdapter.onItemClick(parent, view, position - 1);
                }
                canClick = true;
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e("zll", "OnItemLongClick:" + position);
                // The dialog appears only while the list's save flag is false. The flag is reset
                // to false afterwards in every case, so a set flag suppresses exactly one long
                // press.
                boolean flag = mListView.getSave();
                if (!flag) {
                    saveToLocalDialog = DialogFactory.getConfirmDialogCustomed(getActivity(), "提示", "是否保存至个人通信录", "否", "是",
                            new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    saveToLocalDialog.dismiss();
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // The contact is looked up when the user confirms, using
                                    // position minus one into contactList as it stands at that
                                    // moment.
                                    RelateContact contact = contactList.get(position - 1);
                                    // The flag stays false until the handler reports a result; an
                                    // empty name resets it at once and shows a toast instead of
                                    // saving.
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
                mListView.setSave(false);
                // Returning true consumes the long press, so no item click is delivered after it.
                return true;
            }
        });
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canClick) {
                    mSearchAdapter.setOrgId(mOrgId);
                    mSearchAdapter.setCorpId(mCorpId);
                    mSearchAdapter.onItemClick(parent, view, position - 1);
                }
                canClick = true;
            }
        });
        mSearchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Boolean flag = mSearchListView.getSave();
                if (!flag) {
                    saveToLocalDialog = DialogFactory.getConfirmDialogCustomed(getActivity(), "提示", "是否保存至个人通信录", "否", "是",
                            new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    saveToLocalDialog.dismiss();
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // Same flow as the main list, but indexes mSearchContactList,
                                    // the list the search adapter is showing.
                                    RelateContact contact = mSearchContactList.get(position - 1);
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
                mSearchListView.setSave(false);
                return true;
            }
        });
        // In the SelectRelateContactFragment subclass, long presses on both lists are switched
        // off, so saving to the address book is not offered there.
        if (this instanceof SelectRelateContactFragment) {
            mListView.setOnItemLongClickListener(null);
            mSearchListView.setOnItemLongClickListener(null);
        }
    }

    /**
     * Runs the duplicate check and the insert on a new thread so the content resolver work stays
     * off the caller's thread. It posts what 4 if a match exists, 3 if every insert succeeds, and
     * 5 if an insert returns null or anything throws.
     */
    public void addContact(final RelateContact contact) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                int count = 0;
                try {
                    boolean exists = queryContact(contact);
                    if (exists) {
                        Message m = Message.obtain();
                        m.what = 4;
                        m.obj = getString(R.string.local_data_exist);
                        handler.sendMessage(m);
                    } else {
                        Message mm = Message.obtain();
                        if (addLocalContact(contact)) {
                            mm.what = 3;
                            mm.obj = getString(R.string.save_local_succeed);
                        } else {
                            mm.what = 5;
                            mm.obj = getString(R.string.save_local_failure);
                        }

                        handler.sendMessage(mm);
                    }
                } catch (Exception e) {
                    Message m = Message.obtain();
                    m.what = 5;
                    m.obj = getString(R.string.save_local_failure);
                    handler.sendMessage(m);
                }
                if (count != 0)
                    cursor.close();
            }
        }).start();

    }

    /**
     * Scans every device contact and returns true as soon as one contact has a matching given name
     * and, where compared, a matching mobile and work number. Example: a phone that is hidden and
     * a short phone of "0" turn both comparisons off, so a name match alone counts as a duplicate.
     */
    public boolean queryContact(RelateContact contact) throws Exception {
        boolean isContactNameSame = false;
        boolean isPhoneSame = false;
        boolean isShortPhoneSame = false;

        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null,
                null);
        // These conditions mirror the ones addLocalContact uses to decide whether to write the
        // mobile and work rows, so the check compares only what a save would insert.
        boolean comparePhone = (!TextUtils.isEmpty(contact.getPhone())) && ContactDaoHelper.isContactVisible(contact)
                && contact.getPhone_visible() != null && contact.getPhone_visible() == 1;
        boolean compareShortPhone = (!TextUtils.isEmpty(contact.getShortphone()) && !TextUtils.equals(contact.getShortphone(), "0"))
                && ContactDaoHelper.isContactVisible(contact);
        try {
        while (cursor.moveToNext()) {
            int contactID = cursor.getInt(0);
            uri = Uri.parse("content://com.android.contacts/contacts/"
                    + contactID + "/data");
            // Flags are reset for each contact, so all three matches must come from rows of the
            // same contact.
            isContactNameSame = isPhoneSame = isShortPhoneSame = false;
            Cursor cusorTemp = resolver.query(uri, new String[]{Data.MIMETYPE, Data.DATA1,
                    ContactsContract.CommonDataKinds.Phone.TYPE}, null, null, null);
            try {
            while (cusorTemp.moveToNext()) {
                String number = cusorTemp.getString(cusorTemp
                        .getColumnIndex(Data.DATA1));
                String type = cusorTemp.getString(cusorTemp
                        .getColumnIndex(Data.MIMETYPE));
                // Data.DATA2 is the same column as Phone.TYPE in the projection. For name rows it
                // holds the given name, which is what addLocalContact writes; for phone rows it
                // holds the numeric type as text.
                String typephone = cusorTemp.getString(cusorTemp
                        .getColumnIndex(Data.DATA2));
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        .equals(type)) {
                    if (TextUtils.equals(contact.getName(), typephone)) {
                        isContactNameSame = true;
                    }
                }
                // A field that is not being compared counts as matched on every row.
                if (!comparePhone) {
                    isPhoneSame = true;
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        .equals(type)
                        && TextUtils.equals(typephone, CommonDataKinds.Phone.TYPE_MOBILE + "")) {//phone 非空且visible->匹配phone
                    // Only rows of mobile type are compared against getPhone, and only rows of
                    // work type against getShortphone, matching the types addLocalContact stores.
                    if (TextUtils.equals(contact.getPhone(), number)) {
                        isPhoneSame = true;
                    }
                }
                if (!compareShortPhone) {
                    isShortPhoneSame = true;
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                        .equals(type)
                        && (TextUtils.equals(typephone, Phone.TYPE_WORK + ""))) {
                    if (TextUtils.equals(contact.getShortphone(), number)) {
                        isShortPhoneSame = true;
                    }
                }
                // Stops reading this contact's rows once everything matches; the outer check below
                // then ends the scan.
                if (isContactNameSame && isPhoneSame && isShortPhoneSame) {
                    break;
                }
            }
            } finally {
                cusorTemp.close();
            }
            if (isContactNameSame && isPhoneSame && isShortPhoneSame) {
                break;
            }
        }
        } finally {
            // Both cursors close in finally blocks, so an exception still releases them before it
            // propagates to addContact's catch.
            cursor.close();
        }
        return isContactNameSame && isPhoneSame && isShortPhoneSame;
    }

    /**
     * Inserts an empty raw contact, then a name row and the optional mobile and work rows, all
     * tied to its id. It returns false as soon as any data insert returns null.
     */
    private boolean addLocalContact(RelateContact contact) {
        ContentValues values = new ContentValues();
        // insert a blank record and get rawContactId
        Uri rawContactUri = getActivity().getContentResolver().insert(
                RawContacts.CONTENT_URI, values);
        // A null URI from the raw-contact insert makes parseId throw, which addContact's catch
        // reports as failure code 5.
        long rawContactId = ContentUris.parseId(rawContactUri);
        values.clear();

        // contact name
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // Only the given name is stored, which is why queryContact compares names against DATA2.
        values.put(StructuredName.GIVEN_NAME, contact.getName());
        if (getActivity().getContentResolver().insert(
                ContactsContract.Data.CONTENT_URI, values) != null) {
            if (!TextUtils.isEmpty(contact.getPhone()) && ContactDaoHelper.isContactVisible(contact)
                    && contact.getPhone_visible() != null && contact.getPhone_visible() == 1) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(CommonDataKinds.Phone.NUMBER, contact.getPhone());
                // The type is stored as the text of the constant, the same form queryContact
                // compares with TextUtils.equals.
                values.put(CommonDataKinds.Phone.TYPE,
                        CommonDataKinds.Phone.TYPE_MOBILE + "");
                if (getActivity().getContentResolver().insert(
                        ContactsContract.Data.CONTENT_URI, values) == null) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(contact.getShortphone()) && !TextUtils.equals(contact.getShortphone(), "0")
                    && ContactDaoHelper.isContactVisible(contact)) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getShortphone());
                values.put(CommonDataKinds.Phone.TYPE,
                        CommonDataKinds.Phone.TYPE_WORK + "");
                if (getActivity().getContentResolver().insert(
                        ContactsContract.Data.CONTENT_URI, values) == null) {
                    return false;
                }
            }
            Log.e("zll", "addLocalContact: " + contact.getName() + " " + contact.getPhone() + " " + contact.getShortphone());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking under a fixed page label; onPause ends the same page.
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
        // Dismisses the loading dialog so it does not stay on screen after the fragment is
        // destroyed.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Keeps the activity's contacts whose corp_id equals mCorpId and whose comma-wrapped org list
     * contains this org, keeping only the first contact seen for each uid. Example: ",12,34,"
     * matches mOrgId "34" because it contains ",34,", but it does not match "3". Without an
     * activity, the DAO query is used instead.
     */
    private List<RelateContact> queryRootContactFromMem() {
        List<RelateContact> list;
        if (getActivity() != null) {
            List<RelateContact> mContactList = ((RelateContactActivity) getActivity()).getmContactList();
            list = new LinkedList<>();
            Set<String> contactUids = new HashSet<>();
            if (mContactList != null) {
                for (RelateContact item : mContactList) {
                    if (item.getCorp_id().equals(mCorpId) && item.getOrgId_arr().contains("," + mOrgId + ",")) {
                        if (contactUids.add(item.getUid())) {
                            list.add(item);
                        }
                    }
                }
            }
        } else {
            list = RelateContactDaoHelper.getInstance().tempQueryRoot(mOrgId, mCorpId);
        }
        return list;
    }

    /**
     * Uses the same corp and org filter as the root query, further narrowed by isDecentContact,
     * with uids de-duplicated through the set.
     */
    private List<RelateContact> queryOrgContactFromMem() {
        List<RelateContact> list;
        if (getActivity() != null) {
            List<RelateContact> mContactList = ((RelateContactActivity) getActivity()).getmContactList();
            list = new LinkedList<>();
            Set<String> contactUids = new HashSet<>();
            for (RelateContact item : mContactList) {
                //contact org
                if (item.getCorp_id().equals(mCorpId) && (item.getOrgId_arr().contains("," + mOrgId + ","))) {
                    boolean isDecentContact = isDecentContact(mOrgId, mCorpId, item);
                    if (isDecentContact) {//是目标org的后代成员
                        if (contactUids.add(item.getUid())) {
                            list.add(item);
                        }
                    }
                }
            }
        } else {
            list = RelateContactDaoHelper.getInstance().tempQueryOrg(mOrgId, mCorpId);
        }
        return list;
    }

    /**
     * Looks up every org id recorded for the contact's uid. It returns false when there are none
     * and true when there is exactly one. With several, it returns true only when the contact's
     * primary org_id equals orgId or lies below it in the activity's org tree.
     */
    public boolean isDecentContact(String orgId, String corpId, RelateContact item) {
        List<String> currentContactOrgIds = ((RelateContactActivity) getActivity()).getmContactUidOrgIdMap().get(item.getUid());
        if (currentContactOrgIds == null || currentContactOrgIds.size() == 0) {
            return false;
        } else if (currentContactOrgIds.size() == 1) {
            return true;
        } else {//>1
            if (item.getOrg_id().equals(orgId)) {
                return true;
            } else {
                List<RelateOrganization> orgList = ((RelateContactActivity) getActivity()).getmOrgList();
                if (orgList == null || orgList.size() == 0) {
                    return false;
                }
                // Both orgs must be found in the activity's org list; if either is missing, the
                // contact is treated as not belonging.
                RelateOrganization childOrg = getOrgByOrgIdAndCorpId(orgList, item.getOrg_id(), item.getCorp_id());
                RelateOrganization parentOrg = getOrgByOrgIdAndCorpId(orgList, orgId, corpId);
                if (childOrg == null || parentOrg == null) {
                    return false;
                }
                return isDecentOrg(orgList, parentOrg, childOrg);
            }
        }
    }

    /**
     * Linear scan that returns the first org matching both ids, or null when there is none.
     */
    private RelateOrganization getOrgByOrgIdAndCorpId(List<RelateOrganization> list, String orgId, String corpId) {
        RelateOrganization resultOrg = null;
        for (RelateOrganization item : list) {
            if (item.getOrg_id().equals(orgId) && item.getCorp_id().equals(corpId)) {
                resultOrg = item;
                break;
            }
        }
        return resultOrg;
    }

    /**
     * Walks the children of parentOrg to at most five levels deep, comparing only org_id at each
     * level, and returns true on the first hit. Example: with parent P, child C1 and grandchild G,
     * asking for G fails at depth 1 and succeeds at depth 2. An org more than five levels down
     * returns false.
     */
    public boolean isDecentOrg(List<RelateOrganization> orgList, RelateOrganization parentOrg, RelateOrganization childOrg) {
        List<RelateOrganization> depth1List = getDescdents(orgList, parentOrg.getOrg_id(), parentOrg.getCorp_id());
        if (depth1List == null || depth1List.size() == 0) {
            return false;//no descendants
        } else {
            for (RelateOrganization depth1 : depth1List) {
                if (depth1.getOrg_id().equals(childOrg.getOrg_id())) {
                    return true;//有后代org相同
                }
                List<RelateOrganization> depth2List = getDescdents(orgList, depth1.getOrg_id(), depth1.getCorp_id());
                if (depth2List == null || depth2List.size() == 0) {
                    continue;//没有子org
                } else {
                    for (RelateOrganization depth2 : depth2List) {
                        if (depth2.getOrg_id().equals(childOrg.getOrg_id())) {
                            return true;//有后代org相同
                        }
                        List<RelateOrganization> depth3List = getDescdents(orgList, depth2.getOrg_id(), depth2.getCorp_id());
                        if (depth3List == null || depth3List.size() == 0) {
                            continue;
                        } else {
                            for (RelateOrganization depth3 : depth3List) {
                                if (depth3.getOrg_id().equals(childOrg.getOrg_id())) {
                                    return true;//有后代org相同
                                }
                                List<RelateOrganization> depth4List = getDescdents(orgList, depth3.getOrg_id(), depth3.getCorp_id());
                                if (depth4List == null || depth4List.size() == 0) {
                                    continue;
                                } else {
                                    for (RelateOrganization depth4 : depth4List) {
                                        if (depth4.getOrg_id().equals(childOrg.getOrg_id())) {
                                            return true;//有后代org相同
                                        }
                                        List<RelateOrganization> depth5List = getDescdents(orgList, depth4.getOrg_id(), depth4.getCorp_id());
                                        if (depth5List == null || depth5List.size() == 0) {
                                            continue;
                                        } else {
                                            for (RelateOrganization depth5 : depth5List) {
                                                if (depth5.getOrg_id().equals(childOrg.getOrg_id())) {
                                                    return true;//有后代org相同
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
        return false;
    }

    /**
     * organization org_id(parentId) && corp_id 下的org
     */
    private List<RelateOrganization> getDescdents(List<RelateOrganization> list, String orgId, String corpId) {
        // Returns direct children only, in list order; the result is never null, so an org with no
        // children yields an empty list.
        List<RelateOrganization> ret = new ArrayList<>();
        for (RelateOrganization item : list) {
            if (item.getParent_id().equals(orgId) && item.getCorp_id().equals(corpId)) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Shows a loading dialog, filters the in-memory contacts on a worker thread, and leaves it to
     * the handler to dismiss the dialog and publish the results on its own thread.
     */
    public void loadContact() {
        loadingDialog = DialogFactory.getLoadingDialog(getActivity(), "正在查询人员…");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                queryContactList.clear();
                if (mIsRoot) {
                    queryContactList = queryRootContactFromMem();
                } else {
                    queryContactList = queryOrgContactFromMem();
                }
                // The message targets the handler, which is bound to the looper of the thread that
                // created this fragment, so the list update runs there.
                Message message = Message.obtain(handler, MSG_CONTACTS_LIST);
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * When isDelEmpty is true, the main list is shown again. A non-empty key runs a DAO search for
     * this corp, capped at 1000 results, on the caller's thread. An empty key with isDelEmpty
     * false changes nothing.
     */
    public void loadContactWithkey(String mSearchKey, boolean isDelEmpty) {
        if (isDelEmpty) { // Edittext为空
            mSearchListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(mSearchKey)) { // Edittext不为空(显示结果)
            mSearchContactList.clear();
            List<RelateContact> svContactList = RelateContactDaoHelper.getInstance().queryRelateContatForSearch(mSearchKey,
                    1000, mCorpId);
            if (svContactList != null && svContactList.size() > 0) {
                mSearchContactList.addAll(svContactList);
            }
            mListView.setVisibility(View.GONE);
            mSearchListView.setVisibility(View.VISIBLE);
            mSearchAdapter.setRelateData(mSearchContactList);
        }
    }

    /**
     * Receives both load results and save results from the worker threads and applies them to
     * views and flags.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONTACTS_LIST:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Copying into the existing contactList, rather than replacing it, keeps the
                    // same instance that the adapter and the long-press lookup use.
                    contactList.clear();
                    contactList.addAll(queryContactList);
                    mSearchListView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setRelateData(contactList);

                    break;
                case 3:
                case 4:
                case 5:
                    // Any save outcome re-enables saving, and the message text prepared by the
                    // worker is shown as a toast.
                    isSaveLoalAvailable = true;
                    Toast.makeText(getActivity(), (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Records the down position. A move more than 150 px to the left, with vertical drift between
     * -140 and 140, closes the drawer, disables the next click and clears both save flags.
     * Example: down at (400, 300) and a move to (220, 350) gives a dx of 180 and a dy of -50,
     * which counts as a swipe.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean consumed = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            touchStartY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if ((touchStartX - ev.getX()) > 150
                    && ((touchStartY - ev.getY()) <= 140)
                    && ((touchStartY - ev.getY()) >= -140)
                    ) {// <-----

                mParentDrawerLayout.closeDrawer(Gravity.LEFT);
                canClick = false;//当处于拖动状态，让点击以及长按变成不可用状态
                mListView.setSave(false);
                mSearchListView.setSave(false);
            }

        }
        // Events outside the push button's hit rect are shifted by the visible list's x and y, so
        // the list receives them in its own coordinates, and are reported as consumed. Events on
        // the button return false so the button can handle them.
        if (mListView.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            Rect listRect = new Rect();
            mDrawer_push.getHitRect(rect);
            mListView.getHitRect(listRect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                ev.setLocation((ev.getX() - mListView.getX()), ev.getY() - mListView.getY());
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = ev.getX();
                        upY = ev.getY();
                        break;
                }
                mListView.onTouchEvent(ev);
                consumed = true;
            }
        } else {
            // Same routing as above, applied to the search list when the main list is hidden.
            Rect rect = new Rect();
            Rect listRect = new Rect();
            mDrawer_push.getHitRect(rect);
            mSearchListView.getHitRect(listRect);
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                ev.setLocation((ev.getX() - mSearchListView.getX()), ev.getY()
                        - mSearchListView.getY());
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = ev.getX();
                        upY = ev.getY();
                        break;
                }
                mSearchListView.onTouchEvent(ev);
                consumed = true;
            }
        }
        return consumed;
    }

}
