/*
 * Caches moments in a content-provider table and reads them back as MomentBean objects. The
 * constructor points RcsProvider at the current account's user id before any resolver call is
 * made. getValues flattens a bean and its UserInfo into the column values that both insert and
 * update write. setMoment reverses that mapping for one cursor row. Creation time is stored as a
 * number in the "time" column, so getNextPage can page backwards by filtering and sorting on it,
 * while update and delete match rows by _moment_id.
 */
package com.evrerel.qidian.workmoments.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.workmoments.entity.MomentBean;
import com.evrerel.qidian.workmoments.entity.UserInfo;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.provider.RcsContract;
import com.evrerel.qidian.workmoments.provider.RcsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库操作类
 */
public class MomentResolver {
    /**
     * Context whose content resolver performs every insert, query, update and delete here.
     */
    Context mContext;

    public MomentResolver(Context context) {
        mContext = context;
        // Runs on each construction with the current account's user id; getAccount() must return
        // non-null here or construction throws.
        RcsProvider.setupUser(AccountManager.getInstance().getAccount().getUserId());
    }

    /**
     * 清空后最多插入10条数据
     *
     * @param list
     */
    public void addAllMomments(List<MomentBean> list) {
        // The delete runs before the null/empty check, so passing null or an empty list still
        // clears the whole cached table.
        mContext.getContentResolver().delete(RcsContract.Moment.CONTENT_URI, null, null);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Caps the insert count at ten, taken from the front of the list: 25 items give len 10
        // (items 0 to 9), 4 items give len 4.
        int len = 10;
        if (list.size() < 10) {
            len = list.size();
        } else {
            len = 10;
        }
        for (int i = 0; i < len; i++) {
            MomentBean bean = list.get(i);
            addMoment(bean);
        }
    }

    public void addMoment(MomentBean bean) {
        // A null bean is skipped; each non-null bean becomes its own insert call, with no
        // batching.
        if (bean == null) {
            return;
        }

        ContentValues values = getValues(bean);
        mContext.getContentResolver().insert(RcsContract.Moment.CONTENT_URI, values);
    }

    /**
     * Requires bean.getUserinfo() to be non-null, since it is dereferenced without a check; the
     * same mapping serves both insert and update.
     */
    private ContentValues getValues(MomentBean bean) {
        ContentValues values = new ContentValues();
        values.put("_org_id", bean.getUserinfo().getGid());
        values.put("_uid", bean.getUserinfo().getId());
        values.put("_content", bean.getContent());
        values.put("_IMG", bean.getImg());
        values.put("_father_id", bean.getFather_id());
        values.put("_moment_id", bean.getMoment_id());
        values.put("_avatar", bean.getUserinfo().getAvatar());
        values.put("_name", bean.getUserinfo().getName());

        // Only the first org name is stored; setMoment rebuilds a one-element list from this
        // column, so any further names are lost on a round trip.
        if (bean.getUserinfo().getOrgname() != null && !bean.getUserinfo().getOrgname().isEmpty()) {
            values.put("_group_name", bean.getUserinfo().getOrgname().get(0));
        }

        values.put("_owner_id", bean.getOwner_id());
        values.put("_COMMENT_NUM", bean.getComment_num());
        values.put("_like_num", bean.getLike_num());
        values.put("_phone", bean.getUserinfo().getPhone());
        values.put("_email", bean.getUserinfo().getEmail());
        values.put("_shortnum", bean.getUserinfo().getShortnum());
        values.put("_leaderphonevisivility", bean.getUserinfo().getLeaderPhoneVisibility());

        // The time column is written only when create_time is non-empty, converted with the same
        // pattern setMoment uses to format it back; on update, an empty create_time leaves the
        // stored time untouched.
        if (!TextUtils.isEmpty(bean.getCreate_time())) {
            values.put("time", DateUtil.getTime(bean.getCreate_time(),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        values.put("_liked", bean.getLiked());
        return values;
    }

    /**
     * 获取早于time的本地缓存数据，按时间倒序
     *
     * @param time  时间上限（不含）
     * @param limit 每页数目，不大于0时不限制
     */
    public List<MomentBean> getNextPage(String createTime, long time, int limit) {
        // Returns null, not an empty list, when no row is older than time or the query throws. The
        // selection is built by concatenating the number, e.g. time 5000 gives "time <5000". With
        // limit 20 the sort order becomes "time DESC limit 20"; with limit 0 or less no row limit
        // is applied.
        List<MomentBean> list = null;
        MomentBean bean = null;
        Cursor cursor = null;
        String limitStr = "";
        if (limit > 0) {
            limitStr = "limit " + limit;
        }

        try {
            cursor = mContext.getContentResolver().query(RcsContract.Moment.CONTENT_URI, null, "time <" + time, null,
                    "time DESC " + limitStr);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    list = new ArrayList<MomentBean>();
                    do {
                        bean = setMoment(cursor);
                        list.add(bean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads only the cursor's current row and never moves it; string columns that are null leave
     * the bean's or UserInfo's existing values in place.
     */
    private MomentBean setMoment(Cursor cursor) {
        MomentBean bean = new MomentBean();
        UserInfo userinfo = new UserInfo();

        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));

        if (avatar != null) {
            userinfo.setAvatar(avatar);
        }
        String orgId = cursor.getString(cursor.getColumnIndex("_org_id"));
        if (orgId != null) {
            userinfo.setGid(orgId);
        }
        String uid = cursor.getString(cursor.getColumnIndex("_uid"));
        if (uid != null) {
            userinfo.setId(uid);
        }

        String content = cursor.getString(cursor.getColumnIndex("_content"));
        if (content != null) {
            bean.setContent(content);
        }

        String img = cursor.getString(cursor.getColumnIndex("_IMG"));
        if (img != null) {
            bean.setImg(img);
        }

        String father_id = cursor.getString(cursor.getColumnIndex("_father_id"));
        if (father_id != null) {
            bean.setFather_id(father_id);
        }

        String moment_id = cursor.getString(cursor.getColumnIndex("_moment_id"));
        if (moment_id != null)
            bean.setMoment_id(moment_id);

        String name = cursor.getString(cursor.getColumnIndex("_name"));
        if (name != null)
            userinfo.setName(name);

        String groupname = cursor.getString(cursor.getColumnIndex("_group_name"));
        if (groupname != null) {
            ArrayList<String> orgname = new ArrayList<String>();
            orgname.add(groupname);
            userinfo.setOrgname(orgname);
        }

        String Owner_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
        if (Owner_id != null) {
            bean.setOwner_id(Owner_id);
        }

        int comment_num = cursor.getInt(cursor.getColumnIndex("_COMMENT_NUM"));
        bean.setComment_num(comment_num);

        int like_num = cursor.getInt(cursor.getColumnIndex("_like_num"));
        bean.setLike_num(like_num);

        long time = cursor.getLong(cursor.getColumnIndex("time"));
        // A stored time of 0 or below is treated as absent, leaving create_time unset rather than
        // formatting the epoch.
        if (time > 0) {
            bean.setCreate_time(DateUtil.getTimeStr(new Date(time), "yyyy-MM-dd HH:mm:ss"));
        }

        String liked = cursor.getString(cursor.getColumnIndex("_liked"));
        // Unlike the other string columns, liked is copied even when null.
        bean.setLiked(liked);
        String phone = cursor.getString(cursor.getColumnIndex("_phone"));
        if (phone != null)
            userinfo.setPhone(phone);

        String email = cursor.getString(cursor.getColumnIndex("_email"));
        if (email != null)
            userinfo.setEmail(email);

        String shortnum = cursor.getString(cursor.getColumnIndex("_shortnum"));
        if (shortnum != null)
            userinfo.setShortnum(shortnum);

        int leadervisibility = cursor.getInt(cursor.getColumnIndex("_leaderphonevisivility"));
        userinfo.setLeaderPhoneVisibility(leadervisibility);

        bean.setUserinfo(userinfo);
        return bean;
    }

    /**
     * Rewrites every column that getValues fills on the rows whose _moment_id equals the bean's; a
     * null bean is ignored.
     */
    public void updateMoment(MomentBean bean) {
        if (bean == null)
            return;
        ContentValues values = getValues(bean);
        mContext.getContentResolver().update(RcsContract.Moment.CONTENT_URI,
                values,
                "_moment_id=?",
                new String[]{bean.getMoment_id()});
    }

    public void deleteMoment(MomentBean bean) {
        // Needs a non-null bean and removes every cached row carrying its moment id.
        mContext.getContentResolver().delete(RcsContract.Moment.CONTENT_URI,
                "_moment_id=?", new String[]{bean.getMoment_id()});
    }

}
