/*
 * Feeds the comment preview with one plain TextView per row, built in code. getCount treats a null
 * list as empty and caps the rows. getView colours the author's name, appends a full-width colon,
 * then adds the content (or the formatted reply text) with emoji spans.
 */
package com.evrerel.qidian.workmoments;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.entity.CommentBean;
import com.evrerel.qidian.workmoments.entity.MomentBean;

import java.util.List;

/**
 * The comment preview under a moment in the list: at most maxShown rows of "name: text" (or "name 回复 x:
 * text" for replies), in the given font size.
 */
public class MomentCommentAdapter extends BaseAdapter {

    private final Context mContext;
    private final MomentBean mMoment;
    private final List<CommentBean> mComments;
    private final int mMaxShown;
    private final int mFontPx;

    public MomentCommentAdapter(Context context, MomentBean moment, List<CommentBean> comments, int maxShown, int fontPx) {
        mContext = context;
        mMoment = moment;
        mComments = comments;
        mMaxShown = maxShown;
        mFontPx = fontPx;
    }

    @Override
    public int getCount() {
        // With 12 comments and maxShown 5, only the first 5 comments become rows.
        return mComments == null ? 0 : Math.min(mComments.size(), mMaxShown);
    }

    @Override
    public CommentBean getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter makes is a TextView. Font size and colour
        // are set only when a row is created; reused rows keep them.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontPx);
            tv.setTextColor(mContext.getResources().getColor(R.color.cor2));
        }
        CommentBean comment = getItem(position);
        // A comment without userinfo gets an empty name, so its row starts with the colon.
        String name = comment.getUserinfo() == null ? "" : comment.getUserinfo().getName();
        String text;
        if (comment.getReplyUserinfo() != null) {
            // For a reply, comment_content is formatted with the replied user's name and the
            // content.
            text = mContext.getString(R.string.comment_content, comment.getReplyUserinfo().getName(), comment.getContent());
        } else {
            text = comment.getContent();
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(name);
        // Only the range 0 to name.length() gets the company colour. With an exclusive-exclusive
        // span, the appended text keeps the row's default colour.
        sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.company)), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null text becomes "", so EmojiManager never receives null from here.
        sb.append("：").append(EmojiManager.addSmileySpans(text == null ? "" : text));
        tv.setText(sb);
        return tv;
    }
}
