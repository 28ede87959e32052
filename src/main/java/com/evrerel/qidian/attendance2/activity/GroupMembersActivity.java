/*
 * Lets the user edit a list of contacts passed in under the "members" extra and send the edited
 * list back to the caller. New members come from a contact picker, and its result is merged into
 * the list without repeating a uid. Members are removed through the adapter's delete callback.
 * Pressing the right title-bar action returns the list as "contacts" with RESULT_OK. listData is
 * the one list every step changes, and it is pushed to the adapter again after each change.
 */
package com.evrerel.qidian.attendance2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.adapter.MemberAdapter;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.contact.activity.SelectOrgContactActivity;

import java.util.ArrayList;

public class GroupMembersActivity extends BaseEventActivity implements MemberAdapter.MyOnItemClickListener {


    private RecyclerView recyclerView;
    private MemberAdapter mAdapter;
    private ArrayList<Contact> listData = new ArrayList<>();
    private View rl_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        // initData calls refreshData on mAdapter, so initView must have created the adapter before
        // this call.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText("添加成员");
        rl_add=findViewById(R.id.rl_add_admins);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        rl_add.setOnClickListener(this);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter=new MemberAdapter(this);
        mAdapter.setMyOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        super.initData();
        ArrayList<Contact> contacts=(ArrayList<Contact>) getIntent().getSerializableExtra("members");
        // When the extra is absent, the list stays empty and the adapter is not refreshed.
        if(contacts!=null){
            listData.addAll(contacts);
            mAdapter.refreshData(listData);
        }
    }


    @Override
    protected void clickRight() {
        super.clickRight();
        Intent data=new Intent();
        data.putExtra("contacts",listData);
        setResult(RESULT_OK,data);
        finish();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_add_admins:
                // The current members are passed to the picker, and its selection comes back
                // through onActivityResult.
                SelectOrgContactActivity.startSelectContactActivity(this, SelectOrgContactActivity.REQ_FROM_SIGN_IN, listData,"选择联系人", 20000);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any RESULT_OK result is read as a picker result that
        // carries "contact_list".
        if(resultCode==RESULT_OK){
            ArrayList<Contact> contacts=(ArrayList<Contact>) data.getSerializableExtra("contact_list");

            quchong(contacts);
            mAdapter.refreshData(listData);
        }
    }

    /**
     * Appends only contacts whose uid is not already listed. For example, listed uids A,B and
     * incoming B,C give A,B,C. Repeats within the incoming list are also dropped, because each
     * added contact is then in listData.
     */
    private void quchong(ArrayList<Contact> contacts) {
        for(Contact contact:contacts){
            boolean isContain=isContainContact(contact);
            if(!isContain) {
                listData.add(contact);
            }
        }
    }

    private boolean isContainContact(Contact contact) {
        for(Contact contact2:listData){
            if(contact2.getUid().equals(contact.getUid())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }

    @Override
    public void onClickDelete(int position) {
        // The adapter's position is used directly as an index into listData, so the adapter must
        // show the list in the same order.
        listData.remove(position);
        mAdapter.refreshData(listData);
    }
}
