/*
 * Binds one list in which position 0 is the task header and every later position is the mList
 * entry with the same index. A dynamic with a non-zero type gets a system row worded by
 * TaskTabAdapter, and the others get a post row. Post rows show text, a picture, a voice or a file
 * according to content type. Media content is a source followed by '?' and &-separated parameters,
 * which source and param split apart. Header taps reach OnTaskEditListener only when canEdit
 * allows, and post actions call TaskMgr to resend, delete, download or mark a voice heard.
 */
package com.evrerel.qidian.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.VoicePlayer;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.xutils.exception.HttpException;
import com.evrerel.qidian.common.utils.xutils.http.ResponseInfo;
import com.evrerel.qidian.common.utils.xutils.http.callback.RequestCallBack;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.littlec.sdk.utils.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The task detail list: row 0 is the task itself (title, creator, deadline, members, description;
 * taps hand the edits to OnTaskEditListener), the other rows its dynamics, newest first. A dynamic
 * being sent shows "sending", a failed one "failed" (tap to send again, long press to drop it).
 */
public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the header's edit requests; onContentEdit gets true and the title EditText when the
     * title gains focus or is tapped while editable.
     */
    public interface OnTaskEditListener {
        void onDeadTimeEdit();

        void onMemberEdit();

        void onDescripEdit();

        void onContentEdit(boolean show, EditText et);
    }

    /**
     * View types: the header at position 0, a system dynamic whose type is non-null and non-zero,
     * and a post for a null or zero type.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_SYSTEM = 1;
    private static final int TYPE_POST = 2;

    private Task mTask;
    private final List<Dynamic> mList;
    private final Context mContext;
    private final int mScreenWidth;
    private OnTaskEditListener mListener;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private final SimpleDateFormat mDeadFormat = new SimpleDateFormat("yyyy年MM月dd日 E HH时");

    public TaskDetailAdapter(Task task, List<Dynamic> list, Context context, int screenWidth) {
        mTask = task;
        mList = list;
        mContext = context;
        mScreenWidth = screenWidth;
    }

    public void setOnTaskEditListener(OnTaskEditListener listener) {
        mListener = listener;
    }

    public void updateTask(Task task) {
        mTask = task;
    }

    /** Edits are open to the members of a task that is not completed. */
    private boolean canEdit() {
        // Editable means the category is not complete and the current user's id is in the members
        // JSON array; an empty members string denies edits without parsing, and the array is
        // parsed again on every call.
        return !TaskMgr.getInstance().isComplete(mTask.getCategory()) && !TextUtils.isEmpty(mTask.getMembers())
                && JSON.parseArray(mTask.getMembers(), String.class).contains(AccountManager.getInstance().getAccount().getUserId());
    }

    @Override
    public int getItemCount() {
        // Counts mList entries directly, so mList's entry 0 stands for the header row and is never
        // bound as a dynamic.
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEAD;
        }
        Integer type = mList.get(position).getType();
        return type != null && type != 0 ? TYPE_SYSTEM : TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(inflater.inflate(R.layout.task_detail_head_item, parent, false));
        } else if (viewType == TYPE_SYSTEM) {
            return new SystemHolder(inflater.inflate(R.layout.task_detail_system_item, parent, false));
        }
        return new PostHolder(inflater.inflate(R.layout.task_detail_dynamic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class, which is the one onCreateViewHolder made for this
        // position's view type.
        if (viewHolder instanceof HeadHolder) {
            bindHead((HeadHolder) viewHolder);
        } else if (viewHolder instanceof SystemHolder) {
            SystemHolder holder = (SystemHolder) viewHolder;
            Dynamic dynamic = mList.get(position);
            holder.mContentTv.setText(TaskTabAdapter.explainDynamic(mContext, dynamic));
            holder.mContentTv.setCompoundDrawablesWithIntrinsicBounds(TaskTabAdapter.getDynamicTypeImg(mContext, dynamic, false), 0, 0, 0);
            holder.mTimeTv.setText(time(dynamic.getTimeOfCreate()));
        } else {
            bindPost((PostHolder) viewHolder, mList.get(position));
        }
    }

    private String time(Long millis) {
        // Null, zero or negative times show as empty text instead of the epoch.
        return millis == null || millis <= 0 ? "" : mTimeFormat.format(new Date(millis));
    }

    private String name(String uid) {
        Contact contact = ContactDaoHelper.getInstance().getDataById(uid);
        return contact != null ? contact.getName() : uid;
    }

    private void bindHead(final HeadHolder holder) {
        // Computed once per bind and captured by the click listeners, so a change in membership or
        // completion takes effect only after the header is bound again.
        final boolean editable = canEdit();
        holder.mTitleEt.setText(mTask.getContent());
        // A non-editable title can't take focus, so the focus listener below does not fire for it.
        holder.mTitleEt.setFocusable(editable);
        holder.mTitleEt.setFocusableInTouchMode(editable);
        holder.mTitleEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mListener != null) {
                    mListener.onContentEdit(true, holder.mTitleEt);
                }
            }
        });
        holder.mTitleEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && mListener != null) {
                    mListener.onContentEdit(true, holder.mTitleEt);
                    KeyBoardUtil.openKeybord(holder.mTitleEt, mContext);
                }
            }
        });
        holder.mCreatorTv.setText(name(mTask.getCreator()) + "  " + time(mTask.getTimeOfCreate()));
        // The deadline is shown only when it is set and positive, using mDeadFormat's year, month,
        // day, weekday and hour.
        holder.mDeadlineTv.setText(mTask.getTimeOfDead() != null && mTask.getTimeOfDead() > 0
                ? mDeadFormat.format(new Date(mTask.getTimeOfDead())) : "");
        StringBuilder members = new StringBuilder();
        if (!TextUtils.isEmpty(mTask.getMembers())) {
            for (String uid : JSON.parseArray(mTask.getMembers(), String.class)) {
                // Names are joined with '、' and no leading separator: members [u1, u2] where only
                // u1 is a known contact "Ann" give "Ann、u2".
                if (members.length() > 0) {
                    members.append("、");
                }
                members.append(name(uid));
            }
        }
        holder.mMembersTv.setText(members.toString());
        holder.mDescTv.setText(mTask.getDescriptionBrief() == null ? "" : mTask.getDescriptionBrief());
        holder.mDeadlineRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && mListener != null) {
                    mListener.onDeadTimeEdit();
                }
            }
        });
        holder.mMembersRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && mListener != null) {
                    mListener.onMemberEdit();
                }
            }
        });
        holder.mDescRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable && mListener != null) {
                    mListener.onDescripEdit();
                }
            }
        });
    }

    /** The path or URL of a media dynamic: its content up to the '?' of its parameters. */
    private static String source(Dynamic dynamic) {
        String content = dynamic.getContent();
        int q = content.indexOf("?");
        // Example: "a/v.amr?l=5" gives "a/v.amr", and content with no '?' is returned whole.
        return q >= 0 ? content.substring(0, q) : content;
    }

    /**
     * Returns the value after an exact "name=" prefix among the pairs after '?', so "l" does not
     * match "len=3"; "a/v.amr?l=5&n=x" with "l" gives "5", and no '?' or no such pair gives "".
     * The value is not decoded.
     */
    private static String param(Dynamic dynamic, String name) {
        String content = dynamic.getContent();
        int q = content.indexOf("?");
        if (q < 0) {
            return "";
        }
        for (String pair : content.substring(q + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private void bindPost(final PostHolder holder, final Dynamic dynamic) {
        // When the creator is not stored locally, the avatar is requested with an empty uid and
        // name, and the name line shows the raw creator uid.
        final Contact creator = ContactDaoHelper.getInstance().getDataById(dynamic.getCreator());
        HeadImgCreate.getAvatarBitmap(holder.mHeadIv, creator != null ? creator.getUid() : "",
                creator != null ? creator.getAvatarTime() : 0, creator != null ? creator.getName() : "");
        holder.mNameTv.setText(creator != null ? creator.getName() : dynamic.getCreator());
        holder.mTimeTv.setText(time(dynamic.getTimeOfCreate()));
        // Holders are recycled, so both content views are hidden first and each branch shows only
        // the view it uses.
        holder.mContentTv.setVisibility(View.GONE);
        holder.mPictureIv.setVisibility(View.GONE);
        // Type 2 is bound as a picture, 1 as a voice, 3 as a file, and any other value, null
        // included, as text with emoji spans.
        int contentType = dynamic.getContentType() == null ? 0 : dynamic.getContentType();
        if (contentType == 2) {
            String src = source(dynamic);
            holder.mPictureIv.setVisibility(View.VISIBLE);
            holder.mPictureIv.setMaxWidth(mScreenWidth / 2);
            ImageLoader.getInstance().displayImage(src.startsWith("http") ? src : "file://" + src, holder.mPictureIv);
            holder.mPictureIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskMgr.getInstance().showDynamicImage(mContext, dynamic.getTaskId(), dynamic.getDynamicId());
                }
            });
        } else if (contentType == 1) {
            holder.mContentTv.setVisibility(View.VISIBLE);
            // A voice counts as unheard only when voiceRead is exactly 0, and null counts as
            // heard. The label is the "l" parameter followed by a double quote, plus a dot while
            // unheard.
            boolean unheard = dynamic.getVoiceRead() != null && dynamic.getVoiceRead() == 0;
            holder.mContentTv.setText(mContext.getString(R.string.task_send_voice) + " " + param(dynamic, "l") + "\"" + (unheard ? " ●" : ""));
            holder.mContentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVoice(holder, dynamic);
                }
            });
        } else if (contentType == 3) {
            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mContentTv.setText(mContext.getString(R.string.task_send_file) + " " + param(dynamic, "n"));
            holder.mContentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(dynamic);
                }
            });
        } else {
            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mContentTv.setText(EmojiManager.getInstance().getSmileySpan(dynamic.getContent(), holder.mContentTv.getTextSize()));
            // Clears a click listener left by a voice or file row that used this holder earlier.
            holder.mContentTv.setOnClickListener(null);
        }
        // A null action is treated as 2, which shows no state; 0 and 3 show sending, and -1 shows
        // failed with retry on tap and delete on long press.
        int action = dynamic.getAction() == null ? 2 : dynamic.getAction();
        if (action == 0 || action == 3) {
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateTv.setText(R.string.task_dynamic_sending);
            // Clearing both listeners keeps a recycled failed row from leaving retry or delete on
            // a row that is now sending.
            holder.mStateTv.setOnClickListener(null);
            holder.mStateTv.setOnLongClickListener(null);
        } else if (action == -1) {
            holder.mStateTv.setVisibility(View.VISIBLE);
            holder.mStateTv.setText(R.string.task_dynamic_failed);
            holder.mStateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resend(dynamic);
                }
            });
            holder.mStateTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is looked up at press time because earlier removals shift it.
                    // Position 0 is the header and -1 means the entry is already gone, so only
                    // later positions change the list, while deleteDynamic runs in every case.
                    int position = mList.indexOf(dynamic);
                    TaskMgr.getInstance().deleteDynamic(dynamic.getDynamicId(), dynamic.getTaskId());
                    if (position > 0) {
                        mList.remove(position);
                        notifyItemRemoved(position);
                    }
                    // Returning true consumes the long press, so the tap retry does not also fire.
                    return true;
                }
            });
        } else {
            holder.mStateTv.setVisibility(View.GONE);
        }
    }

    /**
     * Retries by ids alone, passing null and 0 for the remaining arguments, and picks the sender
     * by the same content-type mapping that bindPost uses.
     */
    private void resend(Dynamic dynamic) {
        long taskId = dynamic.getTaskId();
        long id = dynamic.getDynamicId();
        int contentType = dynamic.getContentType() == null ? 0 : dynamic.getContentType();
        if (contentType == 1) {
            TaskMgr.getInstance().sendDynamicVoice(taskId, id, null, 0);
        } else if (contentType == 2) {
            TaskMgr.getInstance().sendDynamicImage(taskId, id, null);
        } else if (contentType == 3) {
            TaskMgr.getInstance().sendDynamicFile(taskId, id, null);
        } else {
            TaskMgr.getInstance().sendDynamicText(taskId, id, null);
        }
    }

    /** A voice of one's own is played from the recorded file, others' from the download cache. */
    private String voicePath(Dynamic dynamic) {
        String src = source(dynamic);
        // A source that doesn't start with "http" is a local path and is used as is.
        if (!src.startsWith("http")) {
            return src;
        }
        // A remote voice saved earlier is found through the task preferences, keyed by the full
        // content string, and that path is used only if the file still exists.
        String local = TaskMgr.getInstance().getTaskPreferences().getString(dynamic.getContent(), "");
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            return local;
        }
        // Otherwise the path is the MD5 of the full content, parameters included, plus ".amr" in
        // the voice folder; that file may not exist yet.
        return new File(FileUtil.ACCOUNT_VOICE, MD5.Md5(dynamic.getContent()) + ".amr").getAbsolutePath();
    }

    private void playVoice(final PostHolder holder, final Dynamic dynamic) {
        final String path = voicePath(dynamic);
        if (!new File(path).exists()) {
            // not fetched yet: fetch it now, it plays on the next tap
            TaskMgr.getInstance().downLoadFile(dynamic.getContent(), path, null);
            Toast.makeText(mContext, R.string.task_voice_loading, Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap while any voice is playing stops it and doesn't start this one, so switching from
        // one voice to another takes two taps.
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().stopPlayVoice(false);
            return;
        }
        VoicePlayer.getInstance().playVoice(path, true, new VoicePlayer.MediaPlayerCallback() {
            @Override
            public void onStart() {
                // An unheard voice is marked once playback starts: the store is updated, the
                // in-memory flag becomes 1 so the dot disappears, and the row is redrawn if it is
                // still past the header.
                if (dynamic.getVoiceRead() != null && dynamic.getVoiceRead() == 0) {
                    TaskMgr.getInstance().updateReadDynamic(dynamic);
                    dynamic.setVoiceRead(1);
                    int position = mList.indexOf(dynamic);
                    if (position > 0) {
                        notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onStop(boolean isComplete) {
                MyLogger.getLogger().d("TaskDetailAdapter::playVoice, stopped, complete=" + isComplete);
            }
        });
    }

    private void downloadFile(Dynamic dynamic) {
        String src = source(dynamic);
        // Only the last path segment of the "n" parameter becomes the file name, so "../x.txt"
        // gives "x.txt".
        String fileName = new File(param(dynamic, "n")).getName();
        // A local source is not copied; its path is only shown in a toast.
        if (!src.startsWith("http")) {
            Toast.makeText(mContext, src, Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty, "." or ".." names fall back to the MD5 of the source, so the target is always a
        // file directly inside MTC_SAVE_PATH.
        final File target = new File(FileUtil.MTC_SAVE_PATH, TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)
                ? MD5.Md5(src) : fileName);
        TaskMgr.getInstance().downLoadFile(src, target.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Toast.makeText(mContext, mContext.getString(R.string.task_file_saved) + target.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(mContext, R.string.task_file_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class HeadHolder extends RecyclerView.ViewHolder {
        EditText mTitleEt;
        TextView mCreatorTv, mDeadlineTv, mMembersTv, mDescTv;
        View mDeadlineRl, mMembersRl, mDescRl;

        HeadHolder(View view) {
            super(view);
            mTitleEt = (EditText) view.findViewById(R.id.detail_title_et);
            mCreatorTv = (TextView) view.findViewById(R.id.detail_creator_tv);
            mDeadlineTv = (TextView) view.findViewById(R.id.detail_deadline_tv);
            mMembersTv = (TextView) view.findViewById(R.id.detail_members_tv);
            mDescTv = (TextView) view.findViewById(R.id.detail_desc_tv);
            mDeadlineRl = view.findViewById(R.id.detail_deadline_rl);
            mMembersRl = view.findViewById(R.id.detail_members_rl);
            mDescRl = view.findViewById(R.id.detail_desc_rl);
        }
    }

    static class SystemHolder extends RecyclerView.ViewHolder {
        TextView mContentTv, mTimeTv;

        SystemHolder(View view) {
            super(view);
            mContentTv = (TextView) view.findViewById(R.id.system_content_tv);
            mTimeTv = (TextView) view.findViewById(R.id.system_time_tv);
        }
    }

    /**
     * Post-row views; mStateTv holds the sending or failed label and, when failed, the retry and
     * delete listeners.
     */
    static class PostHolder extends RecyclerView.ViewHolder {
        ImageView mHeadIv, mPictureIv;
        TextView mNameTv, mTimeTv, mContentTv, mStateTv;

        PostHolder(View view) {
            super(view);
            mHeadIv = (ImageView) view.findViewById(R.id.dynamic_head_iv);
            mPictureIv = (ImageView) view.findViewById(R.id.dynamic_picture_iv);
            mNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
            mTimeTv = (TextView) view.findViewById(R.id.dynamic_time_tv);
            mContentTv = (TextView) view.findViewById(R.id.dynamic_content_tv);
            mStateTv = (TextView) view.findViewById(R.id.dynamic_state_tv);
        }
    }
}
