/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask; the SDK and its payment service
 * can't be had here). It takes the order the server signed and answers as a payment that was not made
 * ("6001", the user left the cashier): no money moves. Only a test can make it answer paid, through
 * answerNext, set from test code.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    /** The next answer, set only by tests; null = unpaid. */
    static String answerNext;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Called on a worker thread with the order string; returns the raw result. */
    public String pay(String orderInfo) {
        String answer;
        synchronized (PayTask.class) {
            answer = answerNext;
            answerNext = null;
        }
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单信息为空};result={}";
        }
        if (answer != null) {
            return answer;
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
