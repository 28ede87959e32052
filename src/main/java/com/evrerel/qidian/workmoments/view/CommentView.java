/*
 * Builds a comment row from the item_comment layout and works out how tall that row will be before
 * the list lays it out. onMeasure gives the children a very large AT_MOST height so that the text
 * is not clipped. getExactHeight builds the displayed string from a CommentBean and sets it on the
 * text view. It then measures that text against the width left beside the avatar, and adds the
 * info row's height and fixed spacing.
 */
package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.entity.CommentBean;

/**
 * CommentView: 单条评论视图，可计算评论内容的实际高度
 */

public class CommentView extends FrameLayout {

    ListView mListView;
    View mView;
    int mMeasureHeight;

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentView(Context context, ListView listView) {
        super(context);
        mListView = listView;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
        // Keeps focusable children from taking focus away from the list row that holds this view.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(mView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the content take all the height it needs
        int heightSpecBest =
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 keeps the size
        // within the bits left for size.
        super.onMeasure(widthMeasureSpec, heightSpecBest);
    }

    public void setMeasureHeight(int height) {
        mMeasureHeight = height;
    }

    /**
     * Returns 0 for any item that is not a CommentBean; resid must name an EmojiTextView inside
     * this layout or the cast fails.
     */
    public int getExactHeight(Object item, int resid) {
        int height = 0;
        if (item instanceof CommentBean) {
            EmojiTextView tv = (EmojiTextView) findViewById(resid);
            CommentBean c = (CommentBean) item;
            String commentStr = "";
            if (c != null) {
                // A reply puts the replied-to user's name and the content into the comment_content
                // format string.
                if (c.getReplyUserinfo() != null) {
                    commentStr =
                            getResources().getString(R.string.comment_content,
                                    c.getReplyUserinfo().getName(), c.getContent());

                } else {
                    commentStr = c.getContent();
                }
            }
            int padding = getResources().getDimensionPixelSize(R.dimen.public_padding_12);
            int headImgWidth = getResources().getDimensionPixelSize(R.dimen.public_padding_40);
            int textExtra = getResources().getDimensionPixelSize(R.dimen.lineHeight);
            View v = mView.findViewById(R.id.rl_info);
            int h = 0;
            // Spec 0 means UNSPECIFIED with size 0, so the info row is measured at its natural
            // size.
            v.measure(h, h);
            tv.setMText(EmojiManager.addSmileySpans(commentStr));
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) tv.getLayoutParams();
            // Example: screen 1080, padding 36, avatar 120 and zero margins leave 1080 - 72 - 120
            // = 888 px for the text.
            int contentHeight =
                    tv.measureContentHeight(RCSApp.screen_width - padding * 2 - headImgWidth
                            - ll.leftMargin - ll.rightMargin, false);
            height = padding * 3 + textExtra + contentHeight + v.getMeasuredHeight();
        }

        return height;
    }
}
