/*
 * Logs a user in on a background thread and reports the result on the UI thread. doInBackground
 * checks the credentials and network and registers account plus appkey through RegisterUtil. When
 * register returns 0, it polls the native channel state and maps the state or the register code to
 * a VoIpConstant result. onPostExecute runs the optional schedule callback and then
 * onLoginSuccess, or calls onLoginFailed with the code.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.mobile.voip.sdk.api.utils.RegisterSchdule;
import com.mobile.voip.sdk.api.utils.RegisterUtil;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.callback.VoIpLoginCallBack;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIpConstant;
import com.mobile.voip.sdk.model.AccountSave;
import com.suwoit.sip.android.SipJni;

import java.util.Map;

public class VoIpLoginTask extends AsyncTask<String, Integer[], Integer> {

	private final static MyLogger sLogger = MyLogger.getLogger("VoIpLoginTask");
	private Context mContext;
	private String mAccount;
	private String mPassword;
	private VoIpLoginCallBack mVoIpCallBack;
	private RegisterSchdule.SchduleCallBack mSchduleCallBack = null;

	public VoIpLoginTask(Context mContext, Map<String, String> params, VoIpLoginCallBack callback,
			RegisterSchdule.SchduleCallBack schduleCallBack) {
		super();
		this.mContext = mContext;
		// The params map must have "account" and "password" keys; a non-empty account is
		// lowercased before use.
		this.mAccount = params.get("account");
		this.mPassword = params.get("password");
		if (!TextUtils.isEmpty(this.mAccount)) {
			this.mAccount = mAccount.toLowerCase();
		}
		this.mVoIpCallBack = null;
		this.mSchduleCallBack = null;
		this.mVoIpCallBack = callback;
		this.mSchduleCallBack = schduleCallBack;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(String... urls) {
		// Stored before validation, so even a rejected attempt replaces the saved credentials.
		AccountSave.account = mAccount;
		AccountSave.passWord = mPassword;
		int lastResult = 0;
		if (!StringUtils.checkUserName(mAccount) || !StringUtils.checkPassWord(mPassword)) {
			return VoIpConstant.VOIP_LOGIN_INVALID_USER;
		}
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			return VoIpConstant.VOIP_NET_ERROR;
		}
		sLogger.w("start to register by:" + VoIpConfig.getAddress1v1() + ":" + VoIpConfig.getPort());
		sLogger.w("the init state:" + SipJni.getchstate(0));
		int registerResult = RegisterUtil.register(mContext, mAccount + VoIpConfig.appkey, mPassword,
				VoIpConfig.getAddress1v1());
		sLogger.w("after register,become state:" + SipJni.getchstate(0));
		if (registerResult == 0) {
			// 每200ms查询一次注册状态，最多约5s
			int timeout = 5200;
			// Polls every 200 ms and keeps looping only while the state is 10; released means
			// success, REG_FAILED means failure, and any other state breaks out to the mapping
			// below.
			while (true) {
				try {
					sLogger.d("try sleep 200ms");
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeout -= 200;
				lastResult = SipJni.getchstate(0);
				if (lastResult == VoIpConstant.CALL_STATE_RELEASED) {
					return VoIpConstant.VOIP_LOGIN_SUCCESS;
				} else if (lastResult == VoIpConstant.VOIP_STATE_REG_FAILED) {
					return VoIpConstant.VOIP_REG_FAIL;
				}
				// Starting from 5200, the 26th poll brings timeout to 0; if the state is still 10
				// then, the login times out.
				if (timeout <= 0) {
					sLogger.w("after 3s, result:" + lastResult);
					if (lastResult == 10) {
						return VoIpConstant.VOIP_LOGIN_TIMEOUT;
					}
					break;
				}
				if (lastResult != 10) {
					break;
				}
			}
			sLogger.w("final result:" + lastResult);
			// Maps the last native state to a login result; any state not listed counts as
			// success.
			switch (lastResult) {
			case 22:
				lastResult = VoIpConstant.VOIP_NET_ERROR;
				break;
			case VoIpConstant.VOIP_STATE_REG_FAILED:
			case -2:
				lastResult = VoIpConstant.VOIP_REG_FAIL;
				break;
			case -1:
				lastResult = VoIpConstant.VOIP_INIT_FAIL;
				break;
			case 10:
				lastResult = VoIpConstant.VOIP_SERVER_ERROR;
				break;
			default:
				lastResult = VoIpConstant.VOIP_LOGIN_SUCCESS;
				break;
			}
		} else if (registerResult == 6) {
			lastResult = VoIpConstant.VOIP_LOGIN_SUCCESS;
		} else if (registerResult == -2) {
			lastResult = VoIpConstant.VOIP_LOGIN_INVALID_USER;
		} else {
			lastResult = VoIpConstant.VOIP_INIT_FAIL;
		}
		return lastResult;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		if (mVoIpCallBack != null) {
			if (result == VoIpConstant.VOIP_LOGIN_SUCCESS) {
				// The schedule callback runs before onLoginSuccess, and neither runs when
				// mVoIpCallBack is null.
				if (mSchduleCallBack != null) {
					mSchduleCallBack.schduleCallBack();
				}
				sLogger.e("onLoginSuccess");
				mVoIpCallBack.onLoginSuccess();
			} else {
				sLogger.e("onLoginFailed");
				mVoIpCallBack.onLoginFailed(result);
			}
		}
	}
}
