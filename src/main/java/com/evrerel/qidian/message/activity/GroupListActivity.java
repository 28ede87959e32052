/*
 * Lists chat groups in one of three modes, chosen by the "from" intent extra: groups saved
 * locally, all groups stored locally for forwarding a message, or a fresh list pulled from the IM
 * server. In server mode the reply is merged with the saved groups so their save flag carries
 * over. Each group is then queried for its members, groups whose query fails are dropped, and a
 * non-empty result replaces the local group table. initDatas fills groupList before initViews
 * builds the adapter on it, and a GroupEditEvent reloads the list and hands it to the adapter
 * again.
 */
package com.evrerel.qidian.message.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.message.GroupEditEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.message.adapter.GroupListAdapter;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.littlec.sdk.entity.CMGroup;
import com.littlec.sdk.manager.CMIMHelper;
import com.littlec.sdk.utils.CMChatListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class GroupListActivity extends BaseEventActivity implements View.OnClickListener {

    private List<GroupEQ> groupList;
    private GroupListAdapter groupListAdapter;
    private ListView groupListView;
    private Dialog mLoadingDialog;

    /**
     * Launch modes carried in the "from" extra; a missing extra reads as FROM_INDEX.
     */
    public static final int FROM_INDEX = 0;
    public static final int FROM_SELECT = 1;
    public static final int FROM_TRANSMIT = 2;

    private int from_type;
    /**
     * Set only when started through startGroupListActivityToTransmit; getSerializableExtra yields
     * null in the other modes.
     */
    private Message message;

    public static void startGroupListActivity(Context context) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("from", FROM_INDEX);
        context.startActivity(intent);
    }

    /**
     * The message travels as a Serializable extra and is read back in initDatas.
     */
    public static void startGroupListActivityToTransmit(Context context, Message message) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("from", FROM_TRANSMIT);
        intent.putExtra("message", message);
        context.startActivity(intent);
    }

    public static void startGroupListActivityFromSelected(Context context) {
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("from", FROM_SELECT);
        context.startActivity(intent);
    }


    /**
     * Public getters expose the launch mode and the forwarded message to code that holds this
     * activity.
     */
    public int getFrom_type() {
        return from_type;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        findViews();
        initDatas();
        initViews();
    }

    private void findViews() {
        groupListView = (ListView) findViewById(R.id.lv_group_list);
    }

    /**
     * Linear search by group id; it returns null for a null list, a null id or no match, and the
     * caller treats null as a group that was not saved before.
     */
    private GroupEQ findSavedGroup(List<GroupEQ> savedGroups, String groupId) {
        if (savedGroups == null || groupId == null) {
            return null;
        }
        for (GroupEQ saved : savedGroups) {
            if (groupId.equals(saved.getGroup_id())) {
                return saved;
            }
        }
        return null;
    }

    private void initDatas() {

        // Runs again on every GroupEditEvent, so each branch replaces groupList instead of adding
        // to it.
        from_type = getIntent().getIntExtra("from", 0);
        message = (Message) getIntent().getSerializableExtra("message");
        switch (from_type) {
            case FROM_INDEX:
                groupList = GroupDaoHelper.getInstance().getGroupIsSaved();
                // The DAO result may be null; an empty list takes its place so later code can
                // treat groupList as non-null.
                if (groupList == null) {
                    groupList = new ArrayList<>();
                }
                break;
            case FROM_TRANSMIT:
                groupList = GroupDaoHelper.getInstance().getAllData();
                if (groupList == null) {
                    groupList = new ArrayList<>();
                }
                break;
            case FROM_SELECT:
                // Starts empty, so the adapter shows no rows until the server replies; the dialog
                // is created once and reused on reloads.
                groupList = new ArrayList<>();
                if (mLoadingDialog == null) {
                    mLoadingDialog = DialogFactory.getLoadingDialog(this, "正在拉取…");
                }
                mLoadingDialog.show();
                CMIMHelper.getCmGroupManager().getGroupListFromServer(new CMChatListener.OnGroupListener() {

                    @Override
                    public void onSuccess(List<CMGroup> list) {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                        groupList.clear();
                        List<GroupEQ> savedGroups = GroupDaoHelper.getInstance().getGroupIsSaved();
                        for (CMGroup group : list) {
                            GroupEQ g = findSavedGroup(savedGroups, group.getGroupId());
                            boolean isNew = g == null;
                            if (isNew) {
                                g = new GroupEQ();
                            }
                            g.setChairman("");
                            g.setGroup_id(group.getGroupId());
                            g.setSubject(group.getGroupName());
                            g.setPortrait("");
                            if (isNew) {
                                g.setSave(0);
                            }
                            groupList.add(g);
                        }
                        int i;
                        HashSet<String> deleteGroup = new HashSet<String>();
                        String groupId;
                        // Each group is queried with a blocking call to the server; the first
                        // member returned becomes the chairman, and all member ids are stored. Any
                        // of the three caught exceptions marks the group for removal.
                        for (i = 0; i < groupList.size(); i++) {
                            GroupEQ group = groupList.get(i);
                            try {
                                CMGroup cmGroup = CMIMHelper.getCmGroupManager().getGroupInfoFromServer(group.getGroup_id());
                                group.setChairman(cmGroup.getMembers().get(0).getMemberId());
                                group.setMembers(MsgUtils.getGroupMembersUid(cmGroup.getMembers(), null));
                            } catch (SmackException.NoResponseException e) {
                                e.printStackTrace();
                                deleteGroup.add(group.getGroup_id());
                            } catch (XMPPException.XMPPErrorException e) {
                                e.printStackTrace();
                                deleteGroup.add(group.getGroup_id());
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                                deleteGroup.add(group.getGroup_id());
                            }
                        }

                        // Removal runs after the query loop so indexes stay valid while querying;
                        // the set holds each failed id once, and only the first entry with that id
                        // is removed. Example: [A, B, C] with B failing gives [A, C].
                        for (Iterator<String> iterator = deleteGroup.iterator(); iterator.hasNext(); ) {
                            groupId = iterator.next();
                            int index = -1;
                            for (i = 0; i < groupList.size(); i++) {
                                if (groupList.get(i).getGroup_id().equals(groupId)) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index != -1) {
                                groupList.remove(index);
                            }
                        }
                        // The local table is replaced only when at least one group survived, so an
                        // empty reply, or one where every query failed, keeps the stored groups.
                        if (groupList.size() > 0) {
                            GroupDaoHelper.getInstance().deleteAll();
                            GroupDaoHelper.getInstance().addList(groupList);
                        }
                        // Pushes the merged list to the adapter so the rows refresh.
                        groupListAdapter.setData(groupList);
                    }

                    @Override
                    public void onFailed(String message) {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing())
                            mLoadingDialog.dismiss();
                    }
                });

                break;
            default:
                break;
        }
    }

    private void initViews() {
        tvLeftText.setText(R.string.group);
        tvRight.setText("");

        // setBounds is required because setCompoundDrawables draws nothing for a drawable without
        // bounds.
        Drawable drawable= getResources().getDrawable(R.drawable.main_menu_add);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvRight.setCompoundDrawables(null, null, drawable, null);

        // Built on the list initDatas produced; in server mode that list is still empty until
        // onSuccess fills it.
        groupListAdapter = new GroupListAdapter(this, groupList, R.layout.msg_group_list_item);
        groupListView.setAdapter(groupListAdapter);
    }

    @Override
    public void onEventMainThread(IEventType event) {
        // Reloads from the source of the current mode and hands the new list to the adapter, since
        // initDatas replaces groupList with a new object in every mode.
        if (event instanceof GroupEditEvent) {
            initDatas();
            if (groupListAdapter != null) {
                groupListAdapter.setData(groupList);
            }
        }
    }

    @Override
    protected void clickRight() {
        SelectContactActivity.startSelectContactActivityByType(this, SelectContactActivity.REQ_FROM_MESSAGE_MULTI, null, "");
    }
}
