/*
 * Dispatches a work-circle request of a given MomentRequestType by starting a second task once
 * this one finishes. execute runs an empty background step. onPostExecute then reads the current
 * account's access token on the main thread. It hands the token, type, context, parser and url to
 * a MomentRequestGetTask for read types or to a MomentRequestPostTask for write types. Write types
 * take their form fields from the obj payload, and an empty token or an unusable payload is
 * reported to the parser as onFinish(null).
 */
package com.evrerel.qidian.workmoments.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.qidian.main.bean.Account;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.entity.CommentBean;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.util.UrlUtil;

import org.apache.http.util.TextUtils;

/**
 * 工作圈朋友圈任务管理类
 */
public class MomentTask extends AsyncTask<String, Void, String> {

    /**
     * Public constant holding the JSON text of an empty array.
     */
    public static final String NO_DATA = "[]";
    /**
     * Selects the branch in startTask; tasks built with the no-argument constructor keep timeline
     * and leave url, context and parser null.
     */
    MomentRequestType type = MomentRequestType.timeline;
    MomentParser parser;
    Context context;
    String url;
    /**
     * Request payload for write types: a CommentBean for create_comment and delete_comment, and a
     * MomentBean for delete_moment, like_it and moment_publish. Read types ignore it.
     */
    Object obj;


    public MomentTask() {
    }

    public MomentTask(MomentRequestType type, Context context, MomentParser parser, String url) {
        this.type = type;
        this.context = context;
        this.parser = parser;
        this.url = url;
    }

    /**
     * Use this constructor for types that need obj; the four-argument form leaves obj null, which
     * sends every write type to returnNull.
     */
    public MomentTask(MomentRequestType type, Context context, MomentParser parser, String url, Object obj) {
        this.type = type;
        this.context = context;
        this.parser = parser;
        this.url = url;
        this.obj = obj;
    }

    @Override
    protected String doInBackground(String... urls) {

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground; result is always null here and is not
        // used.
        refreshToken();
    }

    private void refreshToken() {
        startTask();
    }

    private void startTask() {
        String token = null;
        Account acc = AccountManager.getInstance().getAccount();
        if(acc != null){
            token = acc.getAccess_token();
            // An empty token skips the request and ends in parser.onFinish(null) instead, so the
            // parser still gets a callback.
            if(!TextUtils.isEmpty(token)){
                MomentRequestGetTask tm = null;
                MomentRequestPostTask tmp = null;
                // Read types share one GET task; each write type first checks that obj has the
                // expected class and then posts form fields.
                switch (type) {
                    case comment:
                    case like:
                    case timeline:
                    case thumb_pic:
                    case notify:
                    case notify_red_dot:
                        tm = new MomentRequestGetTask(token, type, context, parser);
                        tm.execute(url);
                        break;
                    case create_comment:
                        if(obj != null && obj instanceof CommentBean){
                            CommentBean cm = (CommentBean)obj;
                            tmp = new MomentRequestPostTask(token, type, context, parser);
                            // Sends the same gid and uid that initParams adds, followed by the
                            // comment's content and its moment, owner and father ids.
                            tmp.addNameValuePair("gid", UrlUtil.GID);
                            tmp.addNameValuePair("uid", UrlUtil.UID);
                            tmp.addNameValuePair("content", cm.getContent());
                            tmp.addNameValuePair("moment_id", cm.getMoment_id());
                            tmp.addNameValuePair("owner_id", cm.getOwner_id());
                            tmp.addNameValuePair("father_id", cm.getFather_id());
                            tmp.addNameValuePair("father_owner_id", cm.getFather_owner_id());
                            tmp.execute(url);
                        }else {
                            returnNull();
                        }
                        break;
                    case delete_comment:
                        if(obj != null && obj instanceof CommentBean){
                            CommentBean cm1 = (CommentBean)obj;
                            tmp = new MomentRequestPostTask(token, type, context, parser);
                            // Adds gid and uid from UrlUtil; it runs before the type-specific
                            // fields and before execute, which sends the form.
                            initParams(tmp);
                            tmp.addNameValuePair("comment_id", cm1.getComment_id());
                            tmp.addNameValuePair("moment_id", cm1.getMoment_id());
                            tmp.execute(url);
                        }else {
                            returnNull();
                        }
                        break;
                    case delete_moment:
                        if(obj != null && obj instanceof MomentBean){
                            MomentBean cm1 = (MomentBean)obj;
                            tmp = new MomentRequestPostTask(token, type, context, parser);
                            initParams(tmp);
                            tmp.addNameValuePair("moment_id", cm1.getMoment_id());
                            tmp.execute(url);
                        }else {
                            returnNull();
                        }
                        break;
                    case like_it:
                        if(obj != null && obj instanceof MomentBean ){
                            MomentBean cm2 = (MomentBean)obj;
                            tmp = new MomentRequestPostTask(token, type, context, parser);
                            initParams(tmp);
                            // A liked value of "0" sends like=1 and any other value sends -1; for
                            // example, a moment whose liked is "1" posts like=-1.
                            int like = 1;
                            if(cm2.getLiked().equals("0")){
                                like = 1;
                            }else {
                                like = -1;
                            }
                            tmp.addNameValuePair("moment_id", cm2.getMoment_id());
                            tmp.addNameValuePair("like", like + "");
                            tmp.addNameValuePair("owner_id", cm2.getOwner_id());
                            tmp.execute(url);
                        }else {
                            returnNull();
                        }
                        break;
                    case moment_publish:
                        // Unlike the other write types, gid and uid come from the logged-in
                        // account's corporation id and user id rather than UrlUtil. The post task
                        // is built before obj is checked.
                        tmp = new MomentRequestPostTask(token, type, context, parser);
                        if(obj != null && obj instanceof MomentBean){
                            MomentBean moment = (MomentBean)obj;
                            tmp.addNameValuePair("gid", AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "");
                            tmp.addNameValuePair("uid", AccountManager.getInstance().getAccount().getUserId());
                            tmp.addNameValuePair("content", moment.getContent());
                            tmp.addNameValuePair("img", moment.getImg());
                            tmp.execute(url);
                        }else {
                            returnNull();
                        }
                        break;

                }
            }else {
                if(parser != null)
                parser.onFinish(null);
            }
        }
    }

    /**
     * Shared gid and uid fields from UrlUtil, added before any type-specific field.
     */
    private void initParams(MomentRequestPostTask tmp){
        tmp.addNameValuePair("gid", UrlUtil.GID);
        tmp.addNameValuePair("uid", UrlUtil.UID);
    }

    /**
     * Reports failure to the parser as a null result; with a null parser nothing is called.
     */
    private void returnNull(){
        if(parser != null)
        parser.onFinish(null);
    }

}
