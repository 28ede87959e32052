/*
 * Shows the organization-based contact list for the logged-in account's corporation inside a
 * single fragment container. onCreate sets the layout, then init sets up the title and back
 * navigation before initFragment looks up the root organization and attaches the list fragment. If
 * the FragmentManager has already restored a list fragment, initFragment reuses it instead. The
 * action bar offers a search entry that opens the search screen.
 */
package com.evrerel.qidian.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.contact.fragment.ContactsWithOrganizationFragment;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.search.activity.SearchTypeActivity;

public class ContactsWithOrganizationListActivity extends BaseEventActivity {

    /**
     * Root organization of the login corporation, queried on every create but passed on only when
     * a new fragment has to be built.
     */
    private Organization root = null;
    private FragmentManager fragmentManager;
    private Fragment fragment;


    /**
     * Starts this screen with no extras, since everything it shows comes from the current account.
     */
    public static void showActivity(Context context) {

        Intent intent = new Intent(context, ContactsWithOrganizationListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_organize_list);

        init();
        initFragment();
    }

    private void init() {
        initView();
        setTitle("联系人");
        initNavigation(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment() {
        // Assumes a logged-in account with a login corporation, whose id keys the root
        // organization lookup.
        Corporation corp = AccountManager.getInstance().getAccount().getLoginCorporation();

        root = OrgDaoHelper.getInstance().getRootOrg(corp.getCorp_id());
        fragmentManager = getSupportFragmentManager();
        // After a configuration change or restore, the container already holds the earlier
        // fragment, so it is kept and nothing is added; adding again would stack a second list
        // over it.
        Fragment restored = fragmentManager.findFragmentById(R.id.fragment_container);
        if (restored != null) {
            fragment = restored;
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = ContactsWithOrganizationFragment.newInstance(root);
        }
        transaction.add(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_phone_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Opens the search screen with type 0 and an empty query; the item still goes on
                // to super afterwards.
                SearchTypeActivity.showActivity(this, 0, "");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {

    }
}
