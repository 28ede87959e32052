/*
 * Sends a work-moments write action by POST and reports the reply to a MomentParser.
 * doInBackground records the URL and defers to HttpPostTask, so form pairs added beforehand become
 * the body. onPostExecute then checks connectivity and empty or "[]" replies, and decodes publish,
 * comment, like and delete replies as a BaseResult.
 */
package com.evrerel.qidian.workmoments.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.http.HttpPostTask;
import com.evrerel.qidian.workmoments.parser.MomentParser;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class MomentRequestPostTask extends HttpPostTask {
    private MomentRequestType type;
    private String token;
    private Context context;
    private MomentParser parser;
    String url;

    public MomentRequestPostTask(String token, MomentRequestType type, Context context, MomentParser parser) {
        this.token = token;
        this.type = type;
        this.context = context;
        this.parser = parser;
    }

    @Override
    protected String doInBackground(String... urls) {
        // url is only recorded here; the parent builds the request from the same first argument.
        url = urls[0];
        return super.doInBackground(urls);
    }

    @Override
    protected void setHead() {
        super.setHead();
    }


    @Override
    protected void onPostExecute(String result) {
        parseResult(result);
    }

    private void parseResult(String result) {
        if (!NetUtil.getNetworkState(context)) {
            if (parser != null) {
                parser.onFailed(null);
            }
        } else {
            // A null or empty result, from any non-200 status or failed request, is reported as
            // onFinish(null).
            if (TextUtils.isEmpty(result)) {
                MyLogger.getLogger("MomentTask").e("Result is empty !");
                if (parser != null) {
                    parser.onFinish(null);
                }
            } else if (result.equals("[]")) {
                if (parser != null) {
                    parser.onFailed(true);
                }
            } else {
                MyLogger.getLogger(this.getClass().getName()).e("response = " + result);

                // All five write types share the BaseResult decoding; any other type gets
                // onFinish(null) without decoding.
                switch (type) {
                    case moment_publish:
                    case create_comment:
                    case like_it:
                    case delete_moment:
                    case delete_comment:

                        defaultParse(result);
                        break;

                    default:
                        if (parser != null) {
                            parser.onFinish(null);
                        }
                        break;
                }
            }
        }
    }

    /**
     * A decode exception and a null BaseResult both end in returnNull.
     */
    private void defaultParse(String result) {
        try {
            BaseResult br = JSON.parseObject(result, BaseResult.class);
            if (br != null && parser != null) {
                parser.onFinish(br);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    /**
     * Reads the body as UTF-8 text exactly as the parent does; a failure yields null, which
     * parseResult reports as an empty result.
     */
    @Override
    protected String onHandleResponse(HttpEntity responseEntity) {
        try {
            return EntityUtils.toString(responseEntity, "UTF-8");// returned by server
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        }
        return null;
    }

    private void returnNull() {
        if (parser != null) {
            parser.onFinish(null);
        }
    }
}
