/*
 * Sends a POST: doInBackground builds an HttpPost for the first URL and lets subclasses add
 * headers through setHead. It then attaches any queued form pairs as a UTF-8 URL-encoded body and
 * hands off to execute, which returns the response body as text.
 */
package com.evrerel.qidian.workmoments.http;

import com.evrerel.qidian.common.utils.MyLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends HttpBaseTask {

    /**
     * Separate from the base class's private list of the same name; the override below fills this
     * one, and doInBackground encodes only this one.
     */
    protected ArrayList<BasicNameValuePair> mNameValueArray = new ArrayList<BasicNameValuePair>();
    private ArrayList<BasicNameValuePair> mHeaderValueArray = new ArrayList<BasicNameValuePair>();

    private ArrayList<String> mFileArray = new ArrayList<String>();

    private String mJsonEntity = null;

    @Override
    public void addNameValuePair(String name, String value) {
        mNameValueArray.add(new BasicNameValuePair(name, value));
    }

    public void addHeadValuePair(String name, String value) {
        mHeaderValueArray.add(new BasicNameValuePair(name, value));
    }

    public void addFileValuePair(String fileName) {
        mFileArray.add(fileName);
    }

    public void addJsonEntity(String jsonString) {
        mJsonEntity = jsonString;
    }

    @Override
    protected String doInBackground(String... urls) {
        logger.d("HttpTask<POST>: " + mTaskName + " start!");
        mHttpRequest = new HttpPost(urls[0]);
        setHead();
        // With no pairs queued the POST goes out with no entity; if building the entity fails, the
        // error is logged and the request is still sent.
        if (mNameValueArray.size() > 0) {
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mNameValueArray, HTTP.UTF_8);

                ((HttpPost) mHttpRequest).setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                MyLogger.getLogger("all").e("", e);
            } catch (OutOfMemoryError e) {
                MyLogger.getLogger("all").e("", e);
            }
        }
        logger.d("request url:" + mHttpRequest.getURI().toString());
        return execute(false);
    }


    /**
     * Hook called after the request object exists and before the body is set, so an override can
     * add headers to mHttpRequest; it is empty here.
     */
    protected void setHead() {

    }


    public int getResponseCode() {

        return mResponseCode;
    }

    @Override
    protected String onHandleResponse(HttpEntity responseEntity) {
        try {
            // Reads the whole body as UTF-8 text; a read or parse failure is logged and yields
            // null, which callers handle like an empty result.
            return EntityUtils.toString(responseEntity, "UTF-8");// returned by server
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        }
        return null;
    }

}
