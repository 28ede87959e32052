/*
 * Animates a horizontal row of dots that slides right while each dot drifts up or down from the
 * vertical center. stratRipple sizes the row from the measured width and fills linkedList, then a
 * Handler loop calls onDrawPoint every 20 ms. Each tick redraws, moves the row right by a fraction
 * of one slot, and every SHOWTIMES+1 ticks pushes a new dot at the front and resets the shift.
 * onDraw reads the first lineSize entries. Detaching removes pending ticks and attaching resumes
 * them.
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

import java.util.LinkedList;

public class PointWaveView extends View {
    private static final int SHOWTIMES = 20;
    private Paint mRipplePaint = new Paint();

    private float mBitmapWidth;
    private float mBitmapHeight;
    private boolean isStartRipple;

    private float diffWidth = 0;

    private float bigRudios = 0;
    private float smallRudios = 0;
    private int lineSize =0;

    private LinkedList<WaveBean> linkedList = new LinkedList<WaveBean>();

    private float [] radiusList = null;
    private float [] alphaList = null;
    private int currentItem = 0;
    private int drawPointTimes = -1;
    private int drawoffsetYTimes = -1;
    private float drawTimeOfOffset = 0;

    private class WaveBean{
        public WaveBean(float topOrBottom,float height,float radius,float alpha) {
            this.topOrBottom = topOrBottom;
            this.height = height;
            this.radius = radius;
            this.alpha = alpha;
        }
        private float y_offset = 0;
        private float topOrBottom;
        private float height;
        private int color = Color.parseColor("#E51400");
        private float radius = 0;
        private float alpha = 0;
    }

    public PointWaveView(Context context) {
        super(context);
        init();
    }

    public PointWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRipplePaint.setAntiAlias(true);
        mRipplePaint.setStyle(Paint.Style.FILL);
        diffWidth = ThemeUtil.dpToPx(getContext(), 5);
        bigRudios = ThemeUtil.dpToPx(getContext(), 5);
        smallRudios = ThemeUtil.dpToPx(getContext(), 3);


        // Radius and alpha are picked in cycles of four by currentItem % 4, so the dots repeat
        // small, big, big, small with rising opacity.
        radiusList = new float[]{smallRudios,bigRudios,bigRudios,smallRudios};
        alphaList = new float[]{60f,120,180,240};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mBitmapWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        mBitmapHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop only if it was started and no tick is pending, so a single loop runs.
        if (isStartRipple && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops queued ticks so the handler stops invalidating a detached view.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onDrawPoint();

        }
    };
    private void onDrawPoint(){
        invalidate();
        if(isStartRipple){
            drawPointTimes++;
            drawoffsetYTimes++;

            // Over ticks 1..20 the offset gains one slot width in total; on tick 21 a new dot
            // takes the front and the offset returns to 0, so the row moves one slot without a
            // jump. Example: diffWidth 10, bigRudios 10 gives a slot of 30 and a step of 1.5 per
            // tick.
            if(drawPointTimes == SHOWTIMES+1){//每绘制完SHOWTIMES+1次，集中处理一次
                drawPointTimes = 0;
                float radius = radiusList[currentItem % 4];
                // The random height lies in [0, half height minus one big diameter), which keeps
                // dots inside the view.
                float height = (float) ((mBitmapHeight/2f-bigRudios*2)*Math.random());//随机高度
                // The sign alternates with currentItem parity, so new dots go up and down in turn.
                WaveBean wave = new WaveBean((currentItem % 2 == 0 ? 1 : -1), height, radius, alphaList[currentItem % 4]);
                currentItem++;

                // Once the list is full it keeps lineSize+1 entries, one of which onDraw never
                // reads.
                if(linkedList.size()>lineSize)
                    linkedList.removeLast();
                linkedList.addFirst(wave);

                drawTimeOfOffset = 0;
            }else{
                drawTimeOfOffset +=  (diffWidth+2f*bigRudios)/(float)SHOWTIMES;//每次圆点右移
            }

            // Dots from index 2 on move toward their target height by
            // height/(lineSize*SHOWTIMES/3) per tick, using integer division. Example: lineSize 11
            // gives 220/3 = 73 steps. The counter then resets.
            if(drawoffsetYTimes<(lineSize*SHOWTIMES/3)){
                for (int i = 2; i < lineSize; i++) {//从第三个点开始偏移
                    WaveBean waveBean = linkedList.get(i);
                 if(waveBean.y_offset< waveBean.height)
                    waveBean.y_offset = waveBean.y_offset +(waveBean.height/(lineSize*SHOWTIMES/3)) ;
                }
            }else{
                drawoffsetYTimes = 0;
            }

            handler.sendEmptyMessageDelayed(0,20);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStartRipple) {
            for (int i = 0; i < lineSize; i++) {
                WaveBean waveBean = linkedList.get(i);
                mRipplePaint.setColor(waveBean.color);
                mRipplePaint.setAlpha((int) waveBean.alpha);//按序循环的透明度
                float offsetY;
                // A positive topOrBottom draws above the center and a negative one below it.
                if(waveBean.topOrBottom > 0)
                     offsetY = mBitmapHeight/2f-waveBean.y_offset;
                else
                    offsetY = mBitmapHeight/2f+waveBean.y_offset;
                // X is (i-1) slots plus the shift, so index 0 starts one slot left of the origin
                // and slides into view.
                canvas.drawCircle((i-1)*(diffWidth+bigRudios*2)+drawTimeOfOffset, offsetY, waveBean.radius,mRipplePaint);

            }
        }
    }

    public void stratRipple() {
        // This depends on onMeasure having set mBitmapWidth. Example: 300 px wide with a slot of
        // 30 gives (int)(10+1) = 11 dots.
        lineSize = (int)(mBitmapWidth/(diffWidth+2f*bigRudios)+1f);
        for (int i = 0; i < lineSize; i++) {
            // Start dots have height 0, so they begin on the center line.
            WaveBean wave = new WaveBean(1,0, radiusList[currentItem % 4], alphaList[currentItem % 4]);
            currentItem ++;
            linkedList.add(wave);
        }
        isStartRipple = true;
        handler.sendEmptyMessage(0);
    }

}
