/*
 * Ends any live call when a connectivity broadcast shows the device has lost its active network.
 * The constructor registers the receiver with the given context right away, so each instance needs
 * one matching destory call to unregister it. Each loss broadcast sets mNetworkLost and then hangs
 * up through the VoIpManager singleton unless the call state is released.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.VoIpManager;
import com.mobile.voip.sdk.constants.VoIpConstant;

public class NetworkMonitor extends BroadcastReceiver {

	private static final MyLogger sLogger = MyLogger.getLogger("NetworkMonitor");
	private boolean mNetworkLost = false;
	private Context mAppContext = null;

	public NetworkMonitor(final Context applicaContext) {

		mAppContext = applicaContext;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		sLogger.e("注册NetworkMonitor");
		
		mAppContext.registerReceiver(this, intentFilter);
	}
	
	public void destory(){
		
		if(mAppContext != null){
			// Android throws IllegalArgumentException if the receiver is unregistered twice.
			mAppContext.unregisterReceiver(this);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A null active network means nothing is connected, so it takes the same loss path as
			// an unavailable one.
			if (info != null && info.isAvailable()) {
				// mNetworkLost records an earlier loss, so recovery is logged once per outage.
				if (mNetworkLost == true) {
					sLogger.e("网络恢复");
					mNetworkLost = false;
				}
			} else {
				sLogger.w("网络处于断开情况");
				mNetworkLost = true;
				autoHangupByNetwork();
			}
		}

	}
	
	private void autoHangupByNetwork(){
		int currentState = VoIpConstant.getCurrentCallState();
		sLogger.w("autoHangupByNetwork, currentState:" + currentState);
		
		// Any state other than released causes a hangup; with no call open, a loss is only logged.
		if ( currentState != VoIpConstant.CALL_STATE_RELEASED ){

			VoIpManager.getInstance().hangUpCall();
		}
	}
}
