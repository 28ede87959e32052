package com.evrerel.qidian.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.event.contact.ContactRequestEvent;
import com.evrerel.qidian.app.event.contact.ContactRequestType;
import com.evrerel.qidian.contact.response.ContactIncreResHandler;
import com.evrerel.qidian.main.activity.MainTabActivity;
import com.evrerel.qidian.message.ImTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import stubserver.ImApi;

/** The directory sync that a contact push starts, after a seed login with the IM session running. */
@RunWith(RobolectricTestRunner.class)
public class ContactMgrTest extends ImTestBase {

    /** An incremental contact push (reload 0) brings a member added on the server into the directory. */
    @Before
    public void emptyDirectoryCache() throws Exception {
        ContactJobsTest.newContactsProcess();
    }

    @Test
    public void aContactPushBringsANewMember() throws Exception {
        loginWithIm();
        Intent i = new Intent(app, MainTabActivity.class);
        i.putExtra(MainTabActivity.TAB_INDEX, MainTabActivity.TAB_CONTACT);
        start(MainTabActivity.class, i);
        assertTrue(waitFor(() -> RCSApp.mContactLists != null && RCSApp.mContactLists.size() == 5 && RCSApp.dbReady.get() == 0));
        JSONObject u = JSON.parseObject("{\"user_id\":\"19999\",\"name\":\"新人\",\"phone\":\"13800009999\","
                + "\"user_dept_info\":[{\"corp_id\":\"1001\",\"belong_dept_id\":\"100101\"}]}");
        u.put("updated", System.currentTimeMillis() + 60000);
        synchronized (server) {
            server.table("users").add(u);
        }
        ImApi.push(server, "10001", "{\"module\":\"contact\",\"action\":\"update\",\"reload\":\"0\",\"res_id\":\"1001\"}");
        assertTrue(waitFor(() -> ContactDaoHelper.getInstance().getContactByUid("19999") != null
                && RCSApp.mContactLists.size() == 6));
    }

    /** An incremental answer that lists one renamed department keeps the departments it leaves out. */
    @Test
    public void anIncrementalAnswerKeepsTheDepartmentsItLeavesOut() throws Exception {
        loginWithIm();
        assertTrue(waitFor(() -> OrgDaoHelper.getInstance().getAllData().size() == 4 && RCSApp.dbReady.get() == 0));
        new ContactIncreResHandler(new ContactRequestEvent(ContactRequestType.UPDATE)).onSuccess(200,
                new Header[]{new BasicHeader("Last-Modified", "1")}, "{\"depts\":[{\"corp_id\":\"1001\",\"dept_id\":\"100101\","
                        + "\"dept_name\":\"研发一部\",\"belong_dept_id\":\"100100\",\"priority\":1}],\"users\":[]}");
        assertTrue(waitFor(() -> OrgDaoHelper.getInstance().getOrgByOrgIdAndCorpId("100101", "1001") != null
                && "研发一部".equals(OrgDaoHelper.getInstance().getOrgByOrgIdAndCorpId("100101", "1001").getName())));
        assertEquals(4, OrgDaoHelper.getInstance().getAllData().size());
    }
}
