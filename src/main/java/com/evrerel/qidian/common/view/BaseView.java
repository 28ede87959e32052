package com.evrerel.qidian.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the compound views: each one builds its content (mView) in initView, which runs from
 * the constructor, and adds it to itself. Clicks on the views it registers arrive in onClick.
 */
public class BaseView extends FrameLayout implements View.OnClickListener {

    protected View mView;

    public BaseView(Context context) {
        super(context);
        initView();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }
}
