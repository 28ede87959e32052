/*
 * Base for message row holders: subclasses look up their views in findViews and fill them in
 * bindViewByMessage, while the base keeps the shared content, progress and retry views and the
 * outgoing flag. setListener applies the skin, so overrides call it through super.
 */
package com.evrerel.qidian.message.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;

import java.util.List;

/**
 * 不同类型消息view的持有类
 */
public abstract class ViewHolder {
    protected TextView tv_content;
    protected ProgressBar pb_loading;
    protected ImageView btn_error;
    /**
     * True when the constructing message has send_recv 0; only these rows get the skinned bubble.
     */
    boolean isSend = false;

    public ViewHolder(Context context, View convertView, Message message, int chat_type,String mCurrentRecipient) {
        isSend = message.getSend_recv() == 0;
    }


    abstract void findViews(int isSend);


    abstract void bindViewByMessage(List<Message> messageList, int position);


    protected void setListener(List<Message> messageList, int posttion) {
        setSkin();
    }

    /**
     * Needs pb_loading and btn_error assigned, as outgoing text rows provide.
     */
    protected void showSendFailed() {
        pb_loading.setVisibility(View.GONE);
        btn_error.setVisibility(View.VISIBLE);
    }


    /**
     * 更换皮肤
     */
    protected void setSkin() {
        // Holders that never assign tv_content, such as the video one, skip skinning.
        if (tv_content != null) {
            if (isSend) {

                StateListDrawable background = new StateListDrawable();
                int background_state_pre = android.R.attr.state_pressed;
                Drawable drawable_pre = RCSApp.getInstance().getResources().getDrawable(NewBaseActivity.getDrawableId(R.drawable.msg_bubble_pre));
                Drawable drawable_nm = RCSApp.getInstance().getResources().getDrawable(NewBaseActivity.getDrawableId(R.drawable.msg_bubble_nm));
                // The pressed entry goes first because a StateListDrawable uses the first matching
                // entry; the negated attribute covers every unpressed state.
                background.addState(new int[]{background_state_pre}, drawable_pre);
                background.addState(new int[]{-background_state_pre}, drawable_nm);
                tv_content.setBackground(background);
            }
        }
    }
}
