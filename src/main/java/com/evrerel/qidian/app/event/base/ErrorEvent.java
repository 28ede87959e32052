/*
 * Event that carries an error text and can show it to the user as a long toast, falling back to a
 * fixed text when none is set.
 */
package com.evrerel.qidian.app.event.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrerel.qidian.workmoments.util.TextUtil;

public class ErrorEvent extends BaseEvent {
    String errorStr;

    public ErrorEvent(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void showError(Context context) {
        String str = getErrorStr();
        // A null text and an empty text both fall back to TextUtil.GET_DATA_FAILED.
        if (TextUtils.isEmpty(str)) {
            str = TextUtil.GET_DATA_FAILED;
        }
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
