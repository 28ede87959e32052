/*
 * Button that shows a sending state and restores its earlier label when sending ends.
 */
package com.evrerel.qidian.message.jimao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 发送按钮：发送中不可点，文字换成"发送中…"，结束后恢复
 */
public class LoadingButton extends Button {

    private CharSequence mText;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        if (isEnabled()) {
            // The label is saved only while the button is still enabled. A second startLoading
            // then cannot save the sending text as the label.
            mText = getText();
        }
        setEnabled(false);
        setText("发送中…");
    }

    public void stopLoading() {
        setEnabled(true);
        // If startLoading was never called, the current text is left unchanged.
        if (mText != null) {
            setText(mText);
        }
    }
}
