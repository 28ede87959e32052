/*
 * Handles the server-config response on the UI thread and reports the outcome to a VoIP.CallBack.
 * A null result reports a server error. An "activate" value of "0" reports an invalid appkey.
 * Otherwise the voip service address is split into host and port, the host and conference values
 * and the appkey are saved to preferences, the port goes to VoIpConfig, and onSuccess is called.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.constants.VoIpConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoipConfigTask extends HttpGetTask {

	public final static MyLogger sLogger = MyLogger.getLogger("GetServerConfigTask");
	private VoIP.CallBack mCallBack;
	private static final String ACTIVATE_NODE = "activate";

	public GetVoipConfigTask(VoIP.CallBack callBack) {
		mCallBack = callBack;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			mCallBack.onFailed(VoIpConstant.VOIP_SERVER_ERROR, "无返回值");
		} else {
			sLogger.w("获取服务器配置,返回值：" + result);
			// An empty but non-null result skips parsing and falls through to the network error
			// below.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					String _activate_node = obj.getString(ACTIVATE_NODE);
					if ("0".equals(_activate_node)) {
						mCallBack.onFailed(VoIpConstant.VOIP_LOGIN_INVALID_APPKY, "登录失败，APPKEY无效");
						return;
					} else {
						String im = obj.getString("cmcc-im-service-voip");
						// The value must have the form host:port; "h:5060" stores host "h" and
						// port 5060.
						String im_host = im.split(":")[0];
						VoIPSharedPreferences.putString("cmcc-im-service-voip", im_host);
						VoIPSharedPreferences.putString("cmcc-im-service-conference",
								obj.getString("cmcc-im-service-conference"));
						VoIPSharedPreferences.putString("cmcc-voip-appkey", VoIpConfig.appkey);
						int port = Integer.valueOf(im.split(":")[1]);
						VoIpConfig.setPort(port);
						mCallBack.onSuccess();
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					mCallBack.onFailed(VoIpConstant.VOIP_SERVER_ERROR, "解析出错");
					return;
				}
			}
			mCallBack.onFailed(VoIpConstant.VOIP_NET_ERROR, "获取服务器配置失败，请检查网络环境");
		}
	}
}
