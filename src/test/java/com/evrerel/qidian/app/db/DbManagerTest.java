/*
 * Robolectric tests that open the real per-user database by name and check the helpers on it: one
 * database per name, contact lookup by number, keyword and corp, and conversation counters that
 * follow inserted messages, marking read and deleting.
 */
package com.evrerel.qidian.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** The per-user database as the app opens it (DbManager) and the helpers over it. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * An empty DB_NAME means no database was opened; otherwise it is released and the name cleared
     * so the next test opens its own afresh.
     */
    @After
    public void closeDatabase() {
        if (!DbManager.DB_NAME.isEmpty()) {
            DbManager.getInstance().release();
            DbManager.DB_NAME = "";
        }
    }

    @Test
    public void eachUserGetsOwnDatabase() {
        DbManager.setDataBaseNameAndInit("u1_c1");
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("u1-c1").exists());
        ConversationDaoHelper.getInstance().addData(conversation("u9_c1"));

        // Switching the name opens a different, empty database, and switching back finds the
        // earlier row, so rows are kept per name and survive reopening.
        DbManager.setDataBaseNameAndInit("u2_c1");
        assertEquals(0, ConversationDaoHelper.getInstance().getTotalCount());

        DbManager.setDataBaseNameAndInit("u1_c1");
        assertNotNull(ConversationDaoHelper.getInstance().getConversationByAddress("u9_c1"));
    }

    @Test
    public void contactsWrittenAreFoundByNumberAndKeyword() {
        DbManager.setDataBaseNameAndInit("u1_c1");
        // phone_arr holds comma-separated numbers; the second contact's list includes the literal
        // text null.
        ContactDaoHelper.getInstance().addList(Arrays.asList(
                contact("a", "Zhang San", "13800000001,13800000002", 2L),
                contact("b", "Li Si", "13900000009,null", 1L)));

        assertEquals("a", ContactDaoHelper.getInstance().getContactByNum("13800000002").getUid());
        // A number missing its last digit finds nothing, so lookup needs the whole number.
        assertNull(ContactDaoHelper.getInstance().getContactByNum("1380000000"));
        // The hyphenated keyword still finds the contact whose stored pinyin has neither space nor
        // hyphen.
        List<Contact> found = ContactDaoHelper.getInstance().queryContactForSearch("Li-Si", 10);
        assertEquals(1, found.size());
        assertEquals("b", found.get(0).getUid());

        Contact other = contact("c", "Zhang Wu", "13800000003", 3L); // the same user's contact in another corp
        other.setCorp_id("c2");
        ContactDaoHelper.getInstance().addData(other);
        // Only corp c1 is listed, ordered by priority ascending: b with 1 before a with 2.
        assertEquals(Arrays.asList("b", "a"), ContactDaoHelper.getInstance().getContactByCorpId("c1").stream().map(Contact::getUid).collect(Collectors.toList()));
        // Two contacts match this keyword; the limit of 1 caps the result.
        assertEquals(1, ContactDaoHelper.getInstance().queryContactForSearch("Zhang", 1).size());
    }

    @Test
    public void conversationCountersFollowMessages() {
        DbManager.setDataBaseNameAndInit("u1_c1");
        Conversation conv = conversation("u9_c1");
        ConversationDaoHelper.getInstance().addData(conv);
        // The insert filled in the id; messages refer to it as a string.
        String id = String.valueOf(conv.getId());

        MessageDaoHelper.getInstance().addData(message(id, "hello", 1));
        MessageDaoHelper.getInstance().addData(message(id, "again", 1));
        MessageDaoHelper.getInstance().addData(message(id, "mine", 0));
        // the triggers changed the rows behind the session's identity scope: re-read them
        DbManager.getInstance().getDaoSession().clear();

        // After three inserts: total 3, the two messages built with 1 counted as unread, and the
        // last insert's content as the conversation's text.
        Conversation stored = ConversationDaoHelper.getInstance().getDataById(id);
        assertEquals(3, stored.getTotal_count().intValue());
        assertEquals(2, stored.getUnread_count().intValue());
        assertEquals("mine", stored.getMsg_content());

        ConversationDaoHelper.getInstance().markConversationReaded(id);
        DbManager.getInstance().getDaoSession().clear();
        for (Object m : MessageDaoHelper.getInstance().getAllMessageByConversation(conv.getId())) {
            assertEquals(0, ((Message) m).getRead());
        }

        // Deleting the conversation also removes its three messages.
        ConversationDaoHelper.getInstance().deleteData(id);
        assertEquals(0, MessageDaoHelper.getInstance().getTotalCount());
    }

    /**
     * Every counter starts at 0, so the asserted counts come only from the messages added.
     */
    private static Conversation conversation(String address) {
        Conversation c = new Conversation();
        c.setRecipient_address(address);
        c.setType(0);
        c.setTop(0);
        c.setTotal_count(0);
        c.setUnread_count(0);
        c.setDate(new Date());
        c.setEdit_date(new Date());
        return c;
    }

    /**
     * read drives three fields at once: send_recv and read take its value, and status is 5 for 1
     * and 2 for 0.
     */
    private static Message message(String conversationId, String text, int read) {
        Message m = new Message();
        m.setConversation_id(conversationId);
        m.setAddress("u9_c1");
        m.setContent(text);
        m.setContent_type(0);
        m.setSend_recv(read);
        m.setStatus(read == 1 ? 5 : 2);
        m.setRead(read);
        m.setTime(new Date());
        return m;
    }

    /**
     * The key joins uid, org 1 and corp c1; the first listed number becomes the main phone and the
     * name without spaces the pinyin.
     */
    private static Contact contact(String uid, String name, String phones, long priority) {
        Contact c = new Contact();
        c.setUser_org_corp_key(uid + "1" + "c1");
        c.setUid(uid);
        c.setName(name);
        c.setPhone(phones.split(",")[0]);
        c.setPhone_arr(phones);
        c.setCorp_id("c1");
        c.setOrg_id("1");
        c.setPinyin(name.replace(" ", ""));
        c.setPriority(priority);
        return c;
    }
}
