/*
 * Lists the contacts of one corporation who can be recommended, and sends invitations to those the
 * user selects, reusing the contact-selection screen it extends. loadData shows a loading dialog
 * and requests the corporation's contacts. The answer arrives as a RecommandContactEvent, is
 * deduplicated by name and shown through setContactData. Pressing the recommend button invites the
 * selected contacts, and the RecommandEvent that follows closes the screen. A single dialog,
 * mDialog, serves as the progress indicator for both requests and is dismissed whenever any event
 * arrives.
 */
package com.evrerel.qidian.present.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.ErrorEvent;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.present.RecommandContactEvent;
import com.evrerel.qidian.app.event.present.RecommandEvent;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.contact.activity.SelectContactActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;
import com.evrerel.qidian.present.manager.ActivityManager;
import com.evrerel.qidian.workmoments.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommandContactActivity extends SelectContactActivity {

    Button btnRecommand;
    Dialog mDialog;

    /**
     * Intent extra key under which RecommandActivity passes the chosen Corporation.
     */
    public static final String CORPORATION = "corporation";
    Corporation mCorporation;

    @Override
    protected void loadData() {
        mCorporation = (Corporation) getIntent().getSerializableExtra(CORPORATION);
        // Without the extra, the account's login corporation is used instead.
        if (mCorporation == null) {
            mCorporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        }
        // mDialog is created only here, so the event handler's dismiss depends on loadData having
        // run first.
        if (mDialog == null) {
            mDialog = DialogFactory.getLoadingDialog(this, "", false, null);
        }
        mDialog.show();
        LoginManager.getInstance().getContactsForCorpRelated(mCorporation.getCorp_id(), false);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.selectContact);
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);
        btnRecommand = (Button) findViewById(R.id.btnRecommand);
        findViewById(R.id.flRecommand).setVisibility(View.VISIBLE);
        btnRecommand.setVisibility(View.VISIBLE);
        Drawable drawable = BitmapUtil.getColorCorner(resId, pressResId, this);
        btnRecommand.setBackgroundDrawable(drawable);
        btnRecommand.setText(R.string.recommand);
        btnRecommand.setTextColor(getResources().getColor(R.color.cor0));
        btnRecommand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRecommand:
                selectedContactList = new ArrayList<>();
                selectedContactList.clear();
                // The selection is rebuilt from resultMap's current values on each press, so it
                // reflects what is checked at that moment.
                selectedContactList.addAll(resultMap.values());
                if (selectedContactList.isEmpty()) {
                    Toast.makeText(this, R.string.noinviterTip, Toast.LENGTH_SHORT).show();
                } else {
                    mDialog.show();
                    ActivityManager.getInstance().inviteUser(selectedContactList);
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(IEventType event) {
        if(event instanceof ErrorEvent){
            ErrorEvent errorEvent = (ErrorEvent) event;
            String msg = errorEvent.getErrorStr();
            // A null or empty error text is replaced by TextUtil.GET_DATA_FAILED before the toast
            // is shown.
            if (TextUtils.isEmpty(msg)) {
                msg = TextUtil.GET_DATA_FAILED;
            }
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
        } else if (event instanceof RecommandContactEvent) {
            RecommandContactEvent recommandContactEven = (RecommandContactEvent) event;
            List<Contact> recommandList = recommandContactEven.getContacts();
            if (dataList == null) {
                dataList = new ArrayList<>();
            } else {
                dataList.clear();
            }

            for (int i = 0; i < recommandList.size(); i++) {
                dataList.add(recommandList.get(i));
            }
            // 排除员工重复
            dataList = removeRepeat(dataList);

            // Only a non-empty deduplicated list is handed on to the handler; otherwise a toast
            // says the corporation has no one to recommend.
            if (dataList.size() == 0) {
                Toast.makeText(this,"该企业没有可推荐的人",Toast.LENGTH_SHORT).show();
            } else {
                handler.sendEmptyMessage(0);
            }
        } else if (event instanceof RecommandEvent){
            Toast.makeText(this,R.string.inviteSucceed,Toast.LENGTH_SHORT).show();
            finish();
        }

        // Runs for every event type, so the progress dialog closes after loading, after inviting,
        // and after an error alike.
        mDialog.dismiss();
    }

    @Override
    protected void setContactData() {
        mainAdapter.setData(dataList, false, false);
        mainListView.setAdapter(mainAdapter);
    }

    /**
     * Keeps the first contact for each name and removes later ones in place, returning the same
     * list object. j runs downward so a removal never shifts an index not yet checked. Example:
     * names A, B, A, C, B become A, B, C.
     */
    public List<Contact> removeRepeat(List<Contact> dataList) { // 排除员工重复
        List<Contact> tempList = dataList;
        for (int i = 0; i < tempList.size() - 1; i++) {
            for (int j = tempList.size() - 1; j >i; j--) {
                if(tempList.get(j).getName().equals(tempList.get(i).getName())) {
                    tempList.remove(j);
                }
            }
        }
        return tempList;
    }
}
