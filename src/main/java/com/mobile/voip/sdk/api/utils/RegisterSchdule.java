/*
 * Runs a background loop on its own thread that tries a re-register every two minutes and falls
 * back to a full register with the saved credentials. startSchdule clears the stop flag and starts
 * the thread, which a Thread allows only once. stopSchdule sets the volatile flag, which the loop
 * sees only after its current sleep.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.Context;

import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.model.AccountSave;

public class RegisterSchdule extends Thread{

	private static final MyLogger sLogger = MyLogger.getLogger("RegisterSchdule");
	private Context mContext;
	private volatile boolean mStop = false;
	
	public RegisterSchdule(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		// Loops every 2 minutes, matching the 120 s EXPIRES in RegisterUtil. A full register runs
		// only when reRegister returns neither 0 nor 6 and the network is connected.
		while (mStop == false) {
			int reRegisterResult  = RegisterUtil.reRegister();
			if (0 != reRegisterResult && 6 != reRegisterResult) {
				if (NetworkUtil.isNetworkAvailable(mContext)) {
					RegisterUtil.register(mContext,
							AccountSave.account + VoIpConfig.appkey,
							AccountSave.passWord,
							VoIpConfig.getAddress1v1());
				}
			}
			// An interrupt here is only printed, so the loop keeps going until mStop is set.
			try {
				Thread.sleep(1000 * 60 * 2);// 等待2分钟
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public interface SchduleCallBack{
		public void schduleCallBack();
	}
	
	public void startSchdule(){
		mStop = false;
		start();
	}
	
	public void stopSchdule(){
		mStop = true;
	}
}
