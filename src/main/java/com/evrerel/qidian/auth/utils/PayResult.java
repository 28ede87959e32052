/*
 * Splits the raw Alipay result on semicolons and takes the text inside the braces of the
 * resultStatus, result and memo parts. A null or empty string leaves all three null.
 */
package com.evrerel.qidian.auth.utils;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原文形如 "resultStatus={9000};memo={...};result={...}"。
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be tested before result, because a "resultStatus" part also starts
            // with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            } else if (part.startsWith("memo")) {
                memo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // A part without the exact key={...} shape yields an empty string. For example,
        // "resultStatus={9000}" gives "9000".
        return part.startsWith(prefix) && part.endsWith("}") ? part.substring(prefix.length(), part.length() - 1) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
