/*
 * Builds and sends conference requests for the logged-in account: it validates input, turns member
 * user names into a "|"-separated list with the app key appended, and hands either name/value
 * pairs or a formatted URL to an async HTTP task. Each task's onPostExecute reads the JSON "code"
 * of the response and turns it into a success or failure call on the caller's callback.
 * AccountSave.account and VoIpConfig.appkey are read as shared state and are joined into the
 * identity that the create, event, invite and kick requests send. It also contains a parser for
 * "key=value&key=value" strings and a map from dial-pad key codes to character codes.
 */
package com.mobile.voip.sdk.api.utils;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.asyncTask.ConferenceEventTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpGetTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpPostTask;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIpConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIpConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.callback.VoIpInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIpReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIpConstant;
import com.mobile.voip.sdk.model.AccountSave;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceUtil {

	/**
	 * Used by the static methods and by the two create tasks; the kick and invite tasks declare
	 * their own logger of the same name, which hides this one inside them.
	 */
	private final static MyLogger logger = MyLogger.getLogger("ConferenceUtil");

	/**
	 * 验证会议信息是否合法
	 */
	private static String checkConferenceData(String subject, List<String> memberList,
			String startTime, int minute, String pin, StringBuilder members) {
		// 参会人检查
		String creator = AccountSave.account;
		// Problems with the account or a null subject throw, while the other problems return a
		// message that the callers pass to onError; the exceptions reach the caller of
		// createConference directly.
		if (!StringUtils.checkUserName(creator)) {
			throw new IllegalArgumentException("创建会议人输入有误");
		}
		if (subject == null) {
			throw new NullPointerException("会议主题必填");
		}
		
		
		if(memberList == null || memberList.isEmpty()){
			return "会议参会人为空，创建失败";
		}
			
		// LinkedHashSet removes duplicates and keeps the first-seen order, so ["a","b","a"]
		// becomes ["a","b"]. The comparison is case-sensitive and happens before lowercasing, so
		// "A" and "a" both survive.
		List<String> memberTmp = new ArrayList<String>(new LinkedHashSet<String>(memberList));
		// The creator alone is rejected. If the creator is listed together with others, the
		// creator is skipped in the loop below.
		if(memberTmp.size()== 1 && memberTmp.contains(creator)){
			return "会议参会人仅有自己，创建失败";
		}
		//如果设置了pin码，校验pin码
		if(!TextUtils.isEmpty(pin)){
			// The pin is optional and is validated only when it is non-empty. It must be exactly
			// six digits, so "012345" passes and "12345" fails.
			if(!checkPinValid(pin)){
				return "会议密码为6位数字";
			}
		}
		// Output format, with creator "me", members ["Bob","me","ann"] and app key K:
		// "bobK|annK|", ending in "|". The creator filter compares case-sensitively, so "Me" would
		// not be skipped. A bad name throws partway through, leaving members partly filled.
		for (String member : memberTmp) {
			if (!StringUtils.checkUserName(member)) {
				throw new IllegalArgumentException(member + ",会议参与人输入有误");
			}
			//过滤掉创建人的用户名
			if(!member.equals(creator)){
				members.append(member.toLowerCase() + (VoIpConfig.appkey));
				members.append("|");
			}
		}
		// 主题检查
		if (subject.isEmpty()) {
			return "请填写会议主题，长度不超过20个字";
		}
		if (subject.length() > 20) {
			return "会议主题长度不超过20个字";
		}
		return null;
	}

	/**
	 * 邀请成员的校验
	 */
	private static String checkConferenceData(List<String> memberList, String conference_number, StringBuffer members) {
		String creator = AccountSave.account;

		// Same member rules as the create check, but this overload writes into a StringBuffer, and
		// the conference number is checked only after the members.
		if(memberList == null || memberList.isEmpty()){
			return "会议成员不能为空";
		}
			
		List<String> memberTmp = new ArrayList<String>(new LinkedHashSet<String>(memberList));
		if(memberTmp.size()== 1 && memberTmp.contains(creator)){
			return "会议成员为除本人以外的其他人";
		}
		
		for (String member : memberTmp) {
			if (!StringUtils.checkUserName(member)) {
				throw new IllegalArgumentException(member + ",会议参与人输入有误");
			}
			//过滤掉创建人的用户名
			if(!member.equals(creator)){
				members.append(member.toLowerCase() + (VoIpConfig.appkey));
				members.append("|");
			}
		}
		if (TextUtils.isEmpty(conference_number)) {
			return "请填写会议号码";
		}else if (!conference_number.matches("8[0-9]{3}$")) {
			return "会议号码不符合规则";
		}
		return null;
	}

	/**
	 * 创建即时会议
	 * 
	 * @param pin  会议密码
	 */
	public static void createConference(VoIpInstantConferenceCallBack callBack,int conference_type,
			String subject, List<String> memberList, String startTime, int minute,String pin) {
		// A null callback throws because every failure is reported through it. The other
		// validation exceptions propagate from checkConferenceData.
		if (callBack == null) {
			throw new NullPointerException();
		}
		StringBuilder members = new StringBuilder();
		// 验证会议信息是否合法
		String msg = checkConferenceData(subject, memberList, startTime,minute, pin,members);
		// A validation message ends the call here. No request is sent and the message goes to
		// onError synchronously.
		if (msg != null) {
			callBack.onError(msg);
			return;
		}

		InstantConferenceCreateTask conferenceCreateTask = new InstantConferenceCreateTask(callBack,conference_type);

		conferenceCreateTask.addNameValuePair("creator",AccountSave.account + (VoIpConfig.appkey));
		conferenceCreateTask.addNameValuePair("subject", subject);
		logger.w("参会人："+members.toString());
		conferenceCreateTask.addNameValuePair("member", members.toString());
		// For instant conferences minute is sent as "timeout" without a range check; only the
		// reservation path enforces one.
		conferenceCreateTask.addNameValuePair("timeout",minute + "");
		conferenceCreateTask.addNameValuePair("type", conference_type + "");
		conferenceCreateTask.addNameValuePair("startTime", startTime);
		if(!TextUtils.isEmpty(pin)){
			conferenceCreateTask.addNameValuePair("pin", pin);
		}
			
		logger.w("url："+VoIpConfig.getConferenceCreateUrl());
		// The request runs asynchronously, and its response is handled in
		// InstantConferenceCreateTask.onPostExecute.
		conferenceCreateTask.execute(VoIpConfig.getConferenceCreateUrl());// 创建即时会议
	}

	public static void createConference(VoIpReservationConferenceCallBack callBack,
			 int conference_type, String subject, List<String> memberList, String startTime, int minute, String pin) {
		if (callBack == null) {
			throw new NullPointerException();
		}
		StringBuilder members = new StringBuilder();
		// 验证会议信息是否合法
		String msg = checkConferenceData(subject, memberList, startTime, minute, pin,members);
		if (msg != null) {
			callBack.onError(msg);
			return;
		}

		// The range is 1 to 300 minutes, so 0 and 301 throw. It is checked after the message-based
		// validation, so a message failure such as an empty member list wins over a range
		// exception.
		if (minute > 300 || minute <= 0) {
			throw new IllegalArgumentException("minute=" + minute + ",会议时长至少1分钟,最大5小时");
		}

		ReservationConferenceCreateTask conferenceCreateTask = new ReservationConferenceCreateTask(callBack, conference_type);

		conferenceCreateTask.addNameValuePair("creator",AccountSave.account + (VoIpConfig.appkey));
		conferenceCreateTask.addNameValuePair("subject", subject);
		System.out.println("参会人："+members.toString());
		conferenceCreateTask.addNameValuePair("member", members.toString());
		conferenceCreateTask.addNameValuePair("timeout",minute + "");
		conferenceCreateTask.addNameValuePair("type", conference_type + "");
		conferenceCreateTask.addNameValuePair("startTime", startTime);
		if(!TextUtils.isEmpty(pin)){
			conferenceCreateTask.addNameValuePair("pin", pin);
		}
			
		logger.w("url："+VoIpConfig.getConferenceCreateUrl());
		// The same create URL is used as for instant conferences; only the callback type and the
		// response handling differ.
		conferenceCreateTask.execute(VoIpConfig.getConferenceCreateUrl());// 创建预约会议
	}

	/**
	 * 分钟数转为 时:分 格式
	 */
	private static String toTime(int asciiTime) {
		// 除以60求小时，求余数为分钟

		int hours = asciiTime / 60;
		int mins = asciiTime % 60;
	
		StringBuilder sb = new StringBuilder();
		sb.append(hours);
		sb.append(":");
		// Minutes below 10 get a leading zero: 125 gives 2 hours and 5 minutes, which becomes
		// "2:05", and 60 becomes "1:00".
		sb.append((mins <= 9 ? "0" + mins : mins));

		return sb.toString();
	}
			
	/**
	* 检查pin码是否有效
	*/
	private static boolean checkPinValid(String pin){
		//pin码设置6位数字
		return pin.matches("[0-9]{6}$");
	}
	
	/**
	 * Runs after the create POST completes. A response without an integer "code" makes getInt
	 * throw, and that is reported as a parse error. On code 0, optInt yields 0 for a missing
	 * "accessCode" or "confId", and optString yields "" for a missing "pin". An empty response
	 * closes the connection before returning.
	 */
	private static class InstantConferenceCreateTask extends HttpPostTask {

		private VoIpInstantConferenceCallBack callBack = null;
		private int type;

		public InstantConferenceCreateTask(
				VoIpInstantConferenceCallBack callBack, int type) {
			this.callBack = callBack;
			this.type = type;
		}

		protected void onPostExecute(String result) {
			try {
				if (TextUtils.isEmpty(result)) {
					callBack.onError("会议创建失败，无返回值");
					// This branch closes and returns early, so the close after the try block is
					// not reached twice.
					closeHttpConnection();
					return;
				} else {
					
					logger.e("返回数据:"+result);
					JSONObject obj = new JSONObject(result);
					int _code = obj.getInt("code");

					if (_code == 0) {
						callBack.onSuccess(obj.optInt("accessCode"),
								obj.optInt("confId"), obj.optString("pin"));
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY) {
						callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR) {
						callBack.onError("会议创建失败，会议主题出错");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY) {
						callBack.onError("会议创建失败，没有创建者");
					} else {
						// Codes without a specific message are reported with their raw value, for
						// example "return code :7".
						callBack.onError("会议创建失败，return code :" + _code);
					}
				}

			} catch (JSONException e) {
				callBack.onError("会议创建失败，字符串解析出错");
				e.printStackTrace();
			}
			// A single close covers success, every error code and the JSONException path.
			closeHttpConnection();
		}
	};

	/**
	 * Uses the same code-to-message mapping as the instant task, but success passes only confId,
	 * which optInt turns into 0 when it is missing. A missing or non-integer "code" ends in the
	 * parse-error message.
	 */
	private static class ReservationConferenceCreateTask extends HttpPostTask {

		private VoIpReservationConferenceCallBack callBack = null;
		private int type;

		public ReservationConferenceCreateTask(
				VoIpReservationConferenceCallBack callBack, int type) {
			this.callBack = callBack;
			this.type = type;
		}

		protected void onPostExecute(String result) {
			try {
				if (TextUtils.isEmpty(result)) {
					callBack.onError("会议创建失败，无返回值");
					closeHttpConnection();
					return;
				} else {
					JSONObject obj = new JSONObject(result);
					int _code = obj.getInt("code");

					if (_code == 0) {
						callBack.onSuccess(obj.optInt("confId"));
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY) {
						callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR) {
						callBack.onError("会议创建失败，会议主题出错");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY) {
						callBack.onError("会议创建失败，没有创建者");
					} else {
						callBack.onError("会议创建失败，return code :" + _code);
					}
				}

			} catch (JSONException e) {
				callBack.onError("会议创建失败，字符串解析出错");
				e.printStackTrace();
			}
			closeHttpConnection();
		}
	};
	
	public static void getConferenceMemberStatus(VoIpConferenceCallBack callBack, String conference_id){
		// A null callback makes the call do nothing. An empty id calls onResult(null)
		// synchronously and sends no request.
		if (callBack != null) {
			if(TextUtils.isEmpty(conference_id)){
				callBack.onResult(null);
			}else{
				ConferenceMemberStatusTask conferenceMemberStatusTask = new ConferenceMemberStatusTask(callBack);
				
				conferenceMemberStatusTask.addNameValuePair("confId", conference_id);
				conferenceMemberStatusTask.execute(VoIpConfig.getConferenceMemberStatusUrl());
			}
		}
	}

	/**
	 * Passes the raw response, null or empty included, to the callback without parsing, and closes
	 * the connection afterwards.
	 */
	private static class ConferenceMemberStatusTask extends HttpPostTask{
		private VoIpConferenceCallBack callBack = null;
		public ConferenceMemberStatusTask(VoIpConferenceCallBack callBack){
			this.callBack = callBack;
		}
		protected void onPostExecute(String result) {
			callBack.onResult(result);
			this.closeHttpConnection();
		}
	}
	
	public static void getConferenceEvent(VoIpConferenceMemberStatusCallBack2 callBack, String bodyParam, int eventSize){
		// Each argument problem throws instead of being reported through the callback.
		if(callBack == null)throw new NullPointerException();
		String username = AccountSave.account;
		if(!StringUtils.checkUserName(username)){
			throw new IllegalArgumentException("用户名无效!");
		}
		if(eventSize <= 0){
			throw new IllegalArgumentException("事件的数量必须大于0!");
		}
		
		ConferenceEventTask conferencEventTask = new ConferenceEventTask(callBack);
		conferencEventTask.addNameValuePair("name", username + (VoIpConfig.appkey));
		conferencEventTask.addNameValuePair("size", eventSize + "");
		// Extra pairs parsed from bodyParam are added after "name" and "size". For example
		// "page=2&x=y" adds page=2 and x=y, while null or empty input adds nothing.
		ArrayList<BasicNameValuePair> array = ConferenceUtil.getBodyParams(bodyParam);
		if(array != null && array.size() >0){
			conferencEventTask.addNameValuePairs(array);
		}
		conferencEventTask.execute(VoIpConfig.getConferenceEventGetUrl());
	}

	/**
	 * Sends the invite as a GET whose URL template from VoIpConfig is filled in order with the
	 * encoded members, the conference number and the requester identity. Every validation message
	 * is reported with ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE.
	 */
	public static void inviteMembersToConference(String conference_number,
			List<String> memberList, VoIP.CallBack callBack) {
		if (callBack == null) {
			throw new NullPointerException();
		}

		StringBuffer MembersStr = new StringBuffer();
		/**
		 * 参数校验
		 */
		String msg = checkConferenceData(memberList, conference_number,MembersStr);
		if (msg != null) {
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE, msg);
			return;
		}

		ConferenceMembersAddTask mAsyncTask = new ConferenceMembersAddTask(callBack);

		String _url = VoIpConfig.getAddConferenceMembersUrl();
		String _membersStr = "";
		try {
			// URL encoding turns each "|" into "%7C" so the list can sit in a query string. UTF-8
			// is a charset every Java platform must support, so the catch is not expected to run.
			_membersStr = URLEncoder.encode(MembersStr.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE, "参数编码出错");
			return;
		}
		_url = String.format(_url, _membersStr, conference_number,
				AccountSave.account + (VoIpConfig.appkey));

		logger.w("url:" + _url);
		mAsyncTask.execute(_url);
	}
	
	public static void kickMemberFromConference(String conference_number, String member, VoIP.CallBack callBack){
		if (callBack == null) {
			throw new NullPointerException();
		}
		
		// The conference number follows the same rule as for invites: four digits starting with 8.
		if(TextUtils.isEmpty(conference_number)){
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "请输入会议号码");
			return;
		}else if (!conference_number.matches("8[0-9]{3}$")) {
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "会议号码不符合规则");
			return;
		}
		
		if(TextUtils.isEmpty(member)){
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "请输入要剔除会议成员的用户名");
			return;
		}
		
		if (!StringUtils.checkUserName(member)) {
			throw new IllegalArgumentException("剔除的会议成员用户名不合法");
		}
		
		// The lookup takes a list, so the single user name is wrapped. Unlike invites, the name
		// here is neither lowercased nor given the app key.
		List<String> memberList = new ArrayList<String>();
		memberList.add(member);
		
		List<String> memberIds = ConferenceEventManager.getInstance().getConferenceMemberIdsByUserName(memberList);
		
		// With no id found the call fails. A count mismatch is only logged, and the request still
		// goes out with whatever ids were returned.
		if(memberIds.isEmpty()){
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "会议成员ID参数异常");
			return;
		}else{
			if(memberList.size() != memberIds.size()){
				logger.e("kickMembersFromConference:members usernames size not  equals  ids size,  usernames is:"+memberList.toString());
			}
		}
		ConferenceMembersKickTask conferenceMembersKickTask = new ConferenceMembersKickTask(callBack);
		String _url = VoIpConfig.getKickMembersFromConferenceUrl();
		StringBuffer _membersIds = new StringBuffer();
		// Empty ids are skipped and each remaining id is followed by "|", so ["17",""] gives
		// "17|".
		for(String _id : memberIds){
			if(!TextUtils.isEmpty(_id)){
				_membersIds.append(_id + "|");
			}
		}
		String _memberIdsStr = "";
		try {
			 _memberIdsStr = URLEncoder.encode(_membersIds.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "参数编码出错");
			return;
		}
		// Fills the kick URL template in order with the encoded ids, the conference number and the
		// requester identity.
		_url = String.format(_url, _memberIdsStr, conference_number, AccountSave.account + (VoIpConfig.appkey));
		logger.w("url:" + _url);
		conferenceMembersKickTask.execute(_url);
	}

	/**
	 * Handles the kick response after the base class's onPostExecute has run. Server codes are
	 * compared with the same constants used for local validation, and any exception, including a
	 * missing "code", is reported as failure code 1.
	 */
	private static class ConferenceMembersKickTask extends HttpGetTask {

		private final static MyLogger logger = MyLogger.getLogger("ConferenceMembersKickTask");
		private VoIP.CallBack callBack = null;

		public ConferenceMembersKickTask(VoIP.CallBack callBack) {
			this.callBack = callBack;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (TextUtils.isEmpty(result)) {
					callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE, "剔除会议成员失败，无返回值");
				} else {
					int _code = new JSONObject(result).getInt("code");
					if (_code == 0) {// 会议成员剔除成功
						callBack.onSuccess();

					} else if (_code == VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE) {
						callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE, "剔除会议成员失败，下载失败");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE) {
						callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "剔除会议成员失败，参数校检失败");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_NO_PERMISSION) {
						callBack.onFailed(VoIpConstant.ErrorCode.ERROR_KICK_MEMBER_FAILED_NO_PERMISSION, "剔除会议成员失败，只有会议创建者才有权限");
					} else {
						// Unknown codes are passed through unchanged as the failure code.
						callBack.onFailed(_code, "剔除会议成员失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				callBack.onFailed(1, "解析出错");
			}
		}
	}
	
	/**
	 * Same structure as the kick task, but without a permission branch, so any other non-zero code
	 * is passed through with a generic message.
	 */
	private static class ConferenceMembersAddTask extends HttpGetTask {

		private final static MyLogger logger = MyLogger.getLogger("ConferenceMembersAddTask");
		private VoIP.CallBack callBack = null;

		public ConferenceMembersAddTask(VoIP.CallBack callBack) {
			this.callBack = callBack;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (TextUtils.isEmpty(result)) {
					callBack.onFailed(VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE, "邀请会议成员失败，无返回值");
				} else {
					int _code = new JSONObject(result).getInt("code");
					if (_code == 0) {// 邀请成员成功
						callBack.onSuccess();

					} else if (_code == VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE) {
						callBack.onFailed(VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE, "邀请会议成员失败，下载失败");
					} else if (_code == VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE) {
						callBack.onFailed(VoIpConstant.ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE, "邀请会议成员失败，参数校检失败");
					} else {
						callBack.onFailed(_code, "邀请会议成员失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				callBack.onFailed(1, "解析出错");
			}
		}
	}
	

	/**
	 * 解析bodyParams
	 */
	public static ArrayList<BasicNameValuePair> getBodyParams(String bodyParams){
		String[] _paramsArray = null;
		ArrayList<BasicNameValuePair> mValueArray = null;
		// Traced example: "a=1&&b=&=3&c=4=5" gives a=1, skips the empty piece, gives b="" because
		// split drops trailing empties, skips "=3" because its key is empty, and gives c=4 while
		// dropping "=5". Values are not URL-decoded.
		if(TextUtils.isEmpty(bodyParams)){
			return null;
		}else{
			mValueArray = new ArrayList<BasicNameValuePair>();
			_paramsArray = bodyParams.split("&");
			for(String _param : _paramsArray){
				if(!TextUtils.isEmpty(_param)){
					String _key = ""; 
					String _value = "";
					String[] _keyValue = _param.split("=");
					// "=" splits into an empty array, so this length check is what skips it. Input
					// such as "&&" yields an empty list rather than null.
					if(_keyValue == null || _keyValue.length == 0){
						continue;
					}
					if(_keyValue.length >= 1){
						_key = _keyValue[0];
						if(TextUtils.isEmpty(_key)){
							continue;
						}
					}
					if(_keyValue.length >= 2){
						 _value = _keyValue[1];
						 if(TextUtils.isEmpty(_value)){
							 _value = "";
						 }
					}
					mValueArray.add(new BasicNameValuePair(_key, _value));
				}
			}
		}
		return mValueArray;
	}
	
	/**
	 * Maps the dial-pad digit, star and pound keys to the character codes of '0' to '9', '*' and
	 * '#'; KEYCODE_5, for example, gives 53, which is '5'. Any other key code returns 0.
	 */
	public static int converToAscii(int keycode) {
		int result_code = 0;
		switch (keycode) {
		case KeyEvent.KEYCODE_0:
			result_code = 48;
			break;
		case KeyEvent.KEYCODE_1:
			result_code = 49;
			break;
		case KeyEvent.KEYCODE_2:
			result_code = 50;
			break;
		case KeyEvent.KEYCODE_3:
			result_code = 51;
			break;
		case KeyEvent.KEYCODE_4:
			result_code = 52;
			break;
		case KeyEvent.KEYCODE_5:
			result_code = 53;
			break;
		case KeyEvent.KEYCODE_6:
			result_code = 54;
			break;
		case KeyEvent.KEYCODE_7:
			result_code = 55;
			break;
		case KeyEvent.KEYCODE_8:
			result_code = 56;
			break;
		case KeyEvent.KEYCODE_9:
			result_code = 57;
			break;
		case KeyEvent.KEYCODE_STAR:
			result_code = 42;
			break;
		case KeyEvent.KEYCODE_POUND:
			result_code = 35;
			break;
		
		}
		return result_code;
	}
}
