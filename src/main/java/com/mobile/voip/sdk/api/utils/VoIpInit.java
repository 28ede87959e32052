/*
 * Tracks the native SIP call state and fans each change out to media-engine setup and registered
 * listeners. init starts a daemon thread that polls VoIpConstant.getCurrentCallState every 100 ms
 * and calls onCallStateChanged only when the value differs from the previous poll. That method
 * prepares or starts the media engine, or hangs up, sometimes directly and sometimes by posting to
 * mHandler, and then usually calls notifyObservers for the callbacks in mCallBackList.
 * stopCheckVoIpStatus ends the polling thread and the register schedule and drops all callbacks;
 * startThread starts polling again.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.VoIpManager;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIpCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIpInComingCallListener;
import com.mobile.voip.sdk.config.VoIpConfig;
import com.mobile.voip.sdk.constants.VoIpConstant;
import com.mobile.voip.sdk.model.AccountSave;
import com.suwoit.sip.android.SipJni;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通话状态管理 以及回调事件通知
 */
public class VoIpInit {
	
	private static final MyLogger sLogger=MyLogger.getLogger("VoIpInit");
	/**
	 * Stays null until setVoIpReceiveCallCallBack is called; while it is null an incoming state is
	 * not handled and reaches notifyObservers, which has no incoming case, so nothing is told.
	 */
	private VoIpInComingCallListener mInComingCallListener = null;
	// 主叫呼出等待状态
	private static  final int CALL_STATE_PROCEEDING = 1;

	private RegisterSchdule mRegisterSchduleThread = null;
	/**
	 * Copy-on-write lets the polling thread iterate in notifyObservers while other threads add or
	 * remove callbacks.
	 */
	private List<VoIpCallStateCallBack> mCallBackList = new CopyOnWriteArrayList<VoIpCallStateCallBack>();

	/**
	 * 设置呼入回调接口
	 */
	public void setVoIpReceiveCallCallBack(
			VoIpInComingCallListener mCallBack) {
		this.mInComingCallListener = mCallBack;
	}
	
	/**
	 * 通话状态监听回调接口
	 */
	public void addVoIpCallStateCallBack(VoIpCallStateCallBack mCallBack) {
		// Null is ignored but duplicates are not, so a callback added twice receives every event
		// twice, and one remove takes out only one copy.
		if(mCallBack != null){
			mCallBackList.add(mCallBack);
		}
	}
	
	/**
	 * 移除通话状态回调监听接口
	 */
	public void removeCallStateListener(VoIpCallStateCallBack mCallBack){
		if(mCallBack != null){
			mCallBackList.remove(mCallBack);
		}
	}
	
	/**
	 * 获取来电号码
	 */
	private String getIncomingNumber() {
		return SipJni.GetCallerNumber(0);
	}

	private static final int INIT_AUDIO_ONLY = 3;
	private static final int INIT_AUDIO_AND_VIDEO = 4;
	private static final int MEDIAENGINE_START_WITH_VIDEO = 1;
	private static final int CAMERA_START_PREVIEW = 2;
	private static final int ACTION_HANGUP = 5;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * work posted from the polling thread runs there in the order it was sent.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEDIAENGINE_START_WITH_VIDEO:
				MediaEngineManager.getInstance().startMediaEngine(false);
				break;
			case INIT_AUDIO_ONLY:
				MediaEngineManager.getInstance().initMediaEngine(true);
				break;
			case INIT_AUDIO_AND_VIDEO:
				MediaEngineManager.getInstance().initMediaEngine(false);
				break;
			case CAMERA_START_PREVIEW:
				MediaEngineManager.getInstance().startCamera();
				break;
			case ACTION_HANGUP:
				VoIpManager.getInstance().hangUpCall();
				break;
			default:
				break;
			}
		}
	};

	private void handleInComingCall() {
		String _incomingNumber = getIncomingNumber();

		// Removes every occurrence of the appkey once the number ends with it; a number equal to
		// "1001" followed by the appkey becomes "1001".
		if (!TextUtils.isEmpty(_incomingNumber)
				&& _incomingNumber.endsWith(VoIpConfig.appkey)) {
			_incomingNumber = _incomingNumber.replace(VoIpConfig.appkey, "");
		}
		 SipJni.SetLogLevel(31);
		 VoIP.CallType mCallType = getIncomingCallType(_incomingNumber);
		 MediaEngineManager.getInstance().setCurrentCallType(mCallType,false);
		 // 如果不是视频电话 可以直接初始化
		 if (VoIP.CallType.TYPE_VIDEO_1V1 != mCallType) {
			 // Audio calls get the engine initialised as soon as they ring in; video init waits
			 // until handleCallAnswered.
			 mHandler.sendEmptyMessage(INIT_AUDIO_ONLY);
		 }
		 sLogger.e(AccountSave.account+"收到来电:"+_incomingNumber+",类型"+mCallType);
		 // Safe to dereference only because onCallStateChanged calls this method only when the
		 // listener is set.
		 mInComingCallListener.onInComingCall(_incomingNumber, mCallType);
	}

	/**
	 * 当拨出电话时候调用
	 */
	private void handleCallProceeding() {
		VoIP.CallType _callType = MediaEngineManager.getInstance().getCurrentCallType();
		// Only video calls queue init here; audio calls are initialised at alerting or answer.
		if (_callType == VoIP.CallType.TYPE_VIDEO_1V1) {
			mHandler.sendEmptyMessage(INIT_AUDIO_AND_VIDEO);
		} 
	}

	/**
	 * 对方振铃时调用
	 */
	private void handleCallAlerting() {
		 SipJni.SetLogLevel(31);
		 if(MediaEngineManager.getInstance().isVideoOutGoing()){
			 mHandler.sendEmptyMessage(CAMERA_START_PREVIEW);
       }
		 else{
			 mHandler.sendEmptyMessage(INIT_AUDIO_ONLY);
       }
	}

	/**
	 * 接听时候调用
	 */
	private void handleCallAnswered() { 
		VoIP.CallType _callType = MediaEngineManager.getInstance().getCurrentCallType();
		if (_callType == VoIP.CallType.TYPE_AUDIO_1V1 || _callType == VoIP.CallType.TYPE_AUDIO_CONFERENCE) {
			// The audio path initialises and starts the engine directly on the polling thread
			// rather than through mHandler.
			MediaEngineManager.getInstance().initMediaEngine(true);
			MediaEngineManager.getInstance().startMediaEngine(true);
		} else {
			// When the call is not an outgoing video call the engine is not yet initialised, so
			// init is queued first; the handler queue keeps it ahead of the start message.
			if(!MediaEngineManager.getInstance().isVideoOutGoing()){
				mHandler.sendEmptyMessage(INIT_AUDIO_AND_VIDEO);
		    }
			mHandler.sendEmptyMessage(MEDIAENGINE_START_WITH_VIDEO);
		}
		// 如果在接通电话的时候需要处于静音状态，那么在此句进行初始化
		if (MediaEngineManager.getInstance().getSetMuteStatusBeforeAnswered()) {
			VoIpManager.getInstance().setMute(true);
		}
	}
	
	/**
	 * 获取通道电话状态
	 */
	private int getCallerPhoneStatus(){
		return SipJni.CallReasonGet(0);
	}
	
	/**
	 * 根据不同的通道状态分别处理
	 * @param currentState
	 * @param lastCallState
	 */
	private void onCallStateChanged(int currentState, int lastCallState) {
		// Stays 0 except on a make-failed state, and notifyObservers skips onMakeCallFailed when
		// it is 0.
		int callerStatu=0;
		switch (currentState) {
			case VoIpConstant.CALL_STATE_RELEASED:
				break;
			case CALL_STATE_PROCEEDING:
				sLogger.w("CALL_STATE_PROCEEDING,当前手机拨打电话中"); 
				handleCallProceeding();
				break;
			case VoIpConstant.CALL_STATE_ALERTING:				
				sLogger.w("CALL_STATE_ALERTING,当前手机振铃中");
				handleCallAlerting();
				break;
			case VoIpConstant.CALL_STATE_INCOMING:
				if (mInComingCallListener != null) {
					handleInComingCall();
					// Returning early means observers get no callback for an incoming call.
					return;
				}
				break;
			case VoIpConstant.CALL_STATE_ANSWERED:
				sLogger.w("CALL_STATE_ANSWERED,当前手机通话中");
				handleCallAnswered();
				break;
			case VoIpConstant.CALL_STATE_MAKE_FAILED:		
				 // A failure that directly follows an incoming state is hung up on the polling
				 // thread, and observers are not notified.
				 if (lastCallState == VoIpConstant.CALL_STATE_INCOMING) {
					sLogger.d("来电中，but then currentState become pending，后台挂断");
					VoIpManager.getInstance().hangUpCall();
					return;
				 }
				 callerStatu=getCallerPhoneStatus();				 
				 sLogger.d("去电中，then currentState is pending ,挂断");
				 // Outgoing failure: the hangup is queued to the handler and observers still
				 // receive the reason code read above.
				 mHandler.sendEmptyMessage(ACTION_HANGUP);
				break;
			default:
				break;
		}
		notifyObservers(currentState,callerStatu);
	}
	
	public void init(){
		sLogger.w("启动线程检测状态");
		mDaemonThread = new Thread(new Runnable() {

			public void run() {
				int lastCallState = VoIpConstant.CALL_STATE_RELEASED;
				// The identity check makes a thread exit once mDaemonThread points elsewhere, even
				// if mStop was reset to false in between.
				while (!mStop && Thread.currentThread() == mDaemonThread) {
					int currentState = VoIpConstant.getCurrentCallState();
					if (currentState != lastCallState) {
						sLogger.w("current:" + currentState + ",last: " + lastCallState);
						onCallStateChanged(currentState, lastCallState);
					}
					// The first poll is compared with RELEASED, so a released start state fires
					// nothing, while any other start state is dispatched at once.
					lastCallState = currentState;
					try {
						// A state that starts and ends between two polls is never seen.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						
					}
				}
			}
		});
		mDaemonThread.setDaemon(true);
		mDaemonThread.start();
	}
	
	private  volatile boolean mStop = false;
	private  volatile Thread mDaemonThread = null;	

	/**
	 * 关闭后台运行的线程
	 */
	public  void stopCheckVoIpStatus() {
		mStop = true;
		// Nulling the field stops the old loop through its identity check, even if startThread
		// runs right after and clears mStop.
		mDaemonThread = null;
		if (mRegisterSchduleThread != null) {
			mRegisterSchduleThread.stopSchdule();
		}
		mRegisterSchduleThread = null;
		mCallBackList.clear();
	}
	
	/**
	 * 执行启动线程
	 */
	public  void startThread(){
		// mStop must be cleared before init, or the new thread would leave its loop on the first
		// check.
		mStop=false;
		init();
	}

	/**
	 * 通道状态变化时通知回调接口
	 * @param status
	 */
	private  void notifyObservers(int status,int callerStatus) {
		sLogger.e("notifyObservers, status:" + status);
		for (VoIpCallStateCallBack callBack : mCallBackList) {
			if (callBack != null) {
				switch (status) {
				case VoIpConstant.CALL_STATE_RELEASED:
					sLogger.d("通道空闲" + status);
					callBack.onCallReleased();
					break;
				case CALL_STATE_PROCEEDING:
					sLogger.d("主叫呼出等待" + status);
					callBack.onCallProceeding();
					break;
				case VoIpConstant.CALL_STATE_MAKE_FAILED:	
					sLogger.e("=======pending and callerStatu is:"+callerStatus);
					sLogger.d("通话失败" + status);
					if(callerStatus!=0){
						callBack.onMakeCallFailed(callerStatus);
					}
					break;
				case VoIpConstant.CALL_STATE_ALERTING:
					sLogger.d("通话铃声" + status);
					callBack.onCallAlerting();
					break;
				case VoIpConstant.CALL_STATE_ANSWERED:
					sLogger.d("接通电话" + status);
					callBack.onCallAnswered();							
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 启动注册保活任务
	 */
	public void startRegisterSchdule(Context context) {
		// Stopping any running schedule first keeps at most one schedule per instance.
		if (mRegisterSchduleThread != null) {
			mRegisterSchduleThread.stopSchdule();
			mRegisterSchduleThread = null;
		}
		mRegisterSchduleThread = new RegisterSchdule(context);
		mRegisterSchduleThread.startSchdule();
	}
	
	 private VoIP.CallType getIncomingCallType(String incomingNumber){
		VoIP.CallType _callType=VoIP.CallType.TYPE_AUDIO_1V1;
		 // The native video flag is matched against each type's nativeInt; any value other than
		 // the video or conference one counts as a 1v1 audio call.
		 int mVideoType=SipJni.NotifyVideo();
		 if(mVideoType==VoIP.CallType.TYPE_VIDEO_1V1.nativeInt){			 
            _callType=VoIP.CallType.TYPE_VIDEO_1V1;
		 }
		 else if(mVideoType==VoIP.CallType.TYPE_AUDIO_CONFERENCE.nativeInt){
			 _callType=VoIP.CallType.TYPE_AUDIO_CONFERENCE;
		 }
		 return _callType;
	 }

}
