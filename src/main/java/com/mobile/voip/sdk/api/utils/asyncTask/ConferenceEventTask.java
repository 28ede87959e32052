/*
 * Parses the JSON reply of a conference member-status POST into Member objects and passes them,
 * with the margin value, to the callback. Extra form fields go into the inherited mNameValueArray
 * through addNameValuePairs before execution. onPostExecute always calls onResult and then closes
 * the connection. An empty or unparsable body gives an empty list and margin 0.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIpConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConferenceEventTask extends HttpPostTask {

	private VoIpConferenceMemberStatusCallBack2 callBack = null;
	private final static MyLogger logger = MyLogger.getLogger("ConferenceEventTask");

	public ConferenceEventTask(VoIpConferenceMemberStatusCallBack2 callBack) {
		this.callBack = callBack;
	}

	/**
	 * A null or empty list is ignored.
	 */
	public void addNameValuePairs(ArrayList<BasicNameValuePair> paramPairsArray) {
		if (paramPairsArray != null && paramPairsArray.size() > 0) {
			mNameValueArray.addAll(paramPairsArray);
		}
	}

	protected void onPostExecute(String result) {
		List<Member> _members = new ArrayList<Member>();
		int margin = 0;
		logger.e("返回数据：" + result);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject _jsonObject = new JSONObject(result);
				// Expects
				// {"events":[{"type":..,"content":{"phone","status","memberId","creator"}}],"margin":..}.
				// A missing events or margin key throws, so no member is returned.
				JSONArray _events_jsonArray = _jsonObject.getJSONArray("events");
				String _margin = _jsonObject.getString("margin");
				for (int i = 0; i < _events_jsonArray.length(); i++) {
					JSONObject eventJsonObject = (JSONObject) _events_jsonArray.opt(i);
					if (eventJsonObject != null) {
						// getJSONObject and getString throw on a missing key. That ends parsing,
						// but members collected so far are still delivered.
						JSONObject content_Object = eventJsonObject.getJSONObject("content");
						if (content_Object != null) {
							String _userName = content_Object.getString("phone");
							if (TextUtils.isEmpty(_userName)) {
								continue;
							}								
							 if(_userName.endsWith(VoIpConfig.appkey)){
								 _userName = _userName.replace(VoIpConfig.appkey, "");
							 }
							String _status = content_Object.getString("status");
							if (TextUtils.isEmpty(_status)) {
								// A missing status becomes "3", which never counts as joined.
								_status = "3";
							}
							String _memberId = content_Object.getString("memberId");
							String _type = eventJsonObject.getString("type");
							if (TextUtils.isEmpty(_type)) {
								continue;
							}
							Member _member = new Member();
							_member.setUserName(_userName);
							_member.setMemberId(_memberId);
							// Joined only when type is "1" and status is "2" after trimming; a
							// type "1" with status "3" is not joined.
							if (_type.trim().equals("1") && _status.trim().equals("2")) {
								_member.setJoined(true);
							} else {
								_member.setJoined(false);
							}
							String _creator = content_Object.getString("creator");
							if (!TextUtils.isEmpty(_creator) && _creator.trim().equals("1")) {
								_member.setCreator(true);
							}
							_members.add(_member);
						}
					}
				}
				if (!TextUtils.isEmpty(_margin)) {
					// A non-numeric margin throws and is caught, so margin stays 0 while the
					// parsed members are kept.
					margin = Integer.valueOf(_margin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		callBack.onResult(_members, margin);
		closeHttpConnection();
	}
}
