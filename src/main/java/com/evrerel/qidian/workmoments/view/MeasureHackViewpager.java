/*
 * A ViewPager whose height follows the child at the current page index. onMeasure measures that
 * child with unbounded height and fixes the pager to that height, but never below the minimum
 * height. measureHeight repeats this at the current measured width outside a layout pass, then
 * raises the minimum height to the result. After that, later measures cannot shrink the pager
 * below it.
 */
package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.qidian.common.view.photoviewcb.HackyViewPager;

/**
 * MeasureHackViewpager: 高度随当前页内容变化的 ViewPager
 */

public class MeasureHackViewpager extends HackyViewPager{

	public MeasureHackViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasureHackViewpager(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量当前页的高度  
        int height=0;  
        if (getChildCount()>0) {
            int index = getCurrentItem();
            View child = getChildAt(index);
            // UNSPECIFIED height with size 0 lets the child report its full content height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h>height) height = h;
		}
         
        if (height < getMinimumHeight()) {
        	height = getMinimumHeight();
		}
         
        // Example: a 300 px child with a 400 px minimum gives EXACTLY 400, so super lays the pages
        // out at that height.
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);  

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void measureHeight() {
		//测量当前页的高度  
        int height=0;  
        if (getChildCount()>0) {
            int index = getCurrentItem();
            View child = getChildAt(index);
            // Uses getMeasuredWidth, which is 0 until the pager has been measured at least once.
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h>height) height = h;
         
            if (height < getMinimumHeight()) {
            	height = getMinimumHeight();
            }
         
            measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // Raising the minimum height here sets a floor for every later onMeasure call.
            setMinimumHeight(height);
		}
	}
	

}
