/*
 * Binds each group to a row that shows its subject and a combined avatar built from its members.
 * Tapping a row finds or creates the group's conversation and opens the chat. When the host screen
 * was opened to forward a message, the pending message is first stored under that conversation.
 * After that, the host screen closes so the user lands in the chat.
 */
package com.evrerel.qidian.message.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.message.activity.GroupListActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.utils.MsgUtils;

import java.util.List;

/**
 * 群组列表：点一个群进入群聊；转发时把待转发的消息放进该群的会话后进入群聊
 */
public class GroupListAdapter extends CommonAdapter<GroupEQ> {

    /**
     * The host screen. It decides the forward mode and holds the pending message, and it is closed
     * after a forward.
     */
    private final GroupListActivity activity;

    public GroupListAdapter(GroupListActivity activity, List<GroupEQ> datas, int layoutId) {
        super(activity, datas, layoutId);
        this.activity = activity;
    }

    /**
     * Replaces the whole list and redraws every row. It does not merge with the old list.
     */
    public void setData(List<GroupEQ> datas) {
        setmDatas(datas);
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, final GroupEQ item, int position) {
        holder.setText(R.id.tv_group_list_item_name, item.getSubject());
        // The avatar is built from the group id together with its member list, not from one image.
        HeadImgCreate.getAvatarMultiBitmap((ImageView) holder.getView(R.id.iv_group_list_item_portrait), item.getGroup_id(), item.getMembers());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This returns the existing conversation for the group, or creates one, with type
                // 1. Either way the chat below always has an id to open.
                Conversation conversation = MsgUtils.createConvertionIfNoExits(item.getGroup_id(), 1);
                // Forwarding needs both the forward mode and a pending message. In forward mode
                // with no message, the chat still opens but nothing is stored.
                if (activity.getFrom_type() == GroupListActivity.FROM_TRANSMIT && activity.getMessage() != null) {
                    Message message = activity.getMessage();
                    // The conversation id is stored as text, so the numeric id is turned into a
                    // string.
                    message.setConversation_id(conversation.getId() + "");
                    MessageDaoHelper.getInstance().addData(message);
                }
                MessageActivity.startMessageActivityFromConversation(activity, conversation.getId());
                // Only forward mode closes the list. In normal browsing, Back returns to the group
                // list.
                if (activity.getFrom_type() == GroupListActivity.FROM_TRANSMIT) {
                    activity.finish();
                }
            }
        });
    }
}
