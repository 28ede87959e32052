/*
 * Fetches one kind of work-moments data by GET and delivers it to a MomentParser on the UI thread.
 * doInBackground runs the request through the base execute, and onPostExecute passes the body text
 * to parseResult. parseResult checks connectivity, handles empty and "[]" replies, then picks a
 * fastjson decoding by the MomentRequestType given at construction. Outcomes reach the parser as
 * onFinish with a typed result or null, or as onFailed.
 */
package com.evrerel.qidian.workmoments.task;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.UnreadNotify;
import com.evrerel.qidian.workmoments.entity.response.CommentListResult;
import com.evrerel.qidian.workmoments.entity.response.LikerListResult;
import com.evrerel.qidian.workmoments.entity.response.NotifyListResult;
import com.evrerel.qidian.workmoments.entity.response.ThumbListResult;
import com.evrerel.qidian.workmoments.http.HttpBaseTask;
import com.evrerel.qidian.workmoments.parser.MomentParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;

public class MomentRequestGetTask extends HttpBaseTask {
    /**
     * Chooses the decoding branch in parseResult.
     */
    private MomentRequestType type;
    private String token;
    private Context context;
    private MomentParser parser;
    private String url;

    /**
     * type picks how the reply is decoded, parser receives the outcome, and context is used for
     * the connectivity check after the request.
     */
    public MomentRequestGetTask(String token, MomentRequestType type, Context context, MomentParser parser) {
        this.token = token;
        this.type = type;
        this.context = context;
        this.parser = parser;
    }

    @Override
    protected String doInBackground(String... urls) {
        mHttpRequest = new HttpGet(urls[0]);
        // Only the first URL is used; url feeds only the log lines, where null is shown as an
        // empty string.
        url = urls[0];
        if (url == null) {
            url = "";
        }
        MyLogger.getLogger(getClass().getName()).d("http get url = " + url);
        Log.e("MomentDebug","http get url = " + url );
        return execute(true);

    }

    @Override
    protected void onPostExecute(String result) {
        parseResult(result);
    }

    private void parseResult(String result) {
        // Connectivity is checked again on the UI thread, so a lost network reports onFailed(null)
        // even if a body arrived.
        if (!NetUtil.getNetworkState(context)) {
            parser.onFailed(null);
        } else {
            try {
                Log.e("MomentDebug","MomentRequestGetTask result = " + result);

                // Covers a null or empty result, which execute returns for non-200 statuses,
                // network errors and read failures; these become onFinish(null).
                if (TextUtils.isEmpty(result)) {
                    MyLogger.getLogger("MomentRequestTask").e("Result is empty !");
                    if (parser != null) {
                        parser.onFinish(null);
                    }
                } else if (result.equals("[]")) {
                    if (parser != null) {
                        parser.onFailed(true);
                    }
                } else {
                    // The body is parsed as an object before the switch, so a reply that is not a
                    // JSON object throws and ends in onFinish(null) through the catches below.
                    JSONObject resultObject = JSON.parseObject(result);
                    int resultCode = resultObject.getIntValue("result");
                    // timeline gets the already-parsed object, while the other types reparse the
                    // raw text into their own result class.
                    switch (type) {
                        case timeline:
                            doPraseMoments(resultObject);
                            break;
                        case notify_red_dot:

                            doparseNotifyNum(result);
                            break;
                        case comment:
                            doParseComments(result);
                            break;
                        case like:
                            doParseLikers(result);
                            break;
                        case notify:
                            doParseNotify(result);
                            break;
                        case thumb_pic:
                            doParseThumb(result);
                            break;
                        // Any other type, such as the write types the POST task handles, gets
                        // onFinish(null).
                        default:
                            if (parser != null) {
                                parser.onFinish(null);
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                MyLogger.getLogger(MomentRequestGetTask.class.getName()).e("", e);
                if (parser != null) {
                    parser.onFinish(null);
                }
            } catch (Exception e) {
                MyLogger.getLogger(MomentRequestGetTask.class.getName()).e("", e);
                if (parser != null) {
                    parser.onFinish(null);
                }
            }
        }
    }

    /**
     * The doParse helpers share one shape: each decodes into a class, hands a non-null result to
     * onFinish and returns. A decode exception or a null result falls through to returnNull.
     */
    private void doParseThumb(String result) {
        try {
            ThumbListResult nlr = JSON.parseObject(result, ThumbListResult.class);

            if (nlr != null && parser != null) {
                parser.onFinish(nlr);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    private void doParseNotify(String result) {
        try {
            NotifyListResult nlr = JSON.parseObject(result, NotifyListResult.class);

            if (nlr != null && parser != null) {
                parser.onFinish(nlr);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    private void doparseNotifyNum(String result) {
        try {

            UnreadNotify br = JSON.parseObject(result, UnreadNotify.class);
            if (br != null && parser != null) {
                parser.onFinish(br);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    private void doParseLikers(String jsonString) {
        try {
            LikerListResult result = JSON.parseObject(jsonString, LikerListResult.class);
            if (result != null && parser != null) {
                parser.onFinish(result);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    /**
     * Reads the body as UTF-8 on the background thread; its return value becomes the result passed
     * to onPostExecute.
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

    /**
     * Decodes each element of moments on its own, so a bad entry is logged and skipped while the
     * rest still arrive. For example, three entries with the second malformed deliver a list of
     * two. A missing or empty array delivers an empty list rather than null, and only a failure
     * outside the loop delivers null.
     */
    private void doPraseMoments(JSONObject resultObject) {
        List<MomentBean> moments = new ArrayList<>();
        try {
            JSONArray momentsJson = resultObject.getJSONArray("moments");
            if (momentsJson == null || momentsJson.size() == 0) {
                if (parser != null) {
                    parser.onFinish(moments);
                }
                return;
            }
            for (int i = 0; i < momentsJson.size(); i++) {
                try {
                    JSONObject moment = momentsJson.getJSONObject(i);
                    MomentBean momentBean = JSON.parseObject(moment.toJSONString(), MomentBean.class);
                    moments.add(momentBean);
                } catch (Exception e) {
                    MyLogger.getLogger("doPraseMoments").d("e:" + e.toString());
                }
            }
            if (parser != null) {
                parser.onFinish(moments);
            }
        } catch (Exception e) {
            MyLogger.getLogger("doPraseMoments").d("e:" + e.toString());
            if (parser != null) {
                parser.onFinish(null);
            }
        }
    }

    private void doParseComments(String jsonString) {
        try {
            CommentListResult result = JSON.parseObject(jsonString, CommentListResult.class);
            if (result != null && parser != null) {
                parser.onFinish(result);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        returnNull();
    }

    /**
     * Reports a failed decode as onFinish(null) and skips the call when no parser was given.
     */
    private void returnNull() {
        if (parser != null) {
            parser.onFinish(null);
        }
    }
}
