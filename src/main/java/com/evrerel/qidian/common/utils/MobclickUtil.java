/*
 * Holds string identifiers for app pages and on-screen actions, grouped under the Chinese header
 * comments by the screen where each occurs. The class has no methods, and callers read these
 * constants directly.
 */
package com.evrerel.qidian.common.utils;

/**
 * Each value is the constant's own name in lower case, and no two constants share a value, so each
 * identifier maps to exactly one constant. Because these are compile-time constant strings,
 * classes that use them copy the values in when compiled, so changing a value means rebuilding the
 * code that reads it. A Chinese comment directly above a constant names the page or action it
 * stands for, and a comment with no constant after it is a group header.
 */
public class MobclickUtil {
	// 平台
	// 主页
	public static final String					HOME_PAGE					= "home_page";
	// 消息页面
	public static final String					MESSAGE_PAGE				= "message_page";
	// 好友页面
	public static final String					GROUP_PAGE					= "group_page";
	// 更多页面
	public static final String					MORE_PAGE					= "more_page";
	// 主页图标
	// 多方通话
	public static final String					TEL_CONFERENCE				= "tel_conference";
	// 扫描名片
	public static final String					ICON_CARD_SCAN				= "icon_card_scan";
	// 帮助
	public static final String					ICON_HELP					= "icon_help";
	// 营业厅
	public static final String					ICON_BUSINESSSHALL			= "icon_businessshall";
	// 朝夕圈
	public static final String					ECIRCLE_PAGE				= "ecircle_page";
	// 签到
	public static final String					ICON_SIGN					= "icon_sign";
	// 更多页面
	// 个人信息编辑
	public static final String					PERSON_INFORMATION			= "person_information";
	// 个人扫码信息
	public static final String					PERSON_SCANLIFE				= "person_scanlife";
	// 移动营业厅相关推荐
	public static final String					CMCC_RECOMMEND				= "cmcc_recommend";
	// 用户权益使用
	public static final String					CMCC_USE					= "cmcc_use";
	// 精彩活动
	public static final String					CMCC_GIFT					= "cmcc_gift";
	// 网厅签到
	public static final String					CMCC_SIGN					= "cmcc_sign";
	// 修改密码
	public static final String					PWD_CHANGE					= "pwd_change";
	// 系统设置
	public static final String					YQX_SETTING					= "yqx_setting";
	// 更换皮肤
	public static final String					SKIN_CHANGE					= "skin_change";
	// 关于云奇昕
	public static final String					YQX_ABOUT					= "yqx_about";
	// 朝夕圈
	// 朝夕圈主页面
	// 点击话题
	public static final String					ICON_ECIRCLE_CLICK			= "icon_ecircle_click";
	// 发布朝夕圈
	public static final String					ICON_ECIRCLE_PUBLISH		= "icon_ecircle_publish";
	// 分享
	public static final String					SHARE_FRIEND				= "share_friend";
	// 通话页面
	// 现在通话
	public static final String					ICON_TEL_NOW				= "icon_tel_now";
	// 稍后通话
	public static final String					ICON_TEL_RESERVE			= "icon_tel_reserve";
	// 消息
	// 立即聊天
	public static final String					ICON_CHAT					= "icon_chat";
	// 业务推荐
	public static final String					ICON_RECOMMEND				= "icon_recommend";
	// 好友
	// 关联查看
	public static final String					ADDRESS_RELEVANCE			= "address_relevance";
	// 个人
	public static final String					ADDRESS_PERSON				= "address_person";
	// 单位
	public static final String					ADDRESS_COMPANY				= "address_company";
	// 名片
	public static final String					ADDRESS_CARD				= "address_card";
	// 个人详情
	public static final String					ADDRESS_PERSONDETAIL		= "address_persondetail";
	// 单位详情
	public static final String					ADDRESS_COMPANYDETAIL		= "address_companydetail";
	// 名片详情
	public static final String					ADDRESS_CARDDETAIL			= "address_carddetail";
	// 点击拨打单位电话
	public static final String					ICON_COMPANY_CALL			= "icon_company_call";
	// 更版更新
	public static final String					ICON_UPDATE					= "icon_update";

}
