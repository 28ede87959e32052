/*
 * Exposes the common expandable grid view in this package without changing its behavior.
 */
package com.evrerel.qidian.message.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可展开的网格：同 common.view.widget.ExpandableHeightGridView（展开时按全部内容的高度测量）
 */
public class ExpandableHeightGridView extends com.evrerel.qidian.common.view.widget.ExpandableHeightGridView {

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
