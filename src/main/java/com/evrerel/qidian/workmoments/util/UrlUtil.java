/*
 * Builds the moment service URLs by appending fixed endpoint paths and query parameters to a
 * mutable static server base. The read builders put gid and uid into the query string. The create,
 * like and delete builders return only the base plus the path, so their parameters must go into
 * the request by other means. Only getNotifyRedDot, getPublicTimeline and getUserTimeline call
 * setUser. The other builders reuse the UID, GID and base last stored, and they append "null" if
 * none of those three ran first. getPageUrl adds paging to any URL built here.
 */
package com.evrerel.qidian.workmoments.util;

import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.workmoments.entity.CompanyBean;
import com.evrerel.qidian.workmoments.entity.PageInfo;

import org.apache.http.util.TextUtils;

/**
 * ClassName:UrlUtil 朋友圈地址工具类
 */

public class UrlUtil {

	/**
	 * UID and GID are set by setUser() from the account before any builder below appends them.
	 */
	public static String UID;
	public static String GID; // 公司id
	/**
	 * Follows the configured server (setUser); OAUTH_TOKEN copies its value once, at class load.
	 */
	public static String WORK_MOMENT_SERVER = HttpEqClient.HTTP_IN_HTTPS_SERVER_RELELSE + "/ecircle_sc/";
	
	public static final String OAUTH_TOKEN = WORK_MOMENT_SERVER + "oauth/token?appkey=APP_KEY_PLACEHOLDER";

	public static final String TEST_UID = "81037";
	public static final String TEST_GID = "2343452345";

	/**
	 * Paths ending in "gid=" expect the GID appended directly after them, and the builders then
	 * add "&uid=". Paths ending in "?" get nothing appended by this class.
	 */
	public static final String GET_PUBIC_TIMELINE = "service/moment/get_public_timeline.json?gid=";
	public static final String GET_USER_TIMELINE = "service/moment/get_user_timeline.json?gid=";
	public static final String GET_THUMBPICS = "service/moment/get_user_photo.json?&gid=";
	public static final String GET_COMMENT = "service/moment/get_comment.json?gid=";
	public static final String GET_LIKE = "service/moment/get_like.json?gid=";
	public static final String GET_NOTIFY = "service/moment/get_notify.json?gid=";
	public static final String NOTIFY_RED_DOT = "service/moment/get_unread_num.json?gid=";
	public static final String CREATE_COMMENT = "service/moment/create_comment.json?";
	public static final String LIKE = "service/moment/like.json?";
	public static final String PUBLISH_MOMENT = "service/moment/create_moment.json?";
	public static final String DELETE_MOMENT = "service/moment/delete_moment.json?";
	public static final String DELETE_COMMENT = "service/moment/delete_comment.json?";
	/**
	 * The screens' first requests (red dot, timelines) take the signed-in user, corporation and the
	 * configured server, which every later builder and post reuses.
	 */
	private static void setUser() {
		UID = AccountManager.getInstance().getAccount().getUserId();
		// String.valueOf turns the corporation id into text, whatever its type, so it can be
		// appended as a query value.
		GID = String.valueOf(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
		WORK_MOMENT_SERVER = HttpEqClient.HTTP_IN_HTTPS_SERVER_RELELSE + "/ecircle_sc/";
	}

	/**
	 * 得到某个人的照片缩略图地址
	 * @param userid
	 * @return
	 */
	public static String get_thumb(String userid){
		StringBuilder Url = new StringBuilder(WORK_MOMENT_SERVER);
		// Example: with GID "5", UID "7" and userid "9" this yields base +
		// "service/moment/get_user_photo.json?&gid=5&uid=7&blogger=9&count=3". The count is always
		// 3.
		Url.append(GET_THUMBPICS).append(GID).append("&uid=").append(UID).
		append("&blogger=").append(userid).append("&count=")
		.append("3");
		return Url.toString();
	}

	/**
	 * 删除评论
	 * @return
	 */
	public static String delete_commente(){
		StringBuilder Url = new StringBuilder(WORK_MOMENT_SERVER);
		Url.append(DELETE_COMMENT);
		return Url.toString();
	}
	/**
	 * 删除朋友圈
	 * @return
	 */
	public static String delete_moment(){
		StringBuilder Url = new StringBuilder(WORK_MOMENT_SERVER);
		Url.append(DELETE_MOMENT);
		return Url.toString();
	}
	/**
	 * 发布朋友圈的消息
	 * @return
	 */
	public static String publish_moment(){
		StringBuilder Url = new StringBuilder(WORK_MOMENT_SERVER);
		Url.append(PUBLISH_MOMENT);
		return Url.toString();
	}
	/**
	 * 获取小红点数量
	 * @return
	 */
	public static String getNotifyRedDot() {
		// Refreshes UID, GID and the base first, so the URL reflects the account signed in right
		// now.
		setUser();
		StringBuilder unreadUrl = new StringBuilder(WORK_MOMENT_SERVER);
		unreadUrl.append(NOTIFY_RED_DOT).append(GID).append("&uid=").append(UID);
		return unreadUrl.toString();
	}
	
	/**
	 * 朋友圈全部消息
	 * 
	 * @return
	 */
	public static String getPublicTimeline(CompanyBean company) {
		setUser();
		StringBuffer publicTimeline = new StringBuffer(WORK_MOMENT_SERVER);
		// Reads the corporation id and user id straight from the account instead of GID and UID.
		// These are the same values setUser has just stored.
		publicTimeline.append(GET_PUBIC_TIMELINE).append(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id()).append("&uid=")
				.append(AccountManager.getInstance().getAccount().getUserId());
		return publicTimeline.toString();
	}

	/**
	 * 朋友圈某个人的消息
	 * 
	 * @return
	 */
	public static String getUserTimeline(CompanyBean company, String blogger) {
		setUser();
		StringBuffer userTimeline = new StringBuffer(WORK_MOMENT_SERVER);
		// Example: GID "5", UID "7", blogger "9" gives base +
		// "service/moment/get_user_timeline.json?gid=5&uid=7&blogger=9".
		userTimeline.append(GET_USER_TIMELINE).append(GID).append("&uid=").append(UID).append("&blogger=").append(blogger);
		return userTimeline.toString();
	}

	/**
	 * 获取赞的地址
	 * @return
	 */
	public static String getLike(){
		StringBuilder comm = new StringBuilder(WORK_MOMENT_SERVER);
		comm.append(LIKE);
		return comm.toString();
	}
	/**
	 * 获取评论的地址
	 * @return
	 */
	public static String createComment(){
		StringBuilder comm = new StringBuilder(WORK_MOMENT_SERVER);
		comm.append(CREATE_COMMENT);
		return comm.toString();
	}
	
	/**
	 * 拿到某条朋友圈赞的消息
	 * @param moment_id
	 * @return
	 */
	public static String getGetLike(String moment_id) {
		StringBuffer comm = new StringBuffer(WORK_MOMENT_SERVER);
		// Depends on an earlier setUser call for GID and UID, because this builder does not
		// refresh them.
		comm.append(GET_LIKE).append(GID).append("&uid=").append(UID).append("&moment_id=").append(moment_id);
		return comm.toString();
	}
	/**
	 * 拿到某条朋友圈评论的信息
	 * @param moment_id
	 * @return
	 */
	public static String getGetComment(String moment_id) {
		StringBuffer comm = new StringBuffer(WORK_MOMENT_SERVER);
		comm.append(GET_COMMENT).append(GID).append("&uid=").append(UID).append("&moment_id=").append(moment_id);
		return comm.toString();
	}

	/**
	 * 可带分页的url
	 * @param url
	 * @param pageInfo
	 * @return
	 */
	public static String getPageUrl(String url, PageInfo pageInfo) {
		StringBuilder shareUrl = new StringBuilder(url);
		// Parameters are joined with "&", so url must already carry a "?" query, as every read
		// builder here does. Example: page 1, rows 20, empty since_id and max_id "88" give url +
		// "&page=1&rows=20&max_id=88".
		shareUrl.append("&page=").append(pageInfo.getPage()).append("&rows=").append(pageInfo.getRows());
		// TextUtils.isEmpty skips both null and "" ids. When both ids are set, both are appended.
		if (!TextUtils.isEmpty(pageInfo.getSince_id())) {
			shareUrl.append("&since_id=").append(pageInfo.getSince_id());
		}
		if (!TextUtils.isEmpty(pageInfo.getMax_id())) {
			shareUrl.append("&max_id=").append(pageInfo.getMax_id());
		}
		return shareUrl.toString();
	}

	/**
	 * 通知的地址
	 */
	public static String getGetNotify(boolean boo) {
		StringBuffer comm = new StringBuffer(WORK_MOMENT_SERVER);
		comm.append(GET_NOTIFY).append(GID).append("&uid=").append(UID).append("&unread=");
		// true (the new tab) asks for the unread notices, unread=1; false for the read ones.
		if (boo) {
			comm.append("1");
		} else {
			comm.append("0");
		}

		return comm.toString();
	}
}
