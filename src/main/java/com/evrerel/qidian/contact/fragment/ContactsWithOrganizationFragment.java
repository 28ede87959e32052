/*
 * Shows the logged-in corporation's organization tree one level at a time in a RecyclerView, with
 * a breadcrumb trail of TextViews in a horizontal scroller above it. Tapping an organization row
 * binds that organization to the adapter and appends it to the trail. Tapping an earlier
 * breadcrumb cuts the trail back to it and rebinds it. Tapping a contact row opens its detail
 * screen. orgList and textViewList are parallel lists, with each TextView's tag holding its index.
 * EventBus events rebind the current level, or restart from a new root when the corporation
 * changes.
 */
package com.evrerel.qidian.contact.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ContactDaoEvent;
import com.evrerel.qidian.app.event.main.AccountUpdateEvent;
import com.evrerel.qidian.app.event.main.ChangeCropEvent;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.adapter.OrgAdapter;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 联系人组织列表
 */
public class ContactsWithOrganizationFragment extends Fragment {

    private static final String EXTRA_DATE = "com.evrerel.qidian.organization";

    private RecyclerView recyclerView;

    private LinearLayout naviLayout;
    private OrgAdapter adapter;
    /**
     * Root organization of the login corporation, set by initData; it is always the first
     * breadcrumb after the view is built or the corporation changes.
     */
    private Organization root;
    private Organization currentOrg;
    /**
     * Parallel to textViewList: index i in both lists describes the same breadcrumb, and
     * addNavigationItem and the breadcrumb click handler change both together.
     */
    private List<Organization> orgList;
    private List<TextView> textViewList;

    private OrgAdapter.OnOrgItemClickListener mListener = new OrgAdapter.OnOrgItemClickListener() {

        @Override
        public void onItemClick(View view, int position, Object obj) {
            // Organization rows drill down a level; any other row object is cast to ContactOrg, so
            // the adapter must only hand out these two types.
            if (obj instanceof Organization) {
                Organization temp = (Organization) obj;
                if (adapter != null) {
                    // bindData returns a count that only decides the background through
                    // setRecyclerViewBg.
                    int num = adapter.bindData(temp);
                    setRecyclerViewBg(num);
                    adapter.notifyDataSetChanged();
                    // If this organization is already in the trail, addNavigationItem returns
                    // without adding it again.
                    addNavigationItem(temp);
                }
            } else {
                ContactOrg contactOrg = (ContactOrg) obj;
                Contact contact = contactOrg.getContact();
                if (null != contact) {
                    ContactDetailActivity.showDetailActivity(getActivity(), contact);
                } else {
                    // A contact row with no Contact attached only shows a toast.
                    Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    public static ContactsWithOrganizationFragment newInstance(Organization org) {
        // The bundle is left empty; the root actually shown comes from the account in initData.
        Bundle bundle = new Bundle();
        ContactsWithOrganizationFragment fragment = new ContactsWithOrganizationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs here, before registering for events and before onCreateView, because both
        // read root.
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ContactsWithOrganizationFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ContactsWithOrganizationFragment");
    }

    private void initData() {
        // Root lookup goes through the current account's login corporation id; the lists are
        // recreated empty, which drops any earlier trail.
        Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();
        root =  OrgDaoHelper.getInstance().getRootOrg(corp.getCorp_id());

        orgList = new ArrayList<>();
        textViewList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_organize_list, container, false);

        naviLayout = (LinearLayout) view.findViewById(R.id.contact_org_breadcrumbs_ll);
        recyclerView = (RecyclerView) view.findViewById(R.id.org_or_contact_rv);
        adapter = new OrgAdapter();
        int num = adapter.bindData(root);
        adapter.setOnOrgItemClickListener(mListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // An adapter is only attached if the RecyclerView has none yet.
        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(adapter);
        }
        setRecyclerViewBg(num);
        // A new view means a new naviLayout, so the old trail entries are discarded and the trail
        // is rebuilt from root alone.
        orgList.clear();
        textViewList.clear();
        addNavigationItem(root);

        return view;
    }

    /**
     * 添加滚动条目：如果已经存在相同的组织就不添加，否则就添加
     */
    private void addNavigationItem(Organization org) {
        if (null != org) {
            // 判断是否包含已经存在的
            for (Organization organizarionItem : orgList) {
                // Dedup by org id. For example, reloadData passes the current last organization
                // again, so it matches here and the trail stays unchanged.
                if (organizarionItem.getOrg_id().equals(org.getOrg_id())) {
                    return;
                }
            }

            // j is the size before adding, so it becomes this item's index in both lists and is
            // stored as the tag for the click handler.
            final int j = textViewList.size(); //第N个Item
            // 创建Item
            final TextView textView = new TextView(getActivity());
            textView.setTag(j);
            // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setText(org.getName());
            textView.setTextColor(getResources().getColor(R.color.cor3));
            textView.setIncludeFontPadding(false);
            textView.setSingleLine(true);
            // The first breadcrumb has no arrow and a wider left padding; later ones get a
            // right-arrow drawable before the text. Padding values are in pixels.
            if (j == 0) {
                textView.setPadding(30, 0, 0, 6);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                textView.setPadding(15, 0, 0, 6);
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.navi_arrow_right);
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                textView.setCompoundDrawablePadding(15);
            }

            //重置已有item的文字颜色为bgcor3
            setScrollTextViewColor();
            textViewList.add(textView);
            orgList.add(org);
            naviLayout.addView(textView); // 添加Item
            setScrollerPosition();

            // 添加Item的点击响应
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int i = (int) v.getTag(); // 点击的Item的Tag
                    // The last item is the level currently shown, so tapping it does nothing.
                    int count = textViewList.size() - 1; // 最后一个Item的位置
                    // 如果点击最后一个Item不响应
                    if (i == count) {
                        return;// 不响应
                    }
                    if (i < count) {
                        // Removal runs from the end down to i+1 so the remaining indices and tags
                        // stay valid. For example, with a trail of 0..3 and a tap on 1, items 3
                        // then 2 are removed, leaving 0 and 1.
                        for (int j = count; j > i; j--) {
                            naviLayout.removeView(textViewList.get(j));
                            textViewList.remove(j);
                            orgList.remove(j);
                        }
                        // The tapped item is now last, so it gets back the cor3 colour the others
                        // lost.
                        textViewList.get(i).setTextColor(getResources().getColor(R.color.cor3));
                        int num = adapter.bindData(orgList.get(i));
                        setRecyclerViewBg(num);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * 重新滚动scroller位置
     */
    private void setScrollerPosition() {
        // Measuring with UNSPECIFIED gives the full content width of the trail, even when it is
        // wider than the screen.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        naviLayout.measure(w, h);

        // The breadcrumb layout's parent must be a HorizontalScrollView, or this cast throws.
        final HorizontalScrollView scrollView = (HorizontalScrollView) naviLayout
                .getParent();

        final int svWidth = naviLayout.getMeasuredWidth();
        // The scroll is posted after 100 ms so the newly added view has been laid out;
        // HorizontalScrollView clamps scrollTo, so scrolling to the content width lands at the
        // right end.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(svWidth, 0);
            }
        }, 100);
    }

    //判断是否显示空页面
    private void setRecyclerViewBg(int num) {
        // A positive count fills the list with bgcor2; zero removes the background.
        if (num > 0) {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.bgcor2));
        } else {
            recyclerView.setBackgroundResource(0);
        }

    }

    /**
     * 重新加载
     */
    private void reloadData() {
        if (null != orgList && orgList.size() > 0) {
            // The current level is the last trail entry; it is rebound in place, and
            // addNavigationItem returns early because that organization is already present.
            Organization temp = orgList.get(orgList.size() - 1);

            if (adapter != null) {
                int num = adapter.bindData(temp);
                setRecyclerViewBg(num);
                adapter.notifyDataSetChanged();
                addNavigationItem(temp);
            }
        }
    }

    /**
     * Contact data and account changes refresh the current level in place and keep the breadcrumb
     * trail. A corporation change reloads the root and restarts the trail from it.
     */
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof ContactDaoEvent) {
            reloadData();
        } else if (eventType instanceof ChangeCropEvent) {
            // Reloads root for the new corporation and recreates both lists; the old TextViews are
            // removed from the layout too, so the trail restarts with the new root.
            initData();
            if (naviLayout != null) {
                naviLayout.removeAllViews();
            }
            if (adapter != null) {
                int num = adapter.bindData(root);
                setRecyclerViewBg(num);
                adapter.notifyDataSetChanged();
                addNavigationItem(root);
            }
        }else if(eventType instanceof AccountUpdateEvent){
            reloadData();
        }
    }

    /**
     * 重置滚动的文字颜色
     */
    private void setScrollTextViewColor() {

        // Gives every existing breadcrumb the bgcor3 colour.
        for (int i = 0; i < textViewList.size(); i++) {
            textViewList.get(i).setTextColor(getResources().getColor(R.color.bgcor3));
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
}
