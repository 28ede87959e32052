/*
 * Lists one folder's messages for an account. Messages are read from the LocalStore, and
 * MessagingController is asked to sync, page and delete. The controller reports back through
 * EventBus events. List-change and operation events reread the local store, a refresh event stops
 * the spinner, and a load-more event clears the paging guard. Opening the view shows the stored
 * messages at once and then starts a sync. Selected messages are kept by uid in mSelected. They
 * drive a contextual ActionMode whose delete action passes those uids to the controller, and
 * ending the mode clears the selection.
 */
package com.evrerel.qidian.mail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Folders;
import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.mail.MailListChangeEvent;
import com.evrerel.qidian.app.event.mail.MailLoadMoreEvent;
import com.evrerel.qidian.app.event.mail.MailMessageOperEvent;
import com.evrerel.qidian.app.event.mail.MailRefreshEvent;
import com.evrerel.qidian.common.utils.DateUtils;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.k9mail_library.MessagingException;
import com.evrerel.qidian.mail.account.MailAccount;
import com.evrerel.qidian.mail.activity.MailDetailActivity;
import com.evrerel.qidian.mail.controller.MessagingController;
import com.evrerel.qidian.mail.mailstore.LocalStore;
import com.evrerel.qidian.mail.preferences.Preferences;
import com.evrerel.qidian.search.adapter.SearchMailAdapter;
import com.evrerel.qidian.search.adapter.SearchMailAdapter.MyViewItemHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个文件夹的邮件列表：打开时从服务器刷新，下拉刷新，滑到底部加载更多，点开看邮件，长按选择后删除。
 */
public class MailListFragment extends Fragment {

    /**
     * Argument keys shared through withArguments with the subclass and with MailFoldersFragment.
     */
    protected static final String ARG_UUID = "uuid";
    protected static final String ARG_FOLDER_NAME = "folder_name";
    protected static final String ARG_FOLDER_ID = "folder_id";

    /**
     * Resolved in onCreate to the saved account whose uuid matches the argument, falling back to
     * the default account when none matches or the uuid is null.
     */
    private MailAccount mAccount;
    private String mFolderName;
    /**
     * Starts as the argument value, but loadFromLocal overwrites it with the local folder's id
     * whenever the folder is found by name.
     */
    private int mFolderId;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mEmptyTv;
    private MailAdapter mAdapter;
    /**
     * Backing list of MailAdapter; it is cleared and refilled in place, so the adapter always
     * reads this same list.
     */
    private final List<MailMessages> mMessages = new ArrayList<>();
    /**
     * Uids of the selected messages. The LinkedHashSet keeps click order and ignores duplicates.
     * Because it holds uids rather than positions, the selection survives list reloads.
     */
    private final Set<String> mSelected = new LinkedHashSet<>();
    /**
     * Non-null while the contextual mode is showing; onDestroyActionMode resets it to null.
     */
    private ActionMode mActionMode;
    /**
     * Blocks a second load-more request until MailLoadMoreEvent clears it.
     */
    private boolean mLoadingMore;
    /**
     * Set once the controller reports that the list is over; nothing resets it, so this fragment
     * instance never pages again after that.
     */
    private boolean mLoadOver;

    public static Fragment newInstance(String accountUuid, String folderName, int folderId) {
        return withArguments(new MailListFragment(), accountUuid, folderName, folderId);
    }

    /**
     * Used by both newInstance methods and by MailFoldersFragment, so all of them write the same
     * keys; the fragment is returned with its arguments attached.
     */
    protected static Fragment withArguments(Fragment fragment, String accountUuid, String folderName, int folderId) {
        Bundle args = new Bundle();
        args.putString(ARG_UUID, accountUuid);
        args.putString(ARG_FOLDER_NAME, folderName);
        args.putInt(ARG_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getArguments().getString(ARG_UUID);
        mAccount = Preferences.getIntance(getActivity()).getDefaultAccount();
        // Every saved account is checked, and a later match replaces an earlier one.
        for (MailAccount account : Preferences.getIntance(getActivity()).getAccounts()) {
            if (account.getUuid().equals(uuid)) {
                mAccount = account;
            }
        }
        mFolderName = getArguments().getString(ARG_FOLDER_NAME);
        mFolderId = getArguments().getInt(ARG_FOLDER_ID);
        // Paired with unregister in onDestroy; controller events reach onEventMainThread between
        // the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_list_fragment, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mail_list_srl);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mail_list_rv);
        mEmptyTv = (TextView) view.findViewById(R.id.mail_list_empty_tv);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging starts only on a downward scroll once the last row is visible. For
                // example, with 20 rows it fires when position 19 shows, provided no load is
                // running and the list is not over.
                if (dy > 0 && !mLoadingMore && !mLoadOver
                        && layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    // Set before the request, so the further scroll callbacks of the same gesture
                    // cannot queue duplicate loads.
                    mLoadingMore = true;
                    MessagingController.getInstance(getActivity().getApplication()).loadMoreMessages(mAccount, mFolderName);
                }
            }
        });
        // Stored messages are shown first, so the list is not blank while the server sync runs;
        // the spinner stays on until MailRefreshEvent arrives.
        loadFromLocal();
        mRefreshLayout.setRefreshing(true);
        refresh();
        return view;
    }

    private void refresh() {
        // Only starts the sync; its results come back later as MailListChangeEvent and
        // MailRefreshEvent.
        MessagingController.getInstance(getActivity().getApplication()).synchronizeMailbox(mAccount, mFolderName);
    }

    /**
     * 从本地库读出要显示的邮件
     */
    private void loadFromLocal() {
        try {
            LocalStore localStore = mAccount.getLocalStore();
            Folders folder = localStore.getFolder(mFolderName);
            // The window size is the folder's visible_limit when positive, otherwise the default;
            // for example, a visible_limit of 40 shows the newest 40 messages.
            int limit = LocalStore.DEFAULT_VISIBLE_LIMIT;
            if (folder != null) {
                // The id from the store takes precedence over the argument, so later deletes use
                // the id of the row found by name.
                mFolderId = folder.getId();
                if (folder.getVisible_limit() != null && folder.getVisible_limit() > 0) {
                    limit = folder.getVisible_limit();
                }
            }
            // Cleared only after the folder lookup succeeds; if getMessages then throws, the list
            // is left empty rather than stale.
            mMessages.clear();
            mMessages.addAll(localStore.getMessages(mFolderId, limit));
        } catch (MessagingException e) {
            MyLogger.getLogger().e("MailListFragment loadFromLocal", e);
        }
        // Runs after a failure too, so the adapter and the empty label always match what mMessages
        // holds.
        mAdapter.notifyDataSetChanged();
        mEmptyTv.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(IEventType event) {
        if (event instanceof MailListChangeEvent) {
            int type = ((MailListChangeEvent) event).getType();
            // Either end-of-list type stops further paging; a list change of any type rereads the
            // local store.
            if (type == MailListChangeEvent.TYPE_LOAD_OVER || type == MailListChangeEvent.TYPE_EMPTY_LIST) {
                mLoadOver = true;
            }
            loadFromLocal();
        } else if (event instanceof MailRefreshEvent) {
            // Ends the pull-to-refresh spinner, for the initial sync as well as for user pulls.
            mRefreshLayout.setRefreshing(false);
        } else if (event instanceof MailLoadMoreEvent) {
            mLoadingMore = false;
        } else if (event instanceof MailMessageOperEvent) {
            // An error shows a toast, but the list is reloaded either way to match what the store
            // now holds.
            if (((MailMessageOperEvent) event).getType() == MailMessageOperEvent.TYPE_ERROR) {
                Toast.makeText(getActivity(), R.string.mail_operate_failed, Toast.LENGTH_SHORT).show();
            }
            loadFromLocal();
        }
    }

    private void toggleSelection(MailMessages message) {
        // remove returns false when the uid was absent, so this single call toggles: absent uids
        // are added and present ones removed.
        if (!mSelected.remove(message.getUid())) {
            mSelected.add(message.getUid());
        }
        // Emptying the selection finishes the mode, and the first selected uid starts it.
        if (mSelected.isEmpty()) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        } else if (mActionMode == null) {
            // Casts the host, so the host must be an AppCompatActivity.
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        }
        if (mActionMode != null) {
            // The title is the selection count; three selected uids give the title 3.
            mActionMode.setTitle(String.valueOf(mSelected.size()));
        }
        mAdapter.notifyDataSetChanged();
    }

    private final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_mail_list_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_mail_delete) {
                // A copy of the uid set is passed, so clearing mSelected when the mode ends does
                // not empty the list handed to the controller.
                MessagingController.getInstance(getActivity().getApplication())
                        .deleteMessages(mAccount, mFolderName, mFolderId, new ArrayList<>(mSelected));
                // Finishing the mode runs onDestroyActionMode, which clears the selection and
                // redraws the rows.
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (delete, back or an emptied selection), so the mode
            // reference and the selection are reset together.
            mActionMode = null;
            mSelected.clear();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Binds straight from mMessages using SearchMailAdapter's item holder; selection state is
     * looked up by uid on each bind.
     */
    private class MailAdapter extends RecyclerView.Adapter<MyViewItemHolder> {

        @Override
        public MyViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewItemHolder holder, int position) {
            final MailMessages message = mMessages.get(position);
            boolean selected = mSelected.contains(message.getUid());
            // The unread marker shows when read is null or not positive.
            holder.unreadIv.setVisibility(message.getRead() != null && message.getRead() > 0 ? View.GONE : View.VISIBLE);
            holder.subjectTv.setText(TextUtils.isEmpty(message.getSubject()) ? "无主题" : message.getSubject());
            holder.previewTv.setText(message.getPreview());
            holder.attachmentIv.setVisibility(message.getAttachment_count() != null && message.getAttachment_count() > 0 ? View.VISIBLE : View.GONE);
            // The star uses INVISIBLE rather than GONE, so it keeps its space in the row.
            holder.starIv.setVisibility(message.getFlagged() != null && message.getFlagged() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.taskIv.setVisibility(message.getIs_task() != null && message.getIs_task() > 0 ? View.VISIBLE : View.GONE);
            holder.timeTv.setText(message.getDate() == null ? "" : DateUtils.getRelativeTimeSpanString(message.getDate()));
            // Both the row background and the two icons below are set on every bind, so recycled
            // holders never keep another row's selection look.
            holder.wholeItem.setBackgroundColor(selected ? getResources().getColor(R.color.bgcor1) : Color.WHITE);
            holder.selectedIv.setVisibility(selected ? View.VISIBLE : View.GONE);
            // While the selected icon shows, the avatar is hidden but keeps its space.
            holder.headIv.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);
            if (TextUtils.isEmpty(message.getSender_list())) {
                holder.fromTv.setText("");
                holder.headIv.setImageDrawable(null);
            } else {
                // Only the first comma-separated sender is shown; a list "A,B" shows A.
                SearchMailAdapter.populateSendInfo(message.getSender_list().split(",")[0], holder);
            }
            holder.wholeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a selection is in progress, a tap toggles selection instead of opening
                    // the message.
                    if (mActionMode != null) {
                        toggleSelection(message);
                    } else {
                        MailDetailActivity.showMailDetailActivity(getActivity(), mAccount, message.getUid(), mFolderName);
                    }
                }
            });
            holder.wholeItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleSelection(message);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
