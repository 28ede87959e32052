/*
 * Builds a popup window that offers two share actions, a delete action and a cancel action. The
 * constructor stores the context and the own-item flag, then init inflates the layout, shows the
 * delete entry only when that flag is true, and routes all four taps to onClick. onClick forwards
 * share and delete taps to the listener given through setSelectMoedListener and skips them while
 * none is set; only cancel closes the popup itself.
 */
package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.qidian.R;

public class ShareMomentWindow extends PopupWindow implements View.OnClickListener{
	  	
	  	Context  mContext;  
	    View mView;  	   
	    OnSelectModeListener selectMoedListener;
	    private boolean isMyself;
	   
	    /**
	     * isMyself is assigned before init runs, because init reads it to decide whether the
	     * delete entry is shown.
	     */
	    public ShareMomentWindow(Context context,boolean isMyself){
	    	// The popup spans the full width and is as tall as its content.
	    	super(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        this.mContext = context;
	        this.isMyself = isMyself;
	        init();
	    }  
	    
	    private void init(){
	    	mView = LayoutInflater.from(mContext).inflate(R.layout.view_moment_share, null);
	    	LinearLayout llShareWX = (LinearLayout)mView.findViewById(R.id.ll_share_wx);
	    	LinearLayout llShareCircle = (LinearLayout)mView.findViewById(R.id.ll_share_friendcircle);
	    	TextView tvDelete = (TextView)mView.findViewById(R.id.tv_delete);
	    	TextView tvCancel = (TextView)mView.findViewById(R.id.tv_cancel);
	    	if(!isMyself){
	    		tvDelete.setVisibility(View.GONE);
	    	}else{
	    		tvDelete.setVisibility(View.VISIBLE);
	    	}
	    	llShareWX.setOnClickListener(this);
	    	llShareCircle.setOnClickListener(this);
	    	tvCancel.setOnClickListener(this);
	    	tvDelete.setOnClickListener(this);
	    	//实例化一个ColorDrawable作为背景
	        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.bgcor6));  
	        // The background is set together with outside touch so a tap outside the popup can
	        // close it.
	        setBackgroundDrawable(dw); 
	    	this.setOutsideTouchable(true);
	    	setAnimationStyle(R.style.basePopupWindow);
	    	setContentView(mView);
	    	mView.getAnimation();
	    }
	    
	    
	    
		@Override
		public void onClick(View v) {
			// Share and delete taps leave the popup open, so the listener must call dismiss if it
			// should close.
			switch (v.getId()) {
			case R.id.tv_delete:
				if(selectMoedListener != null){
					selectMoedListener.onDelete();
				}
				break;
			case R.id.ll_share_wx:
				if(selectMoedListener != null){
					selectMoedListener.onShareWX_Friend();
				}
				break;
			case R.id.ll_share_friendcircle:
				if(selectMoedListener != null){
					selectMoedListener.onShareCircle();
				}
				break;
			case R.id.tv_cancel:
				dismiss();
				break;

			default:
				break;
			}
			
		}
		
		public void setSelectMoedListener(OnSelectModeListener selectMoedListener){
			this.selectMoedListener = selectMoedListener;
		}
		
		/**
		 * Receives the three action taps; cancel never reaches it.
		 */
		public static interface OnSelectModeListener{
			public void onDelete();
			public void onShareWX_Friend();
			public void onShareCircle();
		}
	    
}
