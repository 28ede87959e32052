/*
 * Lets links in a TextView be tapped while passing other touches on. A touch counts only when it
 * lands on a ClickableSpan. Down is consumed to claim the gesture, and up fires the link. Touches
 * off a link, and all other actions, return false so the row's own click and long press still
 * work.
 */
package com.evrerel.qidian.message.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 文本中的链接可点击；点在链接以外时不消费事件，交给文本所在的行（长按、点击仍可用）
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    /**
     * One shared instance serves every TextView.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts touch coordinates into layout coordinates by removing padding and adding
            // scroll offsets.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                // Before layout there is no text geometry to hit-test, so the touch is not
                // consumed.
                return false;
            }
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                // Not consuming lets the parent row handle the tap or long press.
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // The link fires only on up. On down the method returns true so the later up is
                // delivered here.
                links[0].onClick(widget);
            }
            return true;
        }
        // Moves, cancels and all other actions are never consumed.
        return false;
    }
}
