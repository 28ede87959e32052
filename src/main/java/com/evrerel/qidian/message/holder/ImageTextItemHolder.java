/*
 * Binds one chat row for an image-and-text article message. The constructor looks up the title,
 * body, date, short date and picture views. bindViewByMessage fills them from the message at the
 * given position, loads the middle-size image through Universal Image Loader, and makes the
 * article container open the team detail screen for that message.
 */
package com.evrerel.qidian.message.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.message.activity.TeamDetailActivty;
import com.evrerel.qidian.message.utils.MsgUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class ImageTextItemHolder extends ViewHolder {

    private View view;

    private Context context;

    private TextView tv_content, tv_date;

    private ImageView iv_content;

    private TextView tv_title, tv_simple_date;
    /**
     * Year-to-seconds pattern used only for tv_simple_date. Each holder has its own instance.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int chat_type;

    private String mCurrentRecipient;


    public ImageTextItemHolder(Context context, View convertView, Message message, int chat_type, String mCurrentRecipient) {
        super(context, convertView, message, chat_type, mCurrentRecipient);
        this.view = convertView;
        this.context = context;
        this.chat_type = chat_type;
        this.mCurrentRecipient = mCurrentRecipient;
        findViews(message.getSend_recv());
    }

    @Override
    public void findViews(int send_recv) {
        // The same view ids are used whatever send_recv is, so this row has a single layout for
        // both directions.
        tv_content = (TextView) view.findViewById(R.id.tv_msg_item_imagetext_main_text_incoming);
        tv_date = (TextView) view.findViewById(R.id.tv_msg_list_item_imagetext_from_date);
        tv_title = (TextView) view.findViewById(R.id.tv_msg_item_imagetext_title);
        tv_simple_date = (TextView) view.findViewById(R.id.tv_msg_item_imagetext_simple_date);
        iv_content = (ImageView) view.findViewById(R.id.iv_msg_item_imagetext);
    }

    @Override
    public void bindViewByMessage(List<Message> messageList, int posttion) {
        bindCommonView(messageList, posttion);
    }

    @Override
    public void setListener(List<Message> messageList, int position) {
        super.setListener(messageList, position);
    }

    private void bindCommonView(List<Message> messageList, int position) {
        final Message message = messageList.get(position);

        // MsgUtils gets the whole list and the position, not just this message, to decide what
        // tv_date shows.
        MsgUtils.setDateElement(context, position, messageList, tv_date);


        tv_content.setText(message.getContent());
        tv_title.setText(message.getTitle());
        // Formats message.getTime() with the pattern above. Unlike tv_date, this is filled for
        // every row.
        tv_simple_date.setText(sdf.format(message.getTime()));
        ImageLoader.getInstance().displayImage(message.getMiddle_url(),iv_content);

        // The listener is set again on every bind. The message it captures is the one from this
        // bind, so a reused row opens the right article.
        view.findViewById(R.id.container_articles_incoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamDetailActivty.startTeamDetailActivity(context, message);
            }
        });

    }


    @Override
    protected void setSkin() {

    }

}
