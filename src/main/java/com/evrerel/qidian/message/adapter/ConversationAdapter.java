/*
 * Binds each conversation row of the message list and opens the conversation when the row is
 * tapped. convert picks the name and avatar by conversation type, reading contacts and groups
 * through their DAO helpers, then fills in the last message, the time and the unread badge. open
 * dispatches the click by the same type codes. Codes 0 to 4 are handled, and any other code does
 * nothing on click, although it is still drawn like code 4.
 */
package com.evrerel.qidian.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.message.activity.AdminApproveActivity;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.message.utils.MsgUtils;

import java.util.List;

/**
 * 会话列表（消息页）：头像、名称、最后一条消息、时间、未读数；点一行打开它的会话
 * （类型 0 单聊、1 群聊进聊天界面，2 一起团队，3 邮箱，4 新成员审批）
 */
public class ConversationAdapter extends CommonAdapter<Conversation> {

    public ConversationAdapter(Context context, List<Conversation> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, final Conversation item, int position) {
        ImageView portrait = holder.getView(R.id.iv_conversation_portrait);
        TextView content = holder.getView(R.id.tv_conversation_content);
        String name;
        // Type 4, and any code not listed, is drawn with the fixed new-member title.
        switch (item.getType()) {
            case 0:
                // The part of the recipient address before the first underscore is the contact
                // uid, so "12_3" looks up uid "12". An unknown uid falls back to showing the raw
                // address with an empty avatar key.
                Contact contact = ContactDaoHelper.getInstance().getContactByUid(item.getRecipient_address().split("_")[0]);
                name = contact == null ? item.getRecipient_address() : contact.getName();
                HeadImgCreate.getAvatarBitmap(portrait, contact == null ? "" : contact.getUid(),
                        contact == null ? 0L : contact.getAvatarTime(), name);
                break;
            case 1:
                GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(item.getRecipient_address());
                name = group == null ? item.getRecipient_address() : group.getSubject();
                // The group avatar is composed from the group's members. A group not found locally
                // passes null members.
                HeadImgCreate.getAvatarMultiBitmap(portrait, item.getRecipient_address(), group == null ? null : group.getMembers());
                break;
            case 2:
                name = "一起团队";
                HeadImgCreate.getAvatarBitmap(portrait, "", 0L, name);
                break;
            case 3:
                name = "邮件";
                HeadImgCreate.getAvatarBitmap(portrait, "", 0L, name);
                break;
            default:
                name = "新成员";
                HeadImgCreate.getAvatarBitmap(portrait, "", 0L, name);
                break;
        }
        holder.setText(R.id.tv_conversation_name, name);
        // Chat and team conversations render their latest stored message. Mail and approval rows
        // show the content saved on the conversation, or nothing when that content is null.
        if (item.getType() == 0 || item.getType() == 1 || item.getType() == 2) {
            content.setText(MsgUtils.getConversationContentWithType(item,
                    MessageDaoHelper.getInstance().getLatestMessage(item), content.getTextSize()));
        } else {
            content.setText(item.getMsg_content() == null ? "" : item.getMsg_content());
        }
        holder.setText(R.id.tv_conversation_time, item.getDate() == null ? ""
                : MsgUtils.getDetailFormattedTime(mContext, item.getDate().getTime()));
        int unread = item.getUnread_count() == null ? 0 : item.getUnread_count();
        // Counts above 99 are capped in the badge, so 150 shows as "99+", and a count of zero
        // hides the badge.
        holder.setText(R.id.tv_conversation_unread, unread > 99 ? "99+" : String.valueOf(unread));
        holder.setViewVisibility(R.id.tv_conversation_unread, unread > 0 ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind because the row view may be recycled and must
        // open the item now bound to it.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
    }

    private void open(Conversation item) {
        switch (item.getType()) {
            case 0:
            case 1:
                // Single and group chats open the same screen by conversation id.
                MessageActivity.startMessageActivityFromConversation(mContext, item.getId());
                break;
            case 2:
                MessageActivity.startMessageActivityFromGroupTeam(mContext, item.getId());
                break;
            case 3:
                // The mail list is started by a class name string, so renaming that class breaks
                // this call without a compile error.
                mContext.startActivity(new Intent().setClassName(mContext, "com.evrerel.qidian.mail.activity.MailListActivity"));
                break;
            case 4:
                AdminApproveActivity.startAdminApproveActivity(mContext);
                break;
            default:
                break;
        }
    }
}
