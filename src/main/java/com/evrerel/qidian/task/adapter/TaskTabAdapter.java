/*
 * Adapts a list of tasks for a RecyclerView, showing a row per task with title, creator avatar,
 * star icon, activity count and up to three recent activity lines, and an editable add-task header
 * when the first entry has task id 0. onCreateViewHolder picks the header or row layout from
 * getItemViewType, and onBindViewHolder fills it from the shared task list. Activities are turned
 * into text by explainDynamic and into an icon by getDynamicTypeImg, both static so other screens
 * can use them. Star changes, new tasks and cancelling an add go out through TaskMgr or EventBus
 * rather than by editing the list here.
 */
package com.evrerel.qidian.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.Dynamic;
import com.evrerel.qidian.app.db.bean.Task;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.task.TaskChangeEvent;
import com.evrerel.qidian.common.utils.KeyBoardUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.message.manager.EmojiManager;
import com.evrerel.qidian.task.manager.TaskMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Position 0 may hold a placeholder task with id 0 that stands for the add-task header and carries
 * its unsaved text in its content.
 */
public class TaskTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Stored as given, so the adapter reads the caller's list directly and any change to it must
     * be followed by the caller's notify calls.
     */
    private List<Task> list;

    public TaskTabAdapter(List<Task> list, Context context) {
        this.list = list;
        mContext = context;
    }

    /**
     * Listeners are attached to rows at bind time, so rows bound before this call get the listener
     * only once they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_worktab_head_item, parent, false);
            holder = new ViewHeadHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_worktab_item, parent, false);
            holder = new ViewItemHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        Task task = list.get(position);
        // Type 0 needs both conditions: a task with id 0 at any other position is still drawn as a
        // normal row.
        return (task.getTaskId() == 0 && position == 0) ? 0 : 1;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {

        if (viewHolder instanceof ViewHeadHolder) {
            ViewHeadHolder holder = (ViewHeadHolder) viewHolder;
            // keep the text typed into the add-task header so it survives recycling
            if(list.size()>0&&list.get(0).getTaskId()==0){
                list.get(0).setContent(holder.mAddTaskEt.getText().toString());
            }

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final Task task = list.get(position);
        if (viewHolder instanceof ViewItemHolder) {

            final ViewItemHolder holder = (ViewItemHolder) viewHolder;

            holder.mTitleTv.setText(task.getContent());

            // Completed tasks hide the whole container holding the count text and, further down,
            // show no activity lines.
            if (TaskMgr.getInstance().isComplete(task.getCategory())) {
                ((RelativeLayout) holder.mDynamicSizeTv.getParent()).setVisibility(View.GONE);
            } else {
                ((RelativeLayout) holder.mDynamicSizeTv.getParent()).setVisibility(View.VISIBLE);
            }
            // A null count shows "0" instead of the text "null" that string concatenation would
            // give.
            if (task.getStatusCnt() == null) {
                holder.mDynamicSizeTv.setText("0");
            } else {
                holder.mDynamicSizeTv.setText("" + task.getStatusCnt());
            }

            if (TaskMgr.getInstance().isStar(task.getCategory())) {
                holder.mImportCb.setImageLevel(1);
            } else {
                holder.mImportCb.setImageLevel(0);
            }
            // When the task has no loaded activity list, TaskMgr is asked to load it and the list
            // is read again afterwards.
            List<Dynamic> dynamicList = task.getDynamicList();

            if (dynamicList == null) {
                TaskMgr.getInstance().taskGetDynamic(task);
                MyLogger.getLogger().d("TaskTabAdapter::onBindViewHolder, " + position + " want to get DynamicList");
            }

            dynamicList = task.getDynamicList();

            // All three lines are hidden first so a recycled holder does not keep lines from the
            // task it showed before.
            holder.mDynamic1Tv.setVisibility(View.GONE);
            holder.mDynamic2Tv.setVisibility(View.GONE);
            holder.mDynamic3Tv.setVisibility(View.GONE);
            if (!TaskMgr.getInstance().isComplete(task.getCategory())) {
                // Each line is shown only if the list is long enough; with two activities, lines
                // one and two show and line three stays hidden.
                if (dynamicList.size() >= 1) {

                    holder.mDynamic1Tv.setText(getDynamicContentText(dynamicList.get(0), holder.mDynamic1Tv.getTextSize()));
                    holder.mDynamic1Tv.setVisibility(View.VISIBLE);
                    holder.mDynamic1Tv.setCompoundDrawablesWithIntrinsicBounds(getDynamicTypeImg(mContext, dynamicList.get(0),true), 0, 0, 0);
                }
                if (dynamicList.size() >= 2) {

                    holder.mDynamic2Tv.setText(getDynamicContentText(dynamicList.get(1), holder.mDynamic1Tv.getTextSize()));
                    holder.mDynamic2Tv.setVisibility(View.VISIBLE);
                    holder.mDynamic2Tv.setCompoundDrawablesWithIntrinsicBounds(getDynamicTypeImg(mContext, dynamicList.get(1),true), 0, 0, 0);
                }

                if (dynamicList.size() >= 3) {

                    holder.mDynamic3Tv.setText(getDynamicContentText(dynamicList.get(2), holder.mDynamic1Tv.getTextSize()));
                    holder.mDynamic3Tv.setVisibility(View.VISIBLE);
                    holder.mDynamic3Tv.setCompoundDrawablesWithIntrinsicBounds(getDynamicTypeImg(mContext, dynamicList.get(2),true), 0, 0, 0);
                }

                // The 11dp top padding on the title is used only when the activity section is
                // present; completed tasks get zero padding.
                holder.mTitleTv.setPadding(0, ThemeUtil.dpToPx(mContext, 11), 0, 0);
            } else {
                holder.mTitleTv.setPadding(0, 0, 0, 0);
            }
            // The listener field is checked again inside onClick because it may have been set to
            // null after the row was bound.
            if (mOnItemClickListener != null) {
                holder.mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(task);
                        }
                    }
                });
            }

            if (mOnItemLongClickListener != null) {
                holder.mCardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnItemLongClickListener != null) {
                            mOnItemLongClickListener.onItemLongClick(task);
                        }
                        return false;
                    }
                });
            }

            // The star handler is set on every bind whatever the listeners are, so it always
            // replaces the handler from a previous task.
            holder.mImportCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The task is looked up by the holder's current layout position, not the task
                    // captured at bind, so the click acts on the task now shown there.
                    int position = holder.getLayoutPosition();
                    Task tempTask = list.get(position);
                    // The star state is read from the category; the icon level is flipped at once
                    // so the row changes before any rebind.
                    boolean isChecked = TaskMgr.getInstance().isStar(tempTask.getCategory());

                    if (!isChecked) {
                        MobclickAgent.onEvent(mContext, "TaskMarkStar");
                        ((ImageView) v).setImageLevel(1);
                    } else {
                        MobclickAgent.onEvent(mContext, "TaskUnMarkStar");
                        ((ImageView) v).setImageLevel(0);
                    }

                    // Only the category is passed as the new value: cancelStar when the task was
                    // starred, setStar when it was not.
                    TaskMgr.getInstance().updateTask(tempTask.getTaskId(), null, null, 0L, null, isChecked?TaskMgr.getInstance().cancelStar(tempTask.getCategory()):TaskMgr.getInstance().setStar(tempTask.getCategory()));

                }
            });

            // The creator contact is looked up once per bind and shared by the avatar click
            // handler and the avatar loader.
            final Contact create = ContactDaoHelper.getInstance().getDataById(task.getCreator());
            holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (create != null) {
                        ContactDetailActivity.showDetailActivity(mContext, create);
                    }
                }
            });

            // With no contact found, an empty uid, zero avatar time and empty name are passed
            // instead.
            HeadImgCreate.getAvatarBitmap(holder.mHeadIv, create != null ? create.getUid() : "", create != null ? create.getAvatarTime() : 0, create != null ? create.getName() : "");

        } else if (viewHolder instanceof ViewHeadHolder) {
            final ViewHeadHolder holder = (ViewHeadHolder) viewHolder;
            // The input and cancel button are enabled again because a tap on the add button
            // disables them and the holder may be reused.
            holder.mAddTaskEt.setEnabled(true);
            holder.mAddTaskCancelBt.setEnabled(true);

            // The add button is enabled only when there is restored text, matching the rule the
            // text watcher applies while typing.
            if(TextUtils.isEmpty(task.getContent())){
                holder.mAddTaskEt.setText("");
                holder.mAddTaskAddBt.setEnabled(false);
            }else {
                holder.mAddTaskEt.setText(task.getContent());
                holder.mAddTaskAddBt.setEnabled(true);
            }

            // The tag marks that a watcher was already added, so rebinding the same header does
            // not stack another watcher on the field.
            if (holder.mAddTaskEt.getTag() == null) {
            holder.mAddTaskEt.setTag(Boolean.TRUE);
            holder.mAddTaskEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Any text at all, even spaces, enables the add button; an empty field
                    // disables it.
                    if (editable.length() > 0) {
                        holder.mAddTaskAddBt.setEnabled(true);
                    } else {
                        holder.mAddTaskAddBt.setEnabled(false);
                    }
                }
            });
            }


            // Every header bind takes focus and opens the keyboard, so the header is ready for
            // typing each time it appears.
            holder.mAddTaskEt.setFocusable(true);
            holder.mAddTaskEt.setFocusableInTouchMode(true);
            holder.mAddTaskEt.requestFocus();
            KeyBoardUtil.openKeybord(holder.mAddTaskEt, mContext);
            holder.mAddTaskCancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtil.closeKeybord(holder.mAddTaskEt, mContext);
                    // Cancelling only closes the keyboard and posts ACTION_OVER_ADD with no task;
                    // whoever handles the event removes the header.
                    EventBus.getDefault().post(new TaskChangeEvent(TaskChangeEvent.ACTION_OVER_ADD, null));
                }
            });

            holder.mAddTaskAddBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Disabling all three controls blocks a second tap while the task is saved; a
                    // later bind enables them again.
                    holder.mAddTaskEt.setEnabled(false);
                    holder.mAddTaskCancelBt.setEnabled(false);
                    holder.mAddTaskAddBt.setEnabled(false);
                    KeyBoardUtil.closeKeybord(holder.mAddTaskEt, mContext);

                    // The text is saved exactly as typed, with no trimming here.
                    TaskMgr.getInstance().saveTask(holder.mAddTaskEt.getText().toString(), null);

                }
            });


        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Builds a one-line summary of an activity: the creator's name when the contact exists, then a
     * phrase chosen by type and content type. Any null content, content type or type gives an
     * empty string.
     */
    public static String explainDynamic(Context mContext, Dynamic dynamic) {
        String content = "";
        if (dynamic.getContent() == null) {
            content = "";
        } else if (dynamic.getContentType() == null) {
            content = "";
        } else if (dynamic.getType() == null) {
            content = "";
        } else {
            // A creator with no contact record adds no name, so the text starts straight with the
            // phrase or the ": " separator.
            Contact create = ContactDaoHelper.getInstance().getDataById(dynamic.getCreator());
            StringBuffer contentBuff = new StringBuffer();
            if (create != null) {
                contentBuff.append(create.getName());
            }
            // Type 0 is a user post: content types 3, 2 and 1 each add a string resource, 0 adds
            // ": " and the content, and other values add nothing. For example, creator "Ann",
            // content type 0 and content "hi" give "Ann: hi".
            if (dynamic.getType() == 0) {
                if (dynamic.getContentType() == 3) {
                    contentBuff.append(mContext.getResources().getString(R.string.task_send_file));
                } else if (dynamic.getContentType() == 2) {
                    contentBuff.append(mContext.getResources().getString(R.string.task_send_image));
                } else if (dynamic.getContentType() == 1) {
                    contentBuff.append(mContext.getResources().getString(R.string.task_send_voice));
                } else if (dynamic.getContentType() == 0){
                    contentBuff.append(": ");
                    contentBuff.append(dynamic.getContent());
                } else {
                    contentBuff.append("");
                }
            } else {
                // Any non-zero type reads the content as a code: one character picks a fixed
                // phrase and unknown single characters get a default phrase.
                String contentDis = dynamic.getContent();
                if (contentDis.length() == 1) {
                    if (contentDis.equals("0")) {
                        contentBuff.append("修改了内容");
                    } else if (contentDis.equals("1")) {
                        contentBuff.append("增加了描述");
                    } else if (contentDis.equals("2")) {
                        contentBuff.append("修改了描述");
                    } else if (contentDis.equals("3")) {
                        contentBuff.append("修改了成员");
                    } else if (contentDis.equals("4")) {
                        contentBuff.append("退出了事儿");
                    } else if (contentDis.equals("5")) {
                        contentBuff.append("修改了截止时间");
                    } else if (contentDis.equals("7")) {
                        contentBuff.append("添加了截止时间");
                    } else if (contentDis.equals("6")) {
                        contentBuff.append("归档了任务");
                    } else {
                        contentBuff.append("修改了事儿");
                    }
                } else {
                    // Content longer than one character, and empty content, both take this branch.
                    contentBuff.append("批量操作了");
                }

            }

            content = contentBuff.toString();

        }
        return content;
    }

    /**
     * Runs the summary through EmojiManager at the row's text size so emoji codes in the text come
     * out as images.
     */
    private CharSequence getDynamicContentText(Dynamic dynamic, float textSize) {
        return EmojiManager.getInstance().getSmileySpan(explainDynamic(mContext, dynamic), textSize);
    }

    /**
     * Chooses an icon resource for an activity from the same type, content type and content codes
     * that explainDynamic uses. The "_read" drawable is used only when needReadType is true and
     * the read value is 1; otherwise the plain drawable is used.
     */
    public static int getDynamicTypeImg(Context mContext, Dynamic dynamic, boolean needReadType) {
        int imgId = R.drawable.dynamic_line_text_read;

        // A null read value counts as 1. For example, read null, needReadType true, type 0 and
        // content type 2 give dynamic_line_picture_read, while needReadType false gives
        // dynamic_line_picture.
        int readTmp = 1;
        if(dynamic.getRead()==null){
            readTmp = 1;
        }else {
            readTmp = dynamic.getRead();
        }

        // A null type or content type falls back to the text icon, so this method never unboxes a
        // null Integer.
        if (dynamic.getType() == null) {
            imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_text_read:R.drawable.dynamic_line_text;
        } else if (dynamic.getContentType() == null) {
            imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_text_read:R.drawable.dynamic_line_text;
        } else if (dynamic.getType() == 0) {
            if (dynamic.getContentType() == 3) { // 文件
                imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_file_read:R.drawable.dynamic_line_file;
            } else if (dynamic.getContentType() == 2) { //图片
                imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_picture_read:R.drawable.dynamic_line_picture;
            } else if (dynamic.getContentType() == 1) { //声音
                imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_voice_read:R.drawable.dynamic_line_voice;
            } else { //文本
                imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_line_text_read:R.drawable.dynamic_line_text;
            }
        } else {
            // Codes 3 and 4 share the member icon, 1 and 7 use add icons, 5 the time icon, and 0,
            // 2, 6 and unknown codes the edit-text icon.
            String contentDis = dynamic.getContent();
            if (contentDis != null && contentDis.length() == 1) {
                if (contentDis.equals("0")) {// 0:修改内容 1:增加描述 2:修改描述 3:修改成员 4:退出事儿
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittext_read:R.drawable.dynamic_system_edittext;
                } else if (contentDis.equals("1")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_addtext_read:R.drawable.dynamic_system_addtext;
                } else if (contentDis.equals("2")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittext_read:R.drawable.dynamic_system_edittext;
                } else if (contentDis.equals("3")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_editmember_read:R.drawable.dynamic_system_editmember;
                } else if (contentDis.equals("4")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_editmember_read:R.drawable.dynamic_system_editmember;
                } else if (contentDis.equals("5")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittime_read:R.drawable.dynamic_system_edittime;
                } else if (contentDis.equals("7")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_addtime_read:R.drawable.dynamic_system_addtime;
                } else if (contentDis.equals("6")) {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittext_read:R.drawable.dynamic_system_edittext;
                } else {
                    imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittext_read:R.drawable.dynamic_system_edittext;
                }
            } else {
                // Null or multi-character content, which explainDynamic treats as a batch action,
                // also gets the edit-text icon.
                imgId = (readTmp==1&&needReadType)?R.drawable.dynamic_system_edittext_read:R.drawable.dynamic_system_edittext;
            }


        }

        return imgId;
    }

    public interface OnItemClickListener {
        void onItemClick(Task task);
    }


    public interface OnItemLongClickListener {
        /**
         * The returned value is not used by this adapter; the row's long-click handler always
         * returns false.
         */
        boolean onItemLongClick(Task task);
    }

    /**
     * Both fields stay null until the setters are called, and rows bound while null get no card
     * handlers.
     */
    private TaskTabAdapter.OnItemClickListener mOnItemClickListener;
    private TaskTabAdapter.OnItemLongClickListener mOnItemLongClickListener;


    /**
     * Holds the views of a normal task row. The count text's parent must be a RelativeLayout,
     * since onBindViewHolder casts it to show or hide it.
     */
    public static class ViewItemHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mCardView;
        public RoundImageView mHeadIv;
        public TextView mTitleTv;
        public ImageView mImportCb;
        public TextView mDynamic1Tv;
        public TextView mDynamic2Tv;
        public TextView mDynamic3Tv;
        public TextView mDynamicSizeTv;

        public ViewItemHolder(View view) {
            super(view);
            mCardView = (RelativeLayout) view.findViewById(R.id.cardview);
            mHeadIv = (RoundImageView) view.findViewById(R.id.head_iv);
            mTitleTv = (TextView) view.findViewById(R.id.title_tv);
            mImportCb = (ImageView) view.findViewById(R.id.import_cb);
            mDynamic1Tv = (TextView) view.findViewById(R.id.dynamic1_tv);
            mDynamic2Tv = (TextView) view.findViewById(R.id.dynamic2_tv);
            mDynamic3Tv = (TextView) view.findViewById(R.id.dynamic3_tv);
            mDynamicSizeTv = (TextView) view.findViewById(R.id.dynamic_size_tv);

        }
    }

    /**
     * Holds the add-task header views. Its fields are private but reachable from the adapter
     * because the class is nested inside it.
     */
    public static class ViewHeadHolder extends RecyclerView.ViewHolder {

        private LinearLayout mCardView;
        private EditText mAddTaskEt;
        private Button mAddTaskCancelBt;
        private Button mAddTaskAddBt;

        public ViewHeadHolder(View view) {
            super(view);
            mCardView = (LinearLayout) view.findViewById(R.id.add_task_cv);
            mAddTaskEt = (EditText) view.findViewById(R.id.add_task_et);
            mAddTaskCancelBt = (Button) view.findViewById(R.id.add_task_cancel_bt);
            mAddTaskAddBt = (Button) view.findViewById(R.id.add_task_add_bt);
        }
    }

}
