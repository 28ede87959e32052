/*
 * Exercises the global search and the contacts screen's typed search. The data comes from the
 * local database and from the contacts loaded at login. The first test seeds a group, its
 * conversation, a message and a task whose texts contain one name. It types that name, expects one
 * result each for contacts, chat records and tasks, and checks which activity each row starts. The
 * second test reaches the typed search from the contacts menu and checks a name query, a query
 * with no match and an initials query. The helpers lay the list out so view holders exist, then
 * return the next intent the app started.
 */
package com.evrerel.qidian.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.TaskDaoHelper;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.contact.activity.ContactsWithOrganizationListActivity;
import com.evrerel.qidian.main.LoginTestBase;
import com.evrerel.qidian.message.activity.MessageActivity;
import com.evrerel.qidian.search.activity.SearchMainActivity;
import com.evrerel.qidian.search.activity.SearchTypeActivity;
import com.evrerel.qidian.task.activity.TaskDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Search: over contacts, chats and tasks, all at once and by one kind. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends LoginTestBase {

    /**
     * RecyclerView only binds view holders after measure and layout. Without this,
     * findViewHolderForAdapterPosition would return null. The exact 1080 by 4000 size gives room
     * for every row.
     */
    private RecyclerView results(android.app.Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.search_result_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    private Intent tapRow(android.app.Activity a, int position, int rowId) {
        results(a).findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads its own start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void searchFindsAContactAGroupChatAndATaskAndOpensEach() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        GroupEQ group = new GroupEQ();
        group.setGroup_id("g100");
        group.setSubject("项目组");
        group.setMembers("10001,10002");
        GroupDaoHelper.getInstance().addData(group);
        Conversation conv = new Conversation();
        conv.setRecipient_address("g100");
        conv.setType(1);
        conv.setDate(new Date());
        ConversationDaoHelper.getInstance().addData(conv);
        Message msg = new Message();
        // The conversation id is read after addData, so this relies on the insert having given
        // conv its id.
        msg.setConversation_id(String.valueOf(conv.getId()));
        msg.setContent("王强周五发布");
        msg.setTime(new Date());
        MessageDaoHelper.getInstance().addData(msg);
        Task task = new Task();
        // The task's creator is the logged-in user 10001.
        task.setTaskId(77);
        task.setContent("王强的测试计划");
        task.setCreator("10001");
        task.setTimeOfUpdate(1L);
        TaskDaoHelper.getInstance().replaceTask(task);

        SearchMainActivity search = start(SearchMainActivity.class, new Intent());
        type(search, R.id.search_input_et, "王强");
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.search_result_rv);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 3)); // contacts, chat records, tasks

        Intent contact = tapRow(search, 0, R.id.search_result1_rl);
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
        // The contact row opens the detail of the matched colleague, uid 10003.
        assertEquals("10003", contact.getExtras().getSerializable(ContactDetailActivity.CONTACT_INFO));
        Intent chat = tapRow(search, 1, R.id.search_result1_rl);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat-record row opens the conversation at the seeded message's id.
        assertEquals((long) msg.getId(), chat.getLongExtra("msg_id", 0));
        Intent detail = tapRow(search, 2, R.id.search_result1_rl);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());

        // Clearing the input empties the results. The empty text stays hidden, because it belongs
        // to a query with no match, as the second test shows.
        type(search, R.id.search_input_et, "");
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(!search.findViewById(R.id.search_empty_tv).isShown());
    }

    @Test
    public void directorySearchListsOneKindUnderItsHeader() throws Exception {
        assertNotNull(passwordLogin("13800000001", "abc123"));
        ContactsWithOrganizationListActivity list = start(ContactsWithOrganizationListActivity.class, new Intent());
        shadowOf(list).clickMenuItem(R.id.action_search);
        SearchTypeActivity search = start(SearchTypeActivity.class, shadowOf(app).getNextStartedActivity());
        type(search, R.id.search_input_et, "lina");
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.search_result_rv);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2)); // header + 李娜
        Intent contact = tapRow(search, 1, R.id.search_result_rl);
        // Position 0 is the header, so the contact itself is at position 1.
        assertEquals("10002", contact.getExtras().getSerializable(ContactDetailActivity.CONTACT_INFO));

        type(search, R.id.search_input_et, "没有这个人");
        // A query with no match leaves no rows, not even the header, and shows the empty text.
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 0 && search.findViewById(R.id.search_empty_tv).isShown()));
        type(search, R.id.search_input_et, "ly"); // initials
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // The initials query finds a different colleague, uid 10004, again under one header.
        assertEquals("10004", tapRow(search, 1, R.id.search_result_rl).getExtras().getSerializable(ContactDetailActivity.CONTACT_INFO));
    }
}
