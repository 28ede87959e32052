/*
 * Debounces a task: each countDown call cancels any pending timer and starts a new one, so doTask
 * runs once, downTime milliseconds after the last call.
 */
package com.evrerel.qidian.common.utils;

import android.os.CountDownTimer;

public class RcsCountDownTimer {
    // 延迟时间
    private long downTime = 300;

    private CountDownTimer countDownTimer = null;

    private TodoTask todoTask = null;

    public RcsCountDownTimer(long mDownTime, TodoTask task) {
        // A zero or negative delay keeps the default of 300 ms.
        if (mDownTime > 0) {
            downTime = mDownTime;
        }
        todoTask = task;
    }

    public void countDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(downTime, 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The boolean that doTask returns is ignored.
                todoTask.doTask();
            }
        };
        countDownTimer.start();
    }

    public static interface TodoTask {
        public boolean doTask();
    }

}
