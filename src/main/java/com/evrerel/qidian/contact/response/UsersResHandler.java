/*
 * Parses a JSON array of users on ThreadPool into Contact objects and posts them as a
 * UsersResEvent on the default EventBus. Both library callbacks are final and lead into two
 * overridable hooks. onSuccess(RequsetResult, List) posts the event, while
 * onFailure(RequsetResult) does nothing here, so a subclass that needs errors must override it.
 * Neither path inspects the status code.
 */
package com.evrerel.qidian.contact.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.contact.UsersResEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.bean.UserDeptInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UsersResHandler extends TextHttpResponseHandler {

    public static final String TAG = "UsersResHandler";

    public UsersResHandler(String encoding) {
        super(encoding);
    }

    public UsersResHandler() {
    }

    /**
     * Called from the pool thread, so the event is posted from there. The list is empty when the
     * reply is "[]".
     */
    public void onSuccess(HttpEqClient.RequsetResult requestResult, List<Contact> users) {
        EventBus.getDefault().post(new UsersResEvent(users));
    }

    public void onFailure(HttpEqClient.RequsetResult requestResult) {
    }

    /**
     * Failure
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Every transport or HTTP error maps to FAILED, and the status code, body and throwable
        // are dropped.
        onFailure(HttpEqClient.RequsetResult.FAILED);
        MyLogger.getLogger(TAG).i("Users requests failed.");
    }

    /**
     * Success
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, final String responseString) {
        MyLogger.getLogger(TAG).i("Users requests success.");
        // An empty body is reported as RESPONSE_NULL on the calling thread without starting a
        // worker, and no event is posted.
        if (TextUtils.isEmpty(responseString)) {
            MyLogger.getLogger(TAG).i("Users response string is empty.");
            onFailure(HttpEqClient.RequsetResult.RESPONSE_NULL);
        } else {
            ThreadPool.runThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray jsonArray = JSON.parseArray(responseString);
                        int arrayLength = jsonArray.size();
                        List<Contact> users = new ArrayList<>();
                        Contact contact;
                        JSONObject jsonObject;
                        for (int j = 0; j < arrayLength; j++) {
                            jsonObject = (JSONObject) jsonArray.get(j);
                            
                            contact = new Contact();
                            List<UserDeptInfo> infoList = new ArrayList<>();

                            // Each contact is filled only with uid, name, mail, phone, short
                            // number and pinyin taken from the user object.
                            contact.setUid(jsonObject.getString("user_id"));
                            contact.setName(jsonObject.getString("name"));
                            contact.setMail(jsonObject.getString("email"));
                            contact.setPhone(jsonObject.getString("phone"));
                            contact.setShortphone(jsonObject.getString("short_num"));
                            contact.setPinyin(jsonObject.getString("pinyin"));

                            JSONObject temp;
                            // A user without user_dept_info makes size() throw on null, so the
                            // whole batch fails with UNKNOWN_ERROR and no event is posted.
                            JSONArray orgArray = jsonObject.getJSONArray("user_dept_info");
                            int length = orgArray.size();
                            for (int i = 0; i < length; i++) {
                                temp = (JSONObject) orgArray.get(i);
                                UserDeptInfo info = new UserDeptInfo();
                                info.corp_id = temp.getLong("corp_id");
                                info.deptId = temp.getInteger("belong_dept_id");
                                info.deptName = temp.getString("belong_dept_name");
                                info.duty = temp.getString("duty");
                                info.position = temp.getString("position");
                                info.priority = temp.getInteger("priority");
                                infoList.add(info);
                            }

                            users.add(contact);
                        }

                        onSuccess(HttpEqClient.RequsetResult.SUCCESS, users);
                    } catch (JSONException e) {
                        // fastjson syntax errors become PARSE_ERROR. Anything else, such as an
                        // element that is not an object or a missing array, becomes UNKNOWN_ERROR,
                        // and in both cases no users are posted.
                        MyLogger.getLogger(TAG).e(e.getMessage());
                        onFailure(HttpEqClient.RequsetResult.PARSE_ERROR);
                    } catch (Exception e) {
                        MyLogger.getLogger(TAG).e(e.getMessage());
                        onFailure(HttpEqClient.RequsetResult.UNKNOWN_ERROR);
                    }
                }
            });
        }
    }
}
