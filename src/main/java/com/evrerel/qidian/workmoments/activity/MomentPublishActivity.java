/*
 * Screen for writing and sending a work moment made of text with emoji plus optional pictures
 * picked through PickView. clickRight validates network and content, then uploadFile either
 * uploads the pictures with UploadPicTask and passes the returned image string to publishMoment,
 * or calls publishMoment directly. From the start of uploadFile until the request finishes or
 * fails, tvRight is disabled and a loading dialog is shown. Emoji panel visibility is changed by
 * the emoji button, keyboard events, taps on the text field and back presses, and isEmojiClick
 * stops one keyboard-hidden event from closing a panel that was just opened.
 */
package com.evrerel.qidian.workmoments.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.NetUtil;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.workmoments.entity.BaseResult;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.workmoments.parser.MomentParser;
import com.evrerel.qidian.workmoments.task.MomentRequestType;
import com.evrerel.qidian.workmoments.task.MomentTask;
import com.evrerel.qidian.workmoments.task.UploadPicTask;
import com.evrerel.qidian.workmoments.util.TextUtil;
import com.evrerel.qidian.workmoments.util.UrlUtil;
import com.evrerel.qidian.workmoments.view.PickView;
import com.evrerel.qidian.workmoments.view.ResizeLayout;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.util.TextUtils;

public class MomentPublishActivity extends BaseActivity {

    /**
     * Extra key under which the published MomentBean is returned to the caller in the result
     * intent.
     */
    public static final String PUBLISH = "publish";
    EditText mContent;
    View mEmojiContainer;
    ResizeLayout mFuctionLayout;
    PickView mPickView;
    Dialog mDialog, mConfirmDialog;
    /**
     * Time of the last over-length send attempt, used to show the too-long toast at most once per
     * 3 seconds.
     */
    long time;
    /**
     * Character limit for the text; it is also inserted into the too-long message.
     */
    public static final int MAX_NUM = 2000;
    MomentBean moment;
    /**
     * Image string returned by the upload; uploadFile resets it to null so a previous attempt's
     * value is not sent again.
     */
    String img;
    /**
     * Set when the emoji panel is opened; opening it also hides the soft keyboard, and the
     * resulting keyboard-hidden event consumes this flag instead of closing the panel.
     */
    boolean isEmojiClick = false;
    /**
     * Text that setChars writes back into the editor.
     */
    CharSequence mChars="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_publish);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("");
        tvLeftText.setText(R.string.moment_publish);
        mPickView = (PickView) findViewById(R.id.pics);
        mPickView.setContext(this);
        mContent = (EditText) findViewById(R.id.et_content);
        mEmojiContainer = findViewById(R.id.ll_face_container);
        mFuctionLayout = (ResizeLayout) findViewById(R.id.ll_input_helper);
        mContent.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mFuctionLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                Logger.getLogger(getClass().getName()).info(" keyboard state = " + state);
                // Only the keyboard-hidden state (-2) is handled; other states are just logged.
                switch (state) {
                    // keyboard hidden
                    case -2:
                        // When the keyboard hides for a reason other than opening the panel, the
                        // emoji panel is closed too.
                        if (isEmojiClick) {
                            isEmojiClick = false;
                        } else {
                            mEmojiContainer.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    public void SetEmojiContainerGone(){
         mEmojiContainer.setVisibility(View.GONE);
    }

        /**
         * Replaces the editor text with mChars, then places the cursor at the end when isOver is
         * true, or else at the saved selection end clamped to newLen (a saved end of 10 becomes 6
         * when newLen is 6).
         */
        private void setChars(boolean isOver) {
        Editable editable = mContent.getText();
        int selEndIndex = Selection.getSelectionEnd(editable);
        mContent.setText(mChars);
        int newLen = editable.length();
        if (selEndIndex > newLen) {
            selEndIndex = editable.length();
        }
        if (isOver)
            mContent.setSelection(mContent.length());
        else
            mContent.setSelection(selEndIndex);

        MyLogger.getLogger(getClass().getName()).i("onTExtChanged length = " + mChars.length());
    }

    /**
     * Clears all typed text; the View parameter matches the signature used for layout onClick
     * handlers.
     */
    public void deleteInput(View view) {
        mContent.setText("");
    }

    /**
     * Hides the keyboard first, then toggles the panel; opening it builds the grid for emoji set 0
     * and sets isEmojiClick.
     */
    public void onEmojiChange(View view) {
        Logger.getLogger(getClass().getName()).info("onEmojiChange");
        hideSoftInput();
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else {
            mEmojiContainer.setVisibility(View.VISIBLE);
            EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mContent,0);
            isEmojiClick = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results go to PickView only on RESULT_OK, so cancelled picks leave the picture
        // list unchanged.
        if (resultCode == RESULT_OK) {
            mPickView.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping the text field closes an open emoji panel.
            case R.id.et_content:
                if (mEmojiContainer.getVisibility() == View.VISIBLE) {
                    mEmojiContainer.setVisibility(View.GONE);
                }
                break;
            // The two tabs switch the grid between emoji sets 0 and 1, shading the chosen tab grey
            // and the other white.
            case R.id.message_emoji: {
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mContent,0);
            }
            break;
            case R.id.message_emoji_new: {
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.getInstance().initEmojiGrid(findViewById(R.id.ll_face_container), mContent,1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel; otherwise it leaves at once when nothing was entered,
        // or asks for confirmation before discarding text or pictures.
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else if (!checkContent()) {
            showConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showConfirmDialog() {
        // The confirm dialog is built once and reused; its OK action finishes the activity and its
        // cancel action is null.
        if (mConfirmDialog == null) {
            mConfirmDialog = DialogFactory.getConfirmDialog(this, R.string.dialog_title_default, R.string.confirm_back, R.string.cancel, android.R.string.ok, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.show();
        }
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        // Checks run in this order: network, nothing entered, whitespace-only text, length over
        // MAX_NUM, then upload. For example, text " \n " with a picture passes the empty check but
        // matches "[ \n]*" and is rejected as illegal.
        if (!NetUtil.getNetworkState(this)) {
            Toast.makeText(this, R.string.network_ill, Toast.LENGTH_LONG).show();
        } else if (checkContent()) {
            Toast.makeText(this, R.string.no_moment_content, Toast.LENGTH_LONG).show();
        }else if(mContent.getText() != null && !TextUtils.isEmpty(mContent.getText().toString()) && TextUtil.match("[ \n]*",mContent.getText().toString())){
            Toast.makeText(this, R.string.publish_illegal, Toast.LENGTH_LONG).show();
        }else if(mContent.getText().length() > MAX_NUM) {
            // time is updated on every over-length attempt, so taps at 0s, 2s and 4s show only the
            // first toast: each later tap comes within 3s of the one before.
            if(time == 0|| (System.currentTimeMillis()-time>3*1000)){
                Toast.makeText(mContent.getContext(), mContent.getContext().getString(R.string.content_too_long,MAX_NUM), Toast.LENGTH_LONG).show();
            }
            time = System.currentTimeMillis();
        } else {
            uploadFile();
        }
    }

    /**
     * Returns true only when the untrimmed text is empty and no picture is picked, so whitespace
     * alone counts as content here.
     */
    private boolean checkContent() {
        String content = mContent.getText().toString();
        return (TextUtils.isEmpty(content)) && (mPickView.getPicUrls().size() < 1);
    }

    private void uploadFile() {
        // Disabling the right action before the dialog appears blocks a second send while one is
        // running.
        tvRight.setEnabled(false);
        img = null;

        if (mDialog == null) {
            // Built once; cancelling the loading dialog re-enables the right action.
            mDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_sending_moment), false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tvRight.setEnabled(true);
                }
            });
        }
        mDialog.show();

        List<String> urls = mPickView.getPicUrls();
        if (urls == null || urls.isEmpty()) {
            publishMoment();
        } else {
            // The array has one slot per URL, so files.length > 0 whenever urls is non-empty.
            File[] files = new File[urls.size()];
            for (int i = 0; i < files.length; i++) {
                String url = urls.get(i);
                // Entries equal to "add_pic" get no File, and their slots stay null.
                if (!url.equals("add_pic")) {
                    files[i] = new File(url);
                }
            }
            MyLogger.getLogger(getClass().getName()).i("file length = " + files.length);
            if(files.length > 0)
                new UploadPicTask(new UploadPicTask.UploadPicListener() {

                    @Override
                    public void onFinish(String img) {
                        // A non-empty image string continues to publishMoment; an empty one shows
                        // the upload-failed toast and restores the button and dialog.
                        if (!TextUtils.isEmpty(img)) {
                            MomentPublishActivity.this.img = img;
                            publishMoment();
                        } else {
                            Toast.makeText(MomentPublishActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                            tvRight.setEnabled(true);
                            mDialog.dismiss();
                        }
                    }
                }).execute(files);
            else
                publishMoment();
        }
    }

    private void publishMoment() {
        // Builds the request bean with an empty UserInfo, trimmed text, the uploaded image string
        // or "", and an empty father id; it is kept in a field so the success callback can return
        // it.
        moment = new MomentBean();
        moment.setUserinfo(new UserInfo());
        moment.setContent(mContent.getText().toString().trim());
        if (!TextUtils.isEmpty(img)) {
            moment.setImg(img);
        } else {
            moment.setImg("");
        }
        moment.setFather_id("");
        new MomentTask(MomentRequestType.moment_publish, this, new MomentParser() {
            @Override
            public void onFinish(Object obj) {
                if (obj instanceof BaseResult) {
                    BaseResult br = (BaseResult) obj;
                    // Only result 1 returns the moment and finishes; any other BaseResult result
                    // just resets the UI without a message, while a non-BaseResult reply shows the
                    // failure toast.
                    if (br.getResult() == 1) {
                        Intent intent = new Intent();
                        intent.putExtra(PUBLISH, moment);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Toast.makeText(MomentPublishActivity.this, EmojiManager.addSmileySpans(TextUtil.PUBLISH_MOMENT_FAIDLED), Toast.LENGTH_LONG).show();
                }
                // Both reply branches re-enable the right action and close the loading dialog.
                tvRight.setEnabled(true);
                hideDialog();
            }

            @Override
            public void onFailed(Object obj) {
                tvRight.setEnabled(true);
                hideDialog();
                Toast.makeText(MomentPublishActivity.this, EmojiManager.addSmileySpans(TextUtil.PUBLISH_MOMENT_FAIDLED), Toast.LENGTH_LONG).show();
            }
        }, UrlUtil.publish_moment(), moment).execute(UrlUtil.OAUTH_TOKEN);
    }

    public void hideDialog() {
        // Checks for null and for showing, so it can be called whether or not the dialog was
        // created or is visible.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void hideSoftInput() {
        // Uses the text field's window token to hide the keyboard before the emoji panel is shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
    }
}
