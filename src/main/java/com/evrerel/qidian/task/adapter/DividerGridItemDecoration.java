/*
 * Reads the theme's listDivider drawable once and uses its height as the thickness of every line.
 * getItemOffsets reserves that much space below every cell and to the right of every cell not in
 * the last column, and onDraw paints the drawable into those gaps. Both methods must agree on
 * which cells end a row, which they decide from the adapter position and the span count.
 */
package com.evrerel.qidian.task.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the cells of a grid RecyclerView: a line below every cell
 * and to the right of every cell but the last of its row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any layout manager other than GridLayoutManager counts as one column, so every cell is
        // last in its row and only bottom lines appear.
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    private int size() {
        // No drawable means no space at all, and a drawable with no intrinsic height still gets 1
        // pixel.
        return mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int size = size();
        int spans = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom line is extended right by size so it also fills the corner where it meets
            // this cell's vertical line.
            mDivider.setBounds(child.getLeft() - lp.leftMargin, bottom, child.getRight() + lp.rightMargin + size, bottom + size);
            mDivider.draw(c);
            // With 3 spans, positions 2, 5 and 8 end a row ((2+1) % 3 == 0) and get no right-hand
            // line, matching the zero right offset in getItemOffsets.
            if ((parent.getChildAdapterPosition(child) + 1) % spans == 0) {
                continue;
            }
            int right = child.getRight() + lp.rightMargin;
            mDivider.setBounds(right, child.getTop() - lp.topMargin, right + size, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        boolean lastColumn = (position + 1) % spans == 0;
        outRect.set(0, 0, lastColumn ? 0 : size(), size());
    }
}
