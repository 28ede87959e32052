/*
 * Lists every match of one category for a key under a header row, and provides searchByType, the
 * per-category query that SearchMainActivity also calls with a small limit. The category index and
 * the key both arrive in the intent. The index chooses the title, the adapter's mode and the query
 * branch, and the key is put into the search box. Each branch turns database rows into
 * SearchChildInfo entries with a title, content, an id string and, where a contact is known,
 * avatar data from contactHead. Results return as a SearchTypeEvent on EventBus to
 * onEventMainThread.
 */
package com.evrerel.qidian.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Conversation;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.GroupEQ;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.db.bean.Message;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.db.daohelper.ConversationDaoHelper;
import com.evrerel.qidian.app.db.daohelper.GroupDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MailMessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.MessageDaoHelper;
import com.evrerel.qidian.app.db.daohelper.TaskDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.search.SearchTypeEvent;
import com.evrerel.qidian.search.adapter.SearchTypeAdapter;
import com.evrerel.qidian.search.bean.SearchChildInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类别搜索：一类结果的完整列表（0 联系人 1 聊天记录 2 事儿 3 事儿评论 4 邮件），首行为类别标题。
 */
public class SearchTypeActivity extends BaseSearchActivity<SearchChildInfo> {

    private static final String SEARCH_TYPE = "search_type";
    private static final String SEARCH_STR = "search_str";
    /**
     * Indexed by category number; its length is the number of categories SearchMainActivity loops
     * over, and initView and find index it with searchType, so searchType has to stay within 0 to
     * 4.
     */
    static final String[] TYPE_NAMES = {"联系人", "聊天记录", "事儿", "事儿评论", "邮件"};

    private int searchType;
    private SearchTypeAdapter mAdapter;

    public static void showActivity(Context context, int searchType, String searchStr) {
        Intent intent = new Intent(context, SearchTypeActivity.class);
        intent.putExtra(SEARCH_TYPE, searchType);
        intent.putExtra(SEARCH_STR, searchStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that searchType already holds the intent's value if
        // initView or createAdapter run from inside it; without the extra it is 0, contacts.
        searchType = getIntent().getIntExtra(SEARCH_TYPE, 0);
        super.onCreate(savedInstanceState);
        // the box's watcher searches the key handed in
        etSearch.setText(getIntent().getStringExtra(SEARCH_STR));
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText(TYPE_NAMES[searchType]);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        mAdapter = new SearchTypeAdapter(mResults, this, searchType);
        return mAdapter;
    }

    @Override
    protected void onKeyChanged(String key) {
        mAdapter.setCurrentSearchStr(key);
    }

    @Override
    protected List<SearchChildInfo> find(String key) {
        List<SearchChildInfo> list = searchByType(searchType, key, 0);
        // The header row is added only when there are matches, so no results means an empty list
        // rather than a lone title; its resultId is the category number as text, for example "4"
        // for mail.
        if (!list.isEmpty()) {
            SearchChildInfo head = new SearchChildInfo();
            head.resultTitle = TYPE_NAMES[searchType];
            head.resultId = String.valueOf(searchType);
            list.add(0, head);
        }
        return list;
    }

    @Override
    protected void post(List<SearchChildInfo> list, boolean succeeded) {
        EventBus.getDefault().post(new SearchTypeEvent(list, succeeded ? SearchTypeEvent.RESULT_SUCCESS : SearchTypeEvent.RESULT_ERROR));
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof SearchTypeEvent) {
            SearchTypeEvent event = (SearchTypeEvent) iEventType;
            showResults(event.getSearchList());
        }
    }

    /**
     * 在本地库中查找一类结果；limit 小于等于 0 表示不限。
     */
    static List<SearchChildInfo> searchByType(int searchType, String key, int limit) {
        List<SearchChildInfo> result = new ArrayList<>();
        // Each case queries one table through its DAO helper with the caller's limit and maps the
        // rows; an unknown type falls to default and returns an empty list.
        switch (searchType) {
            case 0: {
                List<Contact> contacts = ContactDaoHelper.getInstance().queryContactForSearch(key, limit);
                // A null query result leaves the list empty instead of failing in the loop.
                if (contacts == null) break;
                for (Contact contact : contacts) {
                    // Caps the list even if the DAO returns more: with limit 4 and six contacts
                    // only the first four are kept, and with limit 0 this check never stops the
                    // loop.
                    if (limit > 0 && result.size() >= limit) break;
                    SearchChildInfo info = new SearchChildInfo();
                    info.resultTitle = contact.getName();
                    info.resultContent = contact.getPhone();
                    info.resultId = contact.getUid();
                    info.resultHeadInfo = contactHead(contact);
                    result.add(info);
                }
                break;
            }
            case 1: {
                List<Message> messages = MessageDaoHelper.getInstance().queryMessageForSearch(key, limit);
                for (Message message : messages) {
                    // Each message is tied to its conversation; a message whose conversation can't
                    // be found is skipped, so the list can be shorter than what the query
                    // returned.
                    Conversation conversation = ConversationDaoHelper.getInstance().getDataById(message.getConversation_id());
                    if (conversation == null) continue;
                    SearchChildInfo info = new SearchChildInfo();
                    info.resultContent = message.getContent();
                    // One string names both keys as "conversationId#messageId", for example
                    // "12#345".
                    info.resultId = conversation.getId() + "#" + message.getId();
                    // Type 0 resolves the address to a contact, type 1 to a group, and any other
                    // type shows the raw address. For type 0 the part before the first '_' is the
                    // uid, so "u42_x" gives "u42", and an address with no '_' is used whole; with
                    // no such contact the address is shown with no avatar data.
                    if (conversation.getType() == 0) {
                        Contact contact = ContactDaoHelper.getInstance().getContactByUid(conversation.getRecipient_address().split("_")[0]);
                        info.resultTitle = contact == null ? conversation.getRecipient_address() : contact.getName();
                        info.resultHeadInfo = contact == null ? null : contactHead(contact);
                    } else if (conversation.getType() == 1) {
                        GroupEQ group = GroupDaoHelper.getInstance().getGroupByGroupId(conversation.getRecipient_address());
                        info.resultTitle = group == null ? conversation.getRecipient_address() : group.getSubject();
                        // Group avatar data is a one-element array holding the "GROUP_"-prefixed
                        // address, unlike the three-element array that contactHead builds.
                        info.resultHeadInfo = new String[]{"GROUP_" + conversation.getRecipient_address()};
                    } else {
                        info.resultTitle = conversation.getRecipient_address();
                    }
                    result.add(info);
                }
                break;
            }
            case 2: {
                List<Task> tasks = TaskDaoHelper.getInstance().queryTaskForSearch(key, limit);
                for (Task task : tasks) {
                    SearchChildInfo info = new SearchChildInfo();
                    info.resultTitle = task.getContent();
                    info.resultContent = task.getDescriptionBrief();
                    info.resultId = String.valueOf(task.getTaskId());
                    // The creator may be missing from the local contacts; contactHead then returns
                    // null.
                    info.resultHeadInfo = contactHead(ContactDaoHelper.getInstance().getContactByUid(task.getCreator()));
                    result.add(info);
                }
                break;
            }
            case 3: {
                List<Dynamic> dynamics = TaskDaoHelper.getInstance().queryDynamicForSearch(key, limit);
                for (Dynamic dynamic : dynamics) {
                    Contact creator = ContactDaoHelper.getInstance().getContactByUid(dynamic.getCreator());
                    SearchChildInfo info = new SearchChildInfo();
                    // Falls back to the creator's uid when that contact is not stored locally.
                    info.resultTitle = creator == null ? dynamic.getCreator() : creator.getName();
                    info.resultContent = dynamic.getContent();
                    info.resultId = String.valueOf(dynamic.getDynamicId());
                    info.resultHeadInfo = contactHead(creator);
                    result.add(info);
                }
                break;
            }
            case 4: {
                List<MailMessages> mails = MailMessageDaoHelper.getInstance().queryMailForSearch(key, limit);
                for (MailMessages mail : mails) {
                    SearchChildInfo info = new SearchChildInfo();
                    String sender = mail.getSender_list() == null ? "" : mail.getSender_list();
                    // sender_list is split on ';' and the second part is preferred: "a@x;Ann"
                    // gives "Ann", "a@x" gives itself, and a null becomes "" so that split still
                    // returns one element.
                    String[] parts = sender.split(";");
                    info.resultTitle = parts.length > 1 ? parts[1] : parts[0];
                    info.resultContent = mail.getSubject();
                    info.resultId = mail.getUid();
                    info.mailExtraFolderId = mail.getFolder_id() == null ? 0 : mail.getFolder_id();
                    result.add(info);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /** 头像信息：{uid, 头像更新时间, 名字}；无此联系人时为 null（显示默认头像）。 */
    private static String[] contactHead(Contact contact) {
        if (contact == null) {
            return null;
        }
        // Unboxing a null avatar time would throw, so null is mapped to 0 first and stored as "0".
        long avatarTime = contact.getAvatarTime() == null ? 0 : contact.getAvatarTime();
        return new String[]{contact.getUid(), String.valueOf(avatarTime), contact.getName()};
    }
}
