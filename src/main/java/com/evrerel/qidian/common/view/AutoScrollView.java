package com.evrerel.qidian.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling container of the Discover page.
 */
public class AutoScrollView extends ScrollView {

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
