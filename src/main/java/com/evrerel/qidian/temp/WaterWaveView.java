/*
 * Draws filled circles that grow outward from the bottom center of a 180dp by 90dp area and fade
 * as they grow, on top of a solid core circle. Four counters start staggered by 25 and each
 * handler tick, every 35 ms, adds one to each and wraps it to 0 after 100. A counter below zero is
 * not drawn yet, so the rings appear one by one. stratRipple starts the loop, attaching restarts
 * it and detaching clears it.
 */
package com.evrerel.qidian.temp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evrerel.qidian.common.utils.ThemeUtil;

public class WaterWaveView extends View {
	private Paint mRipplePaint = new Paint();
	private int mBitmapWidth;
	private int mBitmapHeight;
	private int rippleFirstRadius = 0;
	private int rippleSecendRadius= -25;
	private int rippleThirdRadius= -50;
	private int rippleFourthRadius= -75;
	private boolean isStartRipple;

	public WaterWaveView(Context context) {
		super(context);
		init();
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mRipplePaint.setColor(Color.parseColor("#f5da21"));
		mRipplePaint.setAntiAlias(true);
		mRipplePaint.setStrokeWidth(2);
		mRipplePaint.setStyle(Paint.Style.FILL);
		mBitmapWidth = ThemeUtil.dpToPx(getContext(), 180);;
		// With the height at half the width, the center (width/2, height) sits on the bottom edge.
		mBitmapHeight = ThemeUtil.dpToPx(getContext(), 180)/ 2;
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
			if(isStartRipple){
				rippleFirstRadius++;
				// Counters run through 0..100, and the offset of 25 keeps the four rings evenly
				// spaced.
				if(rippleFirstRadius>100)rippleFirstRadius = 0;
				rippleSecendRadius++;
				if(rippleSecendRadius>100)rippleSecendRadius = 0;
				rippleThirdRadius++;
				if(rippleThirdRadius>100)rippleThirdRadius = 0;
				rippleFourthRadius++;
				if(rippleFourthRadius>100)rippleFourthRadius = 0;
				sendEmptyMessageDelayed(0,35);
			}

		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isStartRipple) {
			// This is integer math before the float conversion. Example: height 180 gives a
			// minimum of 72 and a range of 108, so a ring's radius goes from 72 at counter 0 to
			// 180 at 100.
			float rippleMinRadius = mBitmapHeight*4/10;
			float rippleMaxRadius = mBitmapHeight -rippleMinRadius;
			int alpha;
			if(rippleFourthRadius>=0){
				// Alpha falls from 250 at counter 0 to 10 at 100.
				alpha = (int) (250-rippleFourthRadius*2.4f);
				mRipplePaint.setAlpha(alpha);
				canvas.drawCircle(mBitmapWidth/2, mBitmapHeight, rippleFourthRadius*rippleMaxRadius/100+rippleMinRadius, mRipplePaint);
			}

			if(rippleThirdRadius>=0){
				alpha = (int) (250-rippleThirdRadius*2.4f);
				mRipplePaint.setAlpha(alpha);
				canvas.drawCircle(mBitmapWidth/2, mBitmapHeight, rippleThirdRadius*rippleMaxRadius/100+rippleMinRadius, mRipplePaint);
			}
			if(rippleSecendRadius>=0){
				alpha = (int) (250-rippleSecendRadius*2.4f);
				mRipplePaint.setAlpha(alpha);
				canvas.drawCircle(mBitmapWidth/2, mBitmapHeight, rippleSecendRadius*rippleMaxRadius/100+rippleMinRadius, mRipplePaint);
			}
			// The first counter starts at 0, so this ring needs no sign check.
			alpha = (int) (250-rippleFirstRadius*2.4f);
			mRipplePaint.setAlpha(alpha);
			canvas.drawCircle(mBitmapWidth/2, mBitmapHeight,  rippleFirstRadius*rippleMaxRadius/100+rippleMinRadius, mRipplePaint);
			// The core is drawn last at full opacity, covering the inner part of every ring.
			mRipplePaint.setAlpha(255);
			canvas.drawCircle(mBitmapWidth/2, mBitmapHeight, rippleMinRadius, mRipplePaint);

		}


	}

	public void stratRipple() {
		isStartRipple = true;
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isStartRipple) {
			// Clearing pending ticks before sending a new one keeps a single loop running.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
