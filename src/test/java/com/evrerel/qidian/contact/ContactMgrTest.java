package com.evrerel.qidian.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.daohelper.CardContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.CardContactEvent;
import com.evrerel.qidian.app.event.contact.ContactFirstLoadEvent;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.main.activity.LoginActivity;
import com.evrerel.qidian.main.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/** The contacts manager against the stand-in server, after a seed login. */
@RunWith(RobolectricTestRunner.class)
public class ContactMgrTest extends LoginTestBase {

    public final List<IEventType> events = new CopyOnWriteArrayList<>();

    public void onEvent(IEventType e) {
        events.add(e);
    }

    private void login() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.et_login_name, "13800000001");
        type(login, R.id.et_login_psw, "abc123");
        tap(login, R.id.btn_login_login);
        Intent main = waitForStarted(MainTabActivity.class);
        assertNotNull("logged in", main);
        EventBus.getDefault().register(this);
    }

    private <T extends IEventType> T await(final Class<T> type) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        for (IEventType e : events) {
            if (type.isInstance(e)) {
                events.remove(e);
                return type.cast(e);
            }
        }
        return null;
    }

    /** Job 3: a member added on the server arrives with the next sync; the sync after login still runs. */
    @Test
    public void syncAfterLoginBringsANewMember() throws Exception {
        login();
        try {
            long before = ContactDaoHelper.getInstance().getTotalCount();
            JSONObject u = JSON.parseObject("{\"user_id\":\"19999\",\"name\":\"新人\",\"phone\":\"13800009999\",\"pinyin\":\"xinren\","
                    + "\"user_dept_info\":[{\"corp_id\":\"1001\",\"belong_dept_id\":\"100101\"}]}");
            u.put("updated", System.currentTimeMillis() + 60000);
            synchronized (server) {
                server.table("users").add(u);
            }
            ContactMgr.getInstance().firstLoad();
            ContactFirstLoadEvent done = await(ContactFirstLoadEvent.class);
            assertNotNull("sync finished", done);
            assertEquals(0, done.getType());
            assertEquals(before + 1, ContactDaoHelper.getInstance().getTotalCount());
            assertEquals("新人", ContactDaoHelper.getInstance().getContactByUid("19999").getName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Job 10: a scanned card comes back with only what the server has; confirmed, it is in the card list. */
    @Test
    public void scannedCardIsAnsweredWithItsImageAndConfirmedIntoTheList() throws Exception {
        login();
        try {
            File photo = File.createTempFile("IMG_", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            }
            ContactMgr.getInstance().uploadOneCard(photo.getAbsolutePath());
            CardContactEvent upload = await(CardContactEvent.class);
            assertEquals(CardContactEvent.EventType.UPLOAD_ONE, upload.getEvent());
            assertEquals("nothing recognised: the user fills the card in", 1, upload.getEventResult());
            CardContact card = (CardContact) upload.getMsg();
            assertTrue(card.getImg_big().contains("bizCard/images/"));

            card.setName("王经理");
            card.setPhone("13900001111");
            ContactMgr.getInstance().confirmOneCard(card);
            assertEquals(0, await(CardContactEvent.class).getEventResult());
            CardContactDaoHelper.getInstance().deleteAll();
            ContactMgr.getInstance().getAllCards();
            CardContactEvent all = await(CardContactEvent.class);
            assertEquals(CardContactEvent.EventType.GET_ALL, all.getEvent());
            assertEquals(0, all.getEventResult());
            List<CardContact> stored = CardContactDaoHelper.getInstance().getAllData();
            assertEquals(1, stored.size());
            assertEquals("王经理", stored.get(0).getName());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
