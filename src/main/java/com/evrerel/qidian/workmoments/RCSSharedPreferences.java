/*
 * Wraps one private SharedPreferences file named rcs_preferences, opened once from the application
 * instance when the class loads, and provides static typed get and put helpers plus the key names
 * used with them. Strings are encrypted with DESEncrypt on write and decrypted on read, while
 * ints, booleans and string sets are stored as given. A string map is flattened into a string set
 * of "encodedKey@#@value" entries and rebuilt on read. The password is saved with the device IMEI
 * appended and stripped again on read; the IMEI is looked up once and cached. Every put method
 * uses commit, so the write is synchronous and the returned boolean reports whether it succeeded.
 */
package com.evrerel.qidian.workmoments;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.utils.MyLogger;
import com.littlec.sdk.utils.DESEncrypt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RCSSharedPreferences {

	public static final String REALM = "realm";
	public static final String IP = "ip";
	public static final String SERVPORT = "servPort";
	public static final String COMPANYID = "company_id";
	public static final String GROUPID = "group_id";
	public static final String LCLPORT = "lclPort";
	public static final String XMPPSERVICENAME = "xmpp_ServiceName";
	public static final String XMPPCONFERENCESERVICENAME = "xmpp_ConferenceServiceName";
	public static final String RUN_COUNT = "RUN_COUNT";// 第几次运行
	public static final String ACCOUNT = "account";// 登录用用户名
	public static final String PASSWORD = "password";// 登录用密码
	public static final String REMEMBER_ME = "remember_me";// 记住密码
	public static final String AUTO_LOGIN = "auto_login";// 自动登录
	public static final String WECENTERURL = "wecenter_Url";
	public static final String SHORT_URL = "short_url";
	public static final String WECENTERAPPURL = "wecenterApp_Url";
	public static final String WECENTERNEWSURL = "wecenterNewsUrl";
	public static final String OVERTIMEURL = "overtime_Url";
	public static final String TPT = "tpt";
	public static final String PAGEURL = "page_url";
	public static final String PICURL = "pic_url";
	public static final String COMPANY_LOGOS = "company_logos";
	public static final String HISTORY_MAIL_ACCOUNT = "history_mail_account";
	public static final String MESSAGEBANNER = "message_banner";

	private static final String RCS_PREFERENCES = "rcs_preferences";

	/**
	 * Opened in the static initializer, so RCSApp.getInstance() must already return the
	 * application before any member of this class is first touched.
	 */
	private static final SharedPreferences sp = RCSApp.getInstance()
			.getSharedPreferences(RCS_PREFERENCES, Context.MODE_PRIVATE);

	public static final String SETTING_NEW_MSG_NOTIFY_RECEIVE = "new_msg_receive";
	public static final String SETTING_NEW_TASK_NOTIFY_RECEIVE = "new_task_receive";// 新任务提醒

	/**
	 * Returns the raw preferences, so string values read through it come back still encrypted,
	 * without the decryption that getString applies.
	 */
	public static SharedPreferences getInstance() {
		return sp;
	}

	/**
	 * Cache for the device id, shared by putPassword and getPassword so that both append and strip
	 * the same text.
	 */
	private static String imei = "";

	private static String getImei() {
		if (TextUtils.isEmpty(imei)) {
			TelephonyManager tm = (TelephonyManager) RCSApp.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			// A null device id is cached as empty, so the isEmpty check above runs the lookup
			// again on the next call.
			if (imei == null) {
				imei = "";
				MyLogger.getLogger().d("imei 获取失败");
			}
		}
		return imei;
	}

	/**
	 * Reverses putPassword: getString decrypts the stored text, then every occurrence of the IMEI
	 * is removed. For example, with IMEI 123 and password abc the decrypted text is abc123 and
	 * this returns abc.
	 */
	public static String getPassword() {
		String psw = getString(PASSWORD, "");
		if (!(TextUtils.isEmpty(psw)))
			psw = psw.replace(getImei(), "");
		return psw;
	}

	/**
	 * A null or empty password is stored as an empty string, which putString still encrypts. Any
	 * other password has the IMEI appended before encryption.
	 */
	public static void putPassword(String password) {
		String psw = "";
		if (!(TextUtils.isEmpty(password)))
			psw = password + getImei();
		putString(PASSWORD, psw);
	}

	/**
	 * 单个保存在SharedPreferences文件中的key
	 */
	public static final String VERSION = "version";
	public static final String MAIL_CONFIG_PRE = "mail_config_pre";
	public static final String BUBBLE_TIP_DIS = "bubble_tip_dis";
	public static final String BUBBLE_TIP_ADD = "bubble_tip_add";
	public static final String BUBBLE_TIP_WALLET = "bubble_tip_wallet";
	public static final String BUBBLE_TIP_TASK = "bubble_tip_task";
	public static final String BUBBLE_TIP_ADM = "bubble_tip_adm";
	public static final String CHECK_UPDATE_TIME = "check_update_time";
	public static final String SDK_LOG_SWITCH = "sdk_log_switch";// sdk打印日志开关
	public static final String VOIP_SERVER_ADDRESS = "key_server_address";// voip服务器地址
	public static final String LOGOUT = "logout";
	public static final String FEATHER_TIP_BAR = "feather_tip_bar";
	public static final String CALL_SHOW_POSITION_X = "call_show_position_x";
	public static final String CALL_SHOW_POSITION_Y = "call_show_position_y";
	public static final String MDM = "MDM";
	public static final String CONFFCTY = "confFcty";
	public static final String EAS_SESSION_COOKIE = "eas_session_cookie";
	public static final String FAMILY_TYPE = "family_type";

	/**
	 * 根据key值获取SharedPreferences中保存的参数值
	 * <p>
	 * 注意:如果保存/读取String或StringSet类型数据，需调用专属的put/get方法
	 *
	 * @param key
	 * @param defValue
	 */
	public static int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	/**
	 * A missing key, or a stored value equal to defValue, returns defValue without decrypting. Any
	 * other value is decrypted, and if decryption throws, the raw stored text is returned, which
	 * also covers values that putString stored unencrypted.
	 */
	public static String getString(String key, String defValue) {
		String value = sp.getString(key, defValue);
		if (value != null && !value.equals(defValue)) {
			try {
				value = DESEncrypt.decrypt(value);
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
			}
		} else {
			value = defValue;
		}
		return value;
	}

	public static Set<String> getStringSet(String key,
			Set<String> defValues) {
		return sp.getStringSet(key, defValues);
	}

	/**
	 * 读取用putStringHashMap(String, HashMap)以StringSet形式保存的map
	 * 
	 * @param key
	 * @param defValue
	 */
	public static HashMap<String, String> getStringHashMap(String key,
			HashMap<String, String> defValue) {
		HashMap<String, String> hashMap;
		// Read with a null default, so an absent key produces a new empty map.
		Set<String> stringSet = getStringSet(key, null);
		if (stringSet == null) {
			hashMap = new HashMap<String, String>(0);
		} else {
			hashMap = new HashMap<String, String>(stringSet.size());
			Iterator<String> iterator = stringSet.iterator();
			while (iterator.hasNext()) {
				String strItem = iterator.next();
				if (!(TextUtils.isEmpty(strItem))) {
					// Splits at the first separator, so text after it, including any later
					// separator, becomes the value. The key part is decoded back into UTF-8 text.
					int dividerIndex = strItem.indexOf("@#@");
					String mapKey = strItem.substring(0, dividerIndex);
					// If decoding fails, the entry is kept under its still-encoded key.
					try {
						mapKey = new String(DESEncrypt
								.hexStr2ByteArr(mapKey), "UTF-8");
					} catch (Exception e) {
						MyLogger.getLogger("all").e("", e);
					}
					// The offset of 3 skips the three-character separator.
					String mapValue = strItem.substring(dividerIndex + 3);
					hashMap.put(mapKey, mapValue);
				}
			}
		}
		return hashMap;
	}

	/**
	 * 根据key值设置SharedPreferences中保存的参数值
	 * <p>
	 * 注意:如果保存/读取String或StringSet类型数据，需调用专属的put/get方法
	 *
	 * @param key
	 * @param value
	 */
	public static boolean putInt(String key, int value) {
		return sp.edit().putInt(key, value).commit();
	}

	public static boolean putBoolean(String key, boolean value) {
		return sp.edit().putBoolean(key, value).commit();
	}

	/**
	 * If encryption throws, the plain value is stored instead; getString will then fail to decrypt
	 * it and return it unchanged.
	 */
	public static boolean putString(String key, String value) {
		String miStr;
		try {
			miStr = DESEncrypt.encrypt(value);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			miStr = value;
		}
		return sp.edit().putString(key, miStr).commit();
	}

	/**
	 * Removes the value under this key whatever its type, not only strings.
	 */
	public static boolean deleteString(String key) {
		return sp.edit().remove(key).commit();
	}

	/**
	 * Stores the set without encryption. getStringSet reads it back the same way.
	 */
	public static boolean putStringSet(String key, Set<String> value) {
		return sp.edit().putStringSet(key, value).commit();
	}

	/**
	 * 由于SharePreferences不支持直接put存储Map类型数据，用此方法转换为StringSet存储
	 * 
	 * @param key
	 * @param value
	 */
	public static boolean putStringHashMap(String key,
			HashMap<String, String> value) {
		boolean result;
		try {
			// Each key is encoded from its UTF-8 bytes with byteArr2HexStr and each value is
			// stored unencrypted; for example, {"a": "x"} becomes one entry, the encoded "a"
			// followed by @#@x. A null map or a null key throws inside the try, so the method
			// returns false and writes nothing.
			Set<String> stringSet = new HashSet<String>(value.size());
			Iterator<Map.Entry<String, String>> iter = value.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String mapKey = DESEncrypt
						.byteArr2HexStr(entry.getKey().getBytes("UTF-8"));
				String mapValue = entry.getValue();
				stringSet.add(mapKey + "@#@" + mapValue);
			}
			result = putStringSet(key, stringSet);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
			result = false;
		}
		return result;
	}

	public static final String CIRCLE_NOTIFY_TYPE = "circle_notify_type";

	public static final String SETTING_NEW_MSG_NOTIFY_SHOW_DETAIL = "new_msg_show_detail"; // 新消息通知是否显示消息详情

	public static final class ProfileDOKeys{
		public static final String NAME = "name";
		public static final String DEPARTMENT = "department";
		public static final String MOBILE_PHONE = "mobile_phone";
		public static final String EMAIL = "email";
		public static final String AVATAR_URL = "avatar_url";
		public static final String SHORT_NUM = "short_num";
		public static final String DUTY = "duty";
		public static final String READ_AUTH = "read_auth";
	}

	public static final class MailConfigDOKeys{
		public static final String USER = "user";
		public static final String RECEIVE_AND_DELETE = "receive_and_delete";
		public static final String MAIL_ADDRESS = "mail_address";
		public static final String SMTP_HOST = "smtp_host";
		public static final String BY_NAME = "by_name";
		public static final String MAIL_NAME = "mail_name";
		public static final String RECEIVE_PORT = "receive_port";
		public static final String PWD = "pwd";
		public static final String RECEIVE_HOST = "receive_host";
		public static final String RECEIVE_TYPE = "receive_type";
		public static final String SMTP_PORT = "smtp_port";
		public static final String SIGNATURE = "signature";
		public static final String SMTP_USE_SSL = "smtp_use_ssl";
		public static final String SYN_DELETE = "syn_delete";
		public static final String SOCKET_FACTORY_PORT = "socket_factory_port";
		public static final String RECEIVE_USE_SSL = "receive_use_ssl";
	}

	/**
	 * 邮箱设置key
	 */
	public static final class MailSettingKeys {
		public static final String IS_NOTIFY = "is_notify";
		public static final String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
		public static final String IS_NOTIFY_RING = "is_notify_ring";
		public static final String IS_REFRESH = "is_refresh";
		public static final String IS_NO_DISTURBING = "is_no_disturbing";
		public static final String NO_DISTURBING_START = "no_disturbing_start";
		public static final String NO_DISTURBING_END = "no_disturbing_end";
		public static final String REFRESH_RATE = "refresh_rate";
	}

	public static final int SP_GONGSIXINXI = 2;

	public static final int SP_YUQINGZHAIYAO = 3;

	public static final int SP_YIZHOUKAN = 4;

	public static final int SP_XINWENFABU = 5;

	public static final int SP_JINGCAISHIPIN = 6;

	public static final int SP_NEIKANYUANDI = 7;

	public static final int SP_YIJIAZAOBAO = 8;

	public static final int SP_DANGJIANCHUANGKOU = 9;

}
