/*
 * Background task whose doInBackground does no work and returns null.
 */
package com.evrerel.qidian.workmoments.task;

import android.os.AsyncTask;

public class GetTokenTask  extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return null;
    }
}
