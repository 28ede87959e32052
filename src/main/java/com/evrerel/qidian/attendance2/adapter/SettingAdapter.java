/*
 * Feeds a RecyclerView with attendance groups from a list handed in through refreshData. Each row
 * shows the group's name, ID, creator, member count, creation time, first work location and first
 * WiFi name. Row buttons act on the group at the bound position. Setting it as the user's group,
 * or deleting it after a confirmation dialog, goes to SignInMgr with the current account's user
 * and corporation IDs. Editing members or rules starts NewGroupActivity or SignInRulesActivity
 * with the group ID. The row menu under iv_more is shown only to group managers and is collapsed
 * on every bind.
 */
package com.evrerel.qidian.attendance2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrerel.qidian.R;
import com.evrerel.qidian.attendance2.activity.NewGroupActivity;
import com.evrerel.qidian.attendance2.activity.SignInRulesActivity;
import com.evrerel.qidian.common.location.bean.LocationBean;
import com.evrerel.qidian.attendance2.bean.SignGroupBean;
import com.evrerel.qidian.attendance2.bean.WifiBean;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.main.manager.AccountManager;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context mContext;

    /**
     * Null until refreshData is first called; getItemCount treats null as zero rows. Each adapter
     * position maps straight to one group, with no offset for a header row.
     */
    private List<SignGroupBean> listData;

    public SettingAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, and redraws every row. The adapter never edits
     * the list, so deletions or group changes show only after a new list is passed here.
     */
    public void refreshData(List<SignGroupBean> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only TYPE_HEADER and TYPE_ITEM produce a holder; any other code leaves it null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            // With attachToRoot false the RecyclerView adds the view itself, while the parent's
            // layout params still apply to the row.
            View headerView = LayoutInflater.from(mContext).inflate(R.layout.sign_in_setting_header, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.sign_in_setting_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // getItemViewType returns TYPE_ITEM for every position, so this method only takes the item
        // branch, and position indexes listData directly.
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Opens NewGroupActivity with no extras, unlike the modify-members action below, which
            // passes the group's name and ID.
            headerViewHolder.ll_new_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, NewGroupActivity.class);
                    mContext.startActivity(intent);
                }
            });
            headerViewHolder.ll_advance_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (type == TYPE_ITEM) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            SignGroupBean groupBean = listData.get(position);

            itemViewHolder.tv_group_name.setText(groupBean.getGroup_name());
            itemViewHolder.tv_group_id.setText("ID:" + groupBean.getGroup_id());
            itemViewHolder.tv_creater.setText(groupBean.getCreator());
            // Member count gets the 人 suffix, so 5 members shows as "5人"; the ID line above shows
            // a group ID of 12 as "ID:12".
            itemViewHolder.tv_members.setText(groupBean.getMembers() + "人");
            itemViewHolder.tv_create_time.setText(groupBean.getCreate_time());

            //上班地点
            parseLocation(groupBean.getAddress(), itemViewHolder.tv_address);
            //WIFI
            parseWifi(groupBean.getWifi(), itemViewHolder.tv_wifi);

            // An availState of 1 marks the group already chosen as the user's own; any other value
            // offers the button to choose it. Both branches use the same text color and differ
            // only in label and background.
            if (groupBean.getAvailState() == 1) {
                itemViewHolder.tv_be_current_group.setText("我的考勤组");
                itemViewHolder.tv_be_current_group.setBackgroundResource(R.drawable.corner_white);
                itemViewHolder.tv_be_current_group.setTextColor(Color.parseColor("#02B1BE"));

            } else {
                itemViewHolder.tv_be_current_group.setText("设置为我的考勤组");
                itemViewHolder.tv_be_current_group.setBackgroundResource(R.drawable.corner_blue);
                itemViewHolder.tv_be_current_group.setTextColor(Color.parseColor("#02B1BE"));
            }

            // Holders are reused across rows, so the menu is collapsed on each bind to keep a menu
            // opened on another group from showing here.
            itemViewHolder.ll_menu.setVisibility(View.GONE);
            // Non-managers get INVISIBLE rather than GONE, which keeps the row's layout the same,
            // and the disabled icon cannot open the menu.
            if (groupBean.getIsManager() == 1) {
                itemViewHolder.iv_more.setVisibility(View.VISIBLE);
                itemViewHolder.iv_more.setEnabled(true);
            } else {
                itemViewHolder.iv_more.setVisibility(View.INVISIBLE);
                itemViewHolder.iv_more.setEnabled(false);
            }
            // isIn of 1 shows the set-as-mine button; any other value removes it from the layout.
            if (groupBean.getIsIn() == 1) {
                itemViewHolder.tv_be_current_group.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.tv_be_current_group.setVisibility(View.GONE);
            }
            itemViewHolder.tv_be_current_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The corporation ID becomes a string by concatenation, so a numeric ID of 7
                    // is sent as "7". Nothing in the row changes here; new state has to come back
                    // through refreshData.
                    String user_id = AccountManager.getInstance().getAccount().getUserId();
                    String crop_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                    // The group is read from listData at click time, using the position captured
                    // when this row was bound.
                    SignInMgr.getInstance().setBeMySignGroup(user_id, crop_id, listData.get(position).getGroup_id());
                }
            });
            itemViewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the row menu; each menu action below hides it again before acting.
                    if (itemViewHolder.ll_menu.getVisibility() == View.VISIBLE) {
                        itemViewHolder.ll_menu.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.ll_menu.setVisibility(View.VISIBLE);

                    }
                }
            });
            itemViewHolder.tv_modify_members.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewHolder.ll_menu.setVisibility(View.GONE);
                    Intent memberIntent = new Intent(mContext, NewGroupActivity.class);
                    memberIntent.putExtra("group_name", listData.get(position).getGroup_name());
                    memberIntent.putExtra("group_id", listData.get(position).getGroup_id());

                    mContext.startActivity(memberIntent);
                }
            });
            itemViewHolder.tv_modify_rule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewHolder.ll_menu.setVisibility(View.GONE);
                    // Only group_id is passed to the rules screen.
                    Intent ruleIntent = new Intent(mContext, SignInRulesActivity.class);
                    ruleIntent.putExtra("group_id", listData.get(position).getGroup_id());
                    mContext.startActivity(ruleIntent);
                }
            });
            itemViewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemViewHolder.ll_menu.setVisibility(View.GONE);
                    // deleteGroup only shows a confirmation dialog; the delete request goes out
                    // only if the user confirms.
                    String group_id = listData.get(position).getGroup_id();
                    deleteGroup(group_id);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item, so this adapter never inflates the header layout.
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list before the first refresh gives an empty view instead of a
        // NullPointerException.
        return listData == null ? 0 : listData.size();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        View ll_new_group;
        View ll_advance_setting;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ll_new_group = itemView.findViewById(R.id.ll_new_group);
            ll_advance_setting = itemView.findViewById(R.id.ll_advance_setting);
        }
    }

    /**
     * Holds one group row's views, including the collapsible menu whose entries edit members, edit
     * rules or delete the group.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tv_group_name;
        TextView tv_group_id;
        TextView tv_be_current_group;
        TextView tv_Administrator;
        TextView tv_members;
        TextView tv_creater;
        TextView tv_create_time;
        TextView tv_address;
        TextView tv_wifi;

        View ll_menu;
        TextView tv_modify_members;
        TextView tv_modify_rule;
        TextView tv_delete;

        ImageView iv_more;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_group_name = (TextView) itemView.findViewById(R.id.tv_group_name);
            tv_group_id = (TextView) itemView.findViewById(R.id.tv_group_id);
            tv_be_current_group = (TextView) itemView.findViewById(R.id.tv_be_current_group);
            tv_Administrator = (TextView) itemView.findViewById(R.id.tv_Administrator);
            tv_members = (TextView) itemView.findViewById(R.id.tv_members);
            tv_creater = (TextView) itemView.findViewById(R.id.tv_creater);
            tv_create_time = (TextView) itemView.findViewById(R.id.tv_create_time);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_wifi = (TextView) itemView.findViewById(R.id.tv_wifi);
            ll_menu = itemView.findViewById(R.id.ll_menu);
            tv_modify_members = (TextView) itemView.findViewById(R.id.tv_modify_members);
            tv_modify_rule = (TextView) itemView.findViewById(R.id.tv_modify_rule);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Only the first WiFi entry's name is shown. A null or empty string, or an empty array, clears
     * the text. Malformed JSON makes fastjson throw, and the exception escapes
     * onBindViewHolder.
     */
    private void parseWifi(String attendWifi, TextView textView) {
        // Cleared first so a recycled holder never keeps the previous group's WiFi name.
        textView.setText("");
        if (!TextUtils.isEmpty(attendWifi)) {
            List<WifiBean> data = JSON.parseArray(attendWifi, WifiBean.class);
            if (data != null && data.size() > 0) {
                textView.setText(data.get(0).getName());
            }
        }
    }

    /**
     * Shows the title of the first location in the JSON array. Null, empty or empty-array input
     * leaves the text cleared, and malformed JSON throws out of onBindViewHolder in the same way
     * as parseWifi.
     */
    private void parseLocation(String jsonString, TextView textView) {
        textView.setText("");
        if (!TextUtils.isEmpty(jsonString)) {
            List<LocationBean> data = JSON.parseArray(jsonString, LocationBean.class);
            if (data != null && data.size() > 0) {
                textView.setText(data.get(0).getTitle());
            }
        }
    }

    /**
     * Only the positive button calls SignInMgr.deleteGroup; the negative button's handler is
     * empty, so it just closes the dialog. The row is not removed here.
     */
    private void deleteGroup(final String group_id) {
        // The dialog is built on mContext, which therefore needs to be a context that can show
        // windows, such as an Activity.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage("你确定删除该考勤组吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User and corporation IDs are fetched at confirm time from the current
                        // account, in the same way as in the set-as-mine click.
                        String user_id = AccountManager.getInstance().getAccount().getUserId();
                        String crop_id = "" + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id();
                        SignInMgr.getInstance().deleteGroup(user_id, crop_id, group_id);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        alertDialog.show();
    }
}
