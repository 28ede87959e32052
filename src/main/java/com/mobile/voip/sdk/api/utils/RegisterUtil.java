/*
 * Static wrappers around SipJni registration on channel 0, sending the server as address:port with
 * a 120 s expiry. register restarts the SIP stack and registers the given account. reRegister
 * registers again with the stored account (account plus appkey) and 1v1 address, without
 * restarting.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.Context;

import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.model.AccountSave;
import com.suwoit.sip.android.SipJni;

public class RegisterUtil {

	private final static int EXPIRES = 120;// s
	
	
	
	/**
	 * Returns -1 when SipJni.init fails, even though registration is still attempted; otherwise it
	 * returns the SipChannelRegister code, 0 on success.
	 */
	public static int register(Context context, String account, String pass,
			String serveraddr) {
		int nEx = 8;
		int result = 0;
		SipJni.quit();
		int res = SipJni.init(nEx);
		if (res != 0) {
			result = -1;
			
		}
		int registerresult = SipJni.SipChannelRegister(0, serveraddr+":"+VoIpConfig.getPort(), 0, account, pass, "", EXPIRES);
		if(result == 0){
			if(registerresult == 0){
				result = 0;
				
			}else{
				result = registerresult;
				
			}
		}
		
		return result;
	}
	
	/**
	 * Returns exactly the SipChannelRegister code, 0 on success.
	 */
	public static int reRegister(){
		int registerresult = SipJni.SipChannelRegister(0, VoIpConfig.getAddress1v1()+":"+VoIpConfig.getPort(), 0, AccountSave.account + VoIpConfig.appkey, AccountSave.passWord, "", EXPIRES);
		if(registerresult != 0 ){
			return registerresult;
		}
		return 0;
	}
}
