/*
 * Drives a member-picking screen on top of the contact tab host. It substitutes selection-aware
 * versions of the local (tab 0), network (tab 1) and card (tab 2) contact fragments and hands each
 * one the same mSelectContacts list, so picks made in any tab land in one place. The search bar
 * sends queries to whichever tab is visible and turns chip deletions into ContactUpdateEvent
 * posts. The select-all button's label serves as both its display and its state, and it is kept in
 * step with the active tab on tab switches and on ChangeNodeEvent. Confirming merges
 * mSelectContacts with SelectMemberActivity.mResults, returns them as the activity result and
 * finishes.
 */
package com.evrerel.qidian.teleconference.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.RelateContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.ChangeNodeEvent;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.view.SearchBar;
import com.evrerel.qidian.contact.fragment.ContactTabFragment;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.main.activity.ChangeRelateCorpActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.teleconference.activity.SelectMemberActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberFragment extends ContactTabFragment {
    Button btnConfirm;
    Button btnSelectAll;
    SearchBar mSearchBar;
    /**
     * Shared by reference with every child selection fragment through the create methods, so it is
     * changed in place rather than reassigned.
     */
    ArrayList<Contact> mSelectContacts = new ArrayList<>();

    private final int REQUEST_CODE_OPEN_RELATEACTIVITY = 1;

    @Override
    protected void initView() {
        super.initView();
        tvLeft.setVisibility(View.VISIBLE);
        IsSelectMemberFragment = true;
        btnConfirm = (Button) mRootView.findViewById(R.id.btn_confirm);
        btnSelectAll = (Button) mRootView.findViewById(R.id.btn_select_all);
        mSearchBar = (SearchBar) mRootView.findViewById(R.id.searchBar);
        mSearchBar.setVisibility(View.VISIBLE);
        mSearchBar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String searchKey) {
                // Only the currently visible tab is searched; a visible fragment of any other type
                // ignores the query.
                Fragment fragment = getVisibleFragment();
                if (fragment instanceof SelectCardContactFragment) {
                    ((SelectCardContactFragment) fragment).search(searchKey);
                } else if (fragment instanceof SelectNetContactContainerFragment) {
                    ((SelectNetContactContainerFragment) fragment).search(searchKey);
                } else if (fragment instanceof SelectLocalContactFragment) {
                    ((SelectLocalContactFragment) fragment).search(searchKey);
                }
            }

            @Override
            public void onDelete(String phone) {
                // The first contact in mResults whose phone matches is posted as a
                // ContactUpdateEvent with argument 1, and the loop stops there, so later entries
                // with the same phone are left alone; if nothing matches, nothing is posted.
                SelectMemberActivity activity = (SelectMemberActivity) getActivity();
                ArrayList<Contact> contacts = activity.mResults;
                for (Contact contact : contacts) {
                    if (contact.getPhone().equals(phone)) {
                        EventBus.getDefault().post(new ContactUpdateEvent(contact, 1));
                        break;
                    }
                }

            }
        });
        mRootView.findViewById(R.id.rl_confirm).setVisibility(View.VISIBLE);
        btnConfirm.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        // With isHasAdd true the total shown is one less than the combined sizes, matching the
        // confirm path that keeps the last entry of mSelectContacts at the end; for example 3
        // results and 2 preselected contacts show 4.
        if (((SelectMemberActivity) getActivity()).isHasAdd()) {
            updateMemberCount(SelectMemberActivity.mResults.size() + mSelectContacts.size() - 1);
        } else {
            updateMemberCount(SelectMemberActivity.mResults.size() + mSelectContacts.size());
        }

        btnConfirm.setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getActivity()));
        btnSelectAll.setBackgroundDrawable(BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getActivity()));
    }

    @Override
    protected void createCardContactFragment() {
        cardFragment = new SelectCardContactFragment();
        ((SelectCardContactFragment) cardFragment).setmSelectContact(mSelectContacts);
    }

    @Override
    protected void createLocalContactFragment() {
        personalFragment = new SelectLocalContactFragment();
        ((SelectLocalContactFragment) personalFragment).setmSelectContact(mSelectContacts);
    }

    @Override
    protected void createNetContactFragment() {
        containerFragment = new SelectNetContactContainerFragment();
        ((SelectNetContactContainerFragment) containerFragment).setmSelectContact(mSelectContacts);
    }

    /**
     * Copies into the existing list instead of replacing it, so child fragments already holding
     * the reference see the new contents; a null or empty argument leaves the current selection
     * untouched.
     */
    public void setmSelectContact(ArrayList<Contact> mSelectContacts) {
        if (mSelectContacts != null && mSelectContacts.size() > 0) {
            this.mSelectContacts.clear();
            this.mSelectContacts.addAll(mSelectContacts);
        }
    }

    public void setIsTeleConf(boolean isTele) {
        IsTeleConf = isTele;
    }

    @Override
    protected void gotoRelateActivity() {
        // The related-company picker opens only if at least one related company has contacts
        // stored locally; with no related companies, or none downloaded, a toast is shown instead.
        boolean haveDownloaded = false;
        List<Corporation> list = AccountManager.getInstance().getAccount().getRelateCorpList();
        //关联企业信息中获取包含已下载的关联企业
        for (Corporation c : list) {
            long k = RelateContactDaoHelper.getInstance().getNumOfContactsByCorpId(String.valueOf(c.getCorp_id()));
            if (k > 0) {
                haveDownloaded = true;
                break;
            }
        }

        if (haveDownloaded) {
            // Forwards the current selection together with the activity's isHasAdd, getMaxNum and
            // getTitleType values under REQUEST_CODE_OPEN_RELATEACTIVITY.
            ChangeRelateCorpActivity.showActivityForResult(getActivity(), REQUEST_CODE_OPEN_RELATEACTIVITY,
                    true, ((SelectMemberActivity) getActivity()).isHasAdd(), ((SelectMemberActivity) getActivity()).getMaxNum(),
                    mSelectContacts, ((SelectMemberActivity) getActivity()).getTitleType());
        } else {
            ToastUtil.showToast(getActivity(), "请先下载关联企业");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_confirm:
                // The network is checked first, so with no connection nothing is merged and the
                // screen stays open.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.network_ill);
                    return;
                }

                Intent intent = new Intent();
                //关联企业返回的数据添加到结果列表，添加成员时插入到最后一项之前
                if (((SelectMemberActivity) getActivity()).isHasAdd() && !mSelectContacts.isEmpty()) {
                    mSelectContacts.addAll(mSelectContacts.size() - 1, SelectMemberActivity.mResults);
                } else {
                    mSelectContacts.addAll(SelectMemberActivity.mResults);
                }

                // "contact_list" carries the merged list, while "new_contact_list" carries only
                // mResults.
                intent.putExtra("contact_list", mSelectContacts);
                intent.putExtra("new_contact_list", SelectMemberActivity.mResults);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                break;
            case R.id.btn_select_all:
                // The current label decides the direction. "全选" means select everything and flips
                // the label to "取消全选"; any other label means clear everything and flips it back.
                // The label must therefore match the tab's real state for the toggle to act
                // correctly.
                boolean select = TextUtils.equals(btnSelectAll.getText().toString(), "全选") ? true : false;
                if (select) {
                    btnSelectAll.setText("取消全选");
                } else {
                    btnSelectAll.setText("全选");
                }

                // currTab 2 is the card tab, 1 the network tab and 0 the local tab, matching the
                // casts to the fragments built by the create methods.
                if (currTab == 2) {
                    if (select) {
                        ((SelectCardContactFragment) cardFragment).selectAllContactsForTele();
                    } else {
                        ((SelectCardContactFragment) cardFragment).unselectAllContactsForTele();
                    }
                    // The card and local tabs mark select-all as done only after a select made
                    // outside search mode; any unselect, or a select during search, resets them to
                    // showing select-all. The network tab tracks this per organisation in its
                    // container.
                    if (select && !cardFragment.isSearchMode()) {
                        ((SelectCardContactFragment) cardFragment).setShowSelectAll(false);
                    } else {
                        ((SelectCardContactFragment) cardFragment).setShowSelectAll(true);
                    }
                } else if (currTab == 1) {
                    if (select) {
                        ((SelectNetContactContainerFragment) containerFragment).selectAllContactsForTele();
                    } else {
                        ((SelectNetContactContainerFragment) containerFragment).unselectAllContactsForTele();
                    }
                } else if (currTab == 0) {
                    if (select) {
                        ((SelectLocalContactFragment) personalFragment).selectAllContactsForTele();
                    } else {
                        ((SelectLocalContactFragment) personalFragment).unselectAllContactsForTele();
                    }
                    if (select && !personalFragment.isSearchMode()) {
                        ((SelectLocalContactFragment) personalFragment).setShowSelectAll(false);
                    } else {
                        ((SelectLocalContactFragment) personalFragment).setShowSelectAll(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setTabSelection(int index) {
        // After the base class switches tabs, the label is rebuilt from the newly shown tab's own
        // state; only the network tab is also checked for search mode here.
        super.setTabSelection(index);
        if (currTab == 0) {
            if (((SelectLocalContactFragment) personalFragment).isShowSelectAll()) {
                btnSelectAll.setText("全选");
            } else {
                btnSelectAll.setText("取消全选");
            }
        } else if (currTab == 1) {
            if (((SelectNetContactContainerFragment) containerFragment).isSearchMode()) {
                btnSelectAll.setText("全选");
            } else if (((SelectNetContactContainerFragment) containerFragment).isShowSelectAll()) {
                btnSelectAll.setText("全选");
            } else {
                btnSelectAll.setText("取消全选");
            }
        } else if (currTab == 2) {
            if (((SelectCardContactFragment) cardFragment).isShowSelectAll()) {
                btnSelectAll.setText("全选");
            } else {
                btnSelectAll.setText("取消全选");
            }
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        super.onEventMainThread(event);
        // For the current tab, search mode always shows "全选"; otherwise the tab's isShowSelectAll
        // decides the label.
        if (event instanceof ChangeNodeEvent) {
            if (currTab == 0) {
                if (((SelectLocalContactFragment) personalFragment).isSearchMode()) {
                    btnSelectAll.setText("全选");
                } else if (((SelectLocalContactFragment) personalFragment).isShowSelectAll()) {
                    btnSelectAll.setText("全选");
                } else {
                    btnSelectAll.setText("取消全选");
                }
            } else if (currTab == 1) {
                if (((SelectNetContactContainerFragment) containerFragment).isSearchMode()) {
                    btnSelectAll.setText("全选");
                } else if (((SelectNetContactContainerFragment) containerFragment).isShowSelectAll()) {
                    btnSelectAll.setText("全选");
                } else {
                    btnSelectAll.setText("取消全选");
                }
            } else if (currTab == 2) {
                if (((SelectCardContactFragment) cardFragment).isSearchMode()) {
                    btnSelectAll.setText("全选");
                } else if (((SelectCardContactFragment) cardFragment).isShowSelectAll()) {
                    btnSelectAll.setText("全选");
                } else {
                    btnSelectAll.setText("取消全选");
                }
            }
        }
    }

    /**
     * Thin forwards that keep the search bar's picture chips in step.
     */
    public void addPicItem(Contact contact) {
        mSearchBar.addPicItem(contact);
    }

    public void delPicItem(Contact contact) {
        mSearchBar.delPicItem(contact);
    }

    public void onActionDel() {
        mSearchBar.onAcionDel();
    }

    /**
     * For the "即时会议" title without isHasAdd the button uses the start-meeting wording, otherwise
     * the confirm wording. The count is appended only when it is positive, so 0, or -1 from the
     * isHasAdd subtraction, shows the bare label.
     */
    public void updateMemberCount(int count) {
        if (count <= 0) {
            if (((SelectMemberActivity) getActivity()).getTitleType().equals("即时会议") && !((SelectMemberActivity) getActivity()).isHasAdd()) {
                btnConfirm.setText("发起会议");
            } else {
                btnConfirm.setText("确定");
            }
        } else {
            if (((SelectMemberActivity) getActivity()).getTitleType().equals("即时会议") && !((SelectMemberActivity) getActivity()).isHasAdd()) {
                btnConfirm.setText("发起会议(" + count + ")");
            } else {
                btnConfirm.setText("确定(" + count + ")");
            }
        }
    }

    /**
     * The null checks let this run before every tab fragment has been created.
     */
    public void refresh() {
        if (personalFragment != null) {
            ((SelectLocalContactFragment) personalFragment).refresh();
        }

        if (containerFragment != null) {
            ((SelectNetContactContainerFragment) containerFragment).refresh();
        }

        if (cardFragment != null) {
            ((SelectCardContactFragment) cardFragment).refresh();
        }
    }
}
