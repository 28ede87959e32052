/*
 * Turns a mail message into a task. The mail's uid, subject, HTML body, summary, sender and time
 * arrive as intent extras. The body is shown in a web view under an "on date, sender wrote" line
 * while the user types the task text. Saving disables the inputs and runs a background upload of
 * local attachments that carry a contentId, rewriting each cid: reference in htmlContent to the
 * returned link; createTask then builds a JSON quote from that HTML and hands it to TaskMgr. The
 * outcome comes back as a TaskChangeEvent: success flags the mail, returns its uid as the result
 * and closes the screen, while an error re-enables the inputs.
 */
package com.evrerel.qidian.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailListChangeEvent;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.UploadFileAsync;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.mail.mailstore.LocalStore;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.mail.view.MessageWebView;
import com.evrerel.qidian.task.manager.TaskMgr;

import de.greenrobot.event.EventBus;

import java.io.File;

public class TaskCreateForMailActivity extends BaseEventActivity {

    /**
     * Captured in onCreateOptionsMenu; saveTask and the event handler both dereference it, so they
     * rely on the menu having been created.
     */
    private MenuItem mActionitem;
    private EditText mCreateTv;
    private MessageWebView mQuotedHTML;
    /**
     * Parsed from the attachment JSON extra; each element's "contentId" and "filepath" keys decide
     * whether it is uploaded.
     */
    private JSONArray attachmentArray;

    private TextView mailReference;
    private String subject;//邮件主题
    private String htmlContent;//邮件内容
    private String abstractInfo;//邮件摘要
    private String uid;//邮件id
    private TextView mailSubject;
    private Long internalTime;//邮件时间
    private String sendInfo;//发件人信息

    public static final String INTENT_ATTACHMENT_JSONOBJ = "attachmentjson";
    public static final int CHANGE_MAIL_TO_TASK_SUCCESS_CODE = 9983;
    /**
     * Request code used by the first showActivity, so the caller can match the returned result
     * carrying the mail uid.
     */
    public static final int START_CHANGE_MAIL_TO_TASK_CODE = 9982;
    public static final String INTENT_TASK_MAIL_UID = "uid";
    public static final String INTENT_TASK_TITLE = "message";
    public static final String INTENT_TASK_CONTENT = "content";
    public static final String INTENT_TASK_ABSTRACT = "abstractinfo";
    public static final String INTENT_TASK_MAIL_SENDER = "sender";
    public static final String INTENT_TASK_INTERNAL_TIME = "time";

    /**
     * 进度对话框
     */
    private Dialog mLoadingDialog;

    /**
     * The cast means the context must be an Activity; any other context throws ClassCastException
     * before the screen starts.
     */
    public static void showActivity(Context context, String uid, String message, String content, String abstractinfo, String senderInfo, Long time, String attachmentInfo) {
        Intent intent = new Intent(context, TaskCreateForMailActivity.class);
        intent.putExtra(INTENT_TASK_MAIL_UID, uid);
        intent.putExtra(INTENT_TASK_TITLE, message);
        intent.putExtra(INTENT_TASK_CONTENT, content);
        intent.putExtra(INTENT_TASK_ABSTRACT, abstractinfo);
        intent.putExtra(INTENT_TASK_MAIL_SENDER, senderInfo);
        intent.putExtra(INTENT_TASK_INTERNAL_TIME, time);
        intent.putExtra(INTENT_ATTACHMENT_JSONOBJ, attachmentInfo);
        ((Activity) context).startActivityForResult(intent, START_CHANGE_MAIL_TO_TASK_CODE);
    }

    /**
     * Starts without asking for a result, so the uid set by setResultToMailDetailActivity reaches
     * no caller; the bundle must use the same extra keys that onCreate reads.
     */
    public static void showActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TaskCreateForMailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the screen finishes before any layout is set.
        if (getIntent() == null || getIntent().getExtras() == null) {
            finishActivity();
        } else {
            uid = getIntent().getStringExtra(INTENT_TASK_MAIL_UID);
            htmlContent = getIntent().getStringExtra(INTENT_TASK_CONTENT);
            subject = getIntent().getStringExtra(INTENT_TASK_TITLE);
            // A missing or null time extra reads as 0.
            internalTime = getIntent().getLongExtra(INTENT_TASK_INTERNAL_TIME, 0);
            sendInfo = getIntent().getStringExtra(INTENT_TASK_MAIL_SENDER);
            attachmentArray = JSON.parseArray(getIntent().getStringExtra(INTENT_ATTACHMENT_JSONOBJ));
            abstractInfo = getIntent().getStringExtra(INTENT_TASK_ABSTRACT);
            setContentView(R.layout.activity_task_create_mail);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_task, menu);
        mActionitem = menu.findItem(R.id.action_ok);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            saveTask();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void initView() {
        super.initView();

        setTitle(getResources().getString(R.string.create_task));
        initNavigation(0, new View.OnClickListener() { // 导航

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mailReference = (TextView) findViewById(R.id.message_info);
        // Produces text such as "在<date>,<sender>写道：", where the sender is cut at its first ';' by
        // extractSenderInfo.
        mailReference.setText("在" + DateUtils.getYearMonthDayHhMin(internalTime) + "," + extractSenderInfo(sendInfo) + "写道：");
        mCreateTv = (EditText) findViewById(R.id.create_tv);
        mQuotedHTML = (MessageWebView) findViewById(R.id.message_body);
        mQuotedHTML.configure(false);
        // Returning true swallows every link tap, so the quoted mail never navigates away inside
        // the view.
        mQuotedHTML.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                return true;
            }
        });

        mQuotedHTML.setText(htmlContent);
    }


    /**
     * 将邮件uid作为结果返回给mailDetailActivity
     */
    private void setResultToMailDetailActivity() {
        // Only the uid is returned, under the key "uid".
        Intent intent = new Intent();
        intent.putExtra("uid", uid);
        setResult(RESULT_OK, intent);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onEventMainThread(IEventType eventType) {
        if (eventType instanceof TaskChangeEvent) {
            TaskChangeEvent taskChageEvent = (TaskChangeEvent) eventType;
            // On success the loading dialog is closed and the inputs are re-enabled. The mail is
            // then flagged as having a task and a MailListChangeEvent is posted. The result is set
            // before finish so the caller still receives it.
            if (taskChageEvent.getAction() == TaskChangeEvent.RESULT_ADD) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mActionitem.setEnabled(true);
                mCreateTv.setEnabled(true);
                updateMailTaskFlag();
                EventBus.getDefault().post(new MailListChangeEvent());
                setResultToMailDetailActivity();
                finishActivity();
            }else if(taskChageEvent.getAction()== TaskChangeEvent.ACTION_ERROR_ADD){
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mActionitem.setEnabled(true);
                mCreateTv.setEnabled(true);
                Toast.makeText(this,getResources().getString(R.string.create_task_error),Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveTask() {
        String createInfo = mCreateTv.getText().toString();
        // An empty task text stops here, before any upload starts or any input is disabled.
        if (TextUtils.isEmpty(createInfo)) {
            Toast.makeText(this, getResources().getString(R.string.no_content_for_create), Toast.LENGTH_SHORT).show();
            mCreateTv.requestFocus();
            return;
        }
        // Both inputs stay disabled until a RESULT_ADD or ACTION_ERROR_ADD event arrives, so a
        // second tap cannot start another upload meanwhile.
        mActionitem.setEnabled(false);
        mCreateTv.setEnabled(false);
        new AttachmentUploadAsync(attachmentArray, createInfo).execute();

    }


    /**
     * Uploads pending attachments off the main thread behind a loading dialog; onPostExecute
     * ignores the returned string and always calls createTask, whatever the upload outcome.
     */
    private class AttachmentUploadAsync extends AsyncTask<Void, Void, String> {

        JSONArray attachmentArray = null;
        String createInfo;

        public AttachmentUploadAsync(JSONArray mAttachmentArray, String createInfo) {
            this.attachmentArray = mAttachmentArray;
            this.createInfo = createInfo;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created once and reused on later saves.
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogFactory.getLoadingDialog(TaskCreateForMailActivity.this, "上传中…");
            }
            mLoadingDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            // upload attachments
            JSONArray tempArray = new JSONArray();
            int len = attachmentArray.size();
            for (int i = 0; i < len; i++) {
                JSONObject object = attachmentArray.getJSONObject(i);
                // Entries without a contentId are copied to tempArray untouched; only entries with
                // one are considered for upload.
                if (object.containsKey("contentId")) {
                    String path = object.getString("filepath");
                    if (path.startsWith("http://")) { // 如果附件已经上传过了，那么不做任何处理
                    } else { // 如果没有上传，那么上传附件
                        File sendFile = new File(path);
                        UploadFileAsync.ResponseHandler responseHandler = UploadFileAsync.post("/rest/uploadservices/upload", sendFile, null);
                        MyLogger.getLogger().d("TaskCreateForMsgActivity::QuoteFileUploadAsync" + " [" + responseHandler.statusCode + "]" + responseHandler.responseString);
                        // A 200 response is read as JSON, preferring "real_link" and falling back
                        // to "original_link".
                        if (responseHandler.statusCode == 200) { // if upload success
                            JSONObject jsonObject = JSONObject.parseObject(responseHandler.responseString);
                            String url;
                            if (jsonObject.containsKey("real_link")) {
                                url = jsonObject.getString("real_link");
                            } else {
                                url = jsonObject.getString("original_link");
                            }
                            if (object.containsKey("contentId")) {
                                // This rewrites htmlContent from the worker thread; createTask
                                // reads it only afterwards, in onPostExecute.
                                replaceCidByUrl(object.getString("contentId"), url);
                            }
                        } else {
                            MyLogger.getLogger().d("TaskCreateForMsgActivity::QuoteFileUploadAsync" + ", http back error code=" + responseHandler.statusCode);
                            // Any non-200 status stops the loop and returns null, so later
                            // attachments are neither uploaded nor rewritten.
                            return result;
                        }
                    }
                }
                tempArray.add(object);
            }
            MyLogger.getLogger().d("TaskEditActivity::DesImageUploadAsync" + ", parse description is " + tempArray.toString());
            return tempArray.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            createTask(createInfo);
        }
    }

    private void createTask(String createInfo) {
        JSONObject quote = new JSONObject();
        quote.put("type", "mail");
        // GB2312 and GBK charset declarations, in all-upper or all-lower case, become UTF8; for
        // example "charset=gbk" turns into "charset=UTF8", while a mixed spelling such as
        // "charset=Gbk" is left unchanged.
        quote.put("html", htmlContent.replace("charset=GB2312", "charset=UTF8").replace("charset=gb2312", "charset=UTF8")
                .replace("charset=GBK", "charset=UTF8").replace("charset=gbk", "charset=UTF8"));
        quote.put("subject", subject);
        quote.put("time", internalTime);
        quote.put("sender", extractSenderInfo(sendInfo));
        String regexstr = "<[^>]*>";
        // Tags, &nbsp; and every space are removed, then the text is cut to 80 characters. For
        // example, "<p>Hi&nbsp;all</p>" becomes "Hiall".
        String tempSummary = abstractInfo.replaceAll(regexstr, "").replaceAll("&nbsp;", "").replaceAll(" ", "");
        if (tempSummary.length() > 80) {
            tempSummary = tempSummary.substring(0, 80);
        }
        quote.put("summary", tempSummary);

        // Nothing waits here for the save. The dialog and disabled inputs are cleared only when
        // onEventMainThread sees RESULT_ADD or ACTION_ERROR_ADD.
        TaskMgr.getInstance().saveTask(createInfo, quote.toString());
    }

    private void replaceCidByUrl(String cid, String url) {
        // For cid "abc", every "cid:abc" in the HTML is replaced with the uploaded link.
        String wholeCid = "cid:" + cid;
        htmlContent = htmlContent.replace(wholeCid, url);
    }

    public void updateMailTaskFlag() {
        try {
            // The flag is written to the default account's local store. A MessagingException is
            // only printed, so the success path still goes on to close the screen.
            LocalStore store = Preferences.getIntance(this)
                    .getDefaultAccount().getLocalStore();
            store.setTaskFlag(uid, 1);
        } catch (MessagingException e) {
            e.printStackTrace();
        }
    }


    private class QuoteFileUpLoadAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    public String extractSenderInfo(String sendInfo) {
        // Keeps the text before the first ';', so "A;B;C" gives "A"; a string without ';' is
        // returned whole.
        if (sendInfo.contains(";")) {
            return sendInfo.split(";")[0];
        } else {
            return sendInfo;
        }
    }


}
