/*
 * Lets the user pick one contact from a list the caller hands in, and returns it. showActivity
 * puts a title and the contact list into the intent and starts this screen for a result. onCreate
 * reads the list back before setting the content view, and initView builds the list rows from it.
 * Tapping a row returns that contact under RESULT_CONTACT with RESULT_OK and closes the screen.
 * The back arrow closes it without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.evrerel.qidian.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.contact.adapter.ContactChoiceAdapter;

import java.util.ArrayList;

/**
 * Picks one contact out of a given list (an approver, a member to @). The caller gets RESULT_OK
 * with the contact as the Serializable extra "list_contact" for request REQUEST_CODE.
 */
public class ContactChoiceActivity extends NewBaseActivity {
    /**
     * Callers compare this code in onActivityResult to recognise the picked contact.
     */
    public static final int REQUEST_CODE = 21008;
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTACTS = "contacts";
    public static final String RESULT_CONTACT = "list_contact";

    private ArrayList<Contact> mContacts;

    public static void showActivity(Activity activity, String title, ArrayList<Contact> contacts) {
        Intent intent = new Intent(activity, ContactChoiceActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTACTS, contacts);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields null; an empty list replaces it, so the adapter always gets a
        // list and simply shows no rows.
        mContacts = (ArrayList<Contact>) getIntent().getSerializableExtra(EXTRA_CONTACTS);
        if (mContacts == null) {
            mContacts = new ArrayList<>();
        }
        setContentView(R.layout.activity_contact_choice);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_contact_choice);
        list.setLayoutManager(new LinearLayoutManager(this));
        ContactChoiceAdapter adapter = new ContactChoiceAdapter(mContacts, this, true);
        adapter.setOnItemClickListener(new ContactChoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Contact contact) {
                // Only the tapped contact is returned; setResult has to come before finish for the
                // caller to receive it.
                Intent data = new Intent();
                data.putExtra(RESULT_CONTACT, contact);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        list.setAdapter(adapter);
    }
}
