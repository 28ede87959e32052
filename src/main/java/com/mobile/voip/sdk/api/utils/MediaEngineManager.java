/*
 * Owns one process-wide MediaEngine and a background HandlerThread that registers and unregisters
 * the native media-engine context registry. getInstance builds the singleton, whose constructor
 * starts the thread and posts a register message carrying the application context. A call is
 * driven by initMediaEngine (or getEngine) first and then startMediaEngine, which reads remote
 * ports and IPs from SipJni for the engine's audio channel before starting. disposeMediaEngine
 * stops and releases the engine. destroy does that and then posts an unregister that clears the
 * singleton and ends the thread, so the next getInstance builds a fresh manager. Mute and
 * call-type state live on the manager for callers to read back.
 */
package com.mobile.voip.sdk.api.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.evrerel.qidian.common.utils.MyLogger;
import com.mobile.voip.sdk.api.VoIpManager;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.mediaengine.MediaEngine;
import com.mobile.voip.sdk.mediaengine.NativeMediaengineContextRegistry;
import com.suwoit.sip.android.SipJni;

/**
 * (mediaEngine管理类 ) 负责 native 媒体引擎上下文的注册与注销，以及媒体引擎的初始化、启动和停止。
 */
public class MediaEngineManager {

	private static final MyLogger logger = MyLogger.getLogger("MediaEngineManager");
	/**
	 * Only CODE_REGISTER and CODE_UNREGISTER are dispatched by WorkHandler.handleMessage.
	 */
	private static final int CODE_REGISTER = 100;
	private static final int CODE_UNREGISTER = 101;
	private static final int CODE_START_AUDIO_MEDIAENGINE = 102;
	private static final int CODE_START_AUDIO_AND_VIDEO_MEDIAENGINE = 103;
	/**
	 * Read and written only on the work thread; null means no native registration is held.
	 */
	private NativeMediaengineContextRegistry mContextRegistry = null;
	private WorkHandler mWorkHandler;
	
	/**
	 * Volatile so double-checked locking in getInstance sees a fully built instance; WorkHandler
	 * sets it back to null on unregister.
	 */
	private static volatile MediaEngineManager mInstance = null;
	/**
	 * Static so getEngine works without a manager; created lazily and set back to null by
	 * disposeMediaEngine, after which the next getEngine builds a new engine.
	 */
	private static MediaEngine mMediaEngine = null;
	private VoIP.CallType mCallType = VoIP.CallType.TYPE_AUDIO_1V1;
	private boolean isVideoOutGoing = false;
	/**
	 * Holds the last setMute value even when no engine exists; cleared by disposeMediaEngine.
	 */
	private boolean isSetMute = false;
	
	/**
	 * If the constructor throws because the application context is null, mInstance stays null and
	 * a later call tries again.
	 */
	public static MediaEngineManager getInstance() {
		
		if (mInstance == null) {
			synchronized (MediaEngineManager.class) {
				if (mInstance == null) {
					logger.w("为null，new MediaEngineManager()");
					mInstance = new MediaEngineManager();
					
				}
			}
		}
		
		return mInstance;
	}
	
	public void initCameraConfig(RelativeLayout mFloatLayout,RelativeLayout mFullScreenLayout){
		logger.i("strat initCameraConfig");
		getEngine().initCameraConfig(mFloatLayout,mFullScreenLayout);
	}

	/**
	 * Lazily creates the engine under the class lock from VoIpManager's application context,
	 * throwing NullPointerException when that context is null.
	 */
	public static MediaEngine getEngine() {
		if(mMediaEngine == null){
			synchronized(MediaEngineManager.class){
				if(mMediaEngine == null){
					
					Context mContext = VoIpManager.getInstance().getApplicationContext();
					if (mContext == null) {
						throw new NullPointerException(" context is null!");
					} else {

						mMediaEngine = new MediaEngine(mContext);
					}
				}
			}
		}
		return mMediaEngine;
	}
	
	/**
	 * Does not create the engine, so getEngine or initMediaEngine must have run first.
	 */
	public void startCamera(){
		mMediaEngine.startCamera();
	}

	/**
	 * The thread must be started before its looper can back the handler; when registration throws
	 * on a null context, the thread is quit before rethrowing so no idle thread is left behind.
	 */
	private MediaEngineManager() {
		HandlerThread handlerThread = new HandlerThread("MediaEngineManager",
				10);
		handlerThread.start();
		mWorkHandler = new WorkHandler(handlerThread.getLooper());
		try {
			registerNativeMediaengine(VoIpManager.getInstance()
					.getApplicationContext());
		} catch (NullPointerException e) {
			handlerThread.quit();
			throw e;
		}
	}



	/**
	 * Runs on the manager's own thread, so register and unregister are handled one at a time in
	 * posting order.
	 */
	private class WorkHandler extends Handler {

		public WorkHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			logger.d("handleMessage " + msg.what);
			switch (msg.what) {
			case CODE_REGISTER:
				// A second register message is ignored while a registry already exists.
				if (mContextRegistry == null) {
					logger.e("start to registerMediaengine");
					mContextRegistry = new NativeMediaengineContextRegistry();
					mContextRegistry.register((Context) msg.obj);
					logger.e("end registerMediaengine");
				}
				break;
			case CODE_UNREGISTER:
				if (mContextRegistry != null) {
					logger.e("unRegister");
					mContextRegistry.unRegister();
					mContextRegistry = null;
				}
				// Clearing the singleton and quitting the looper ends this thread; messages posted
				// after this are not delivered.
				mInstance = null;
				getLooper().quit();
				break;
			}
		}
	}

	/**
	 * Checked here because the handler casts msg.obj to Context and registers it without a null
	 * check.
	 */
	private void registerNativeMediaengine(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		Message msg = mWorkHandler.obtainMessage();
		msg.what = CODE_REGISTER;
		msg.obj = context;
		msg.sendToTarget();
	}

	private void unRegisterNativeMediaengine() {
		Message msg = mWorkHandler.obtainMessage();
		msg.what = CODE_UNREGISTER;
		msg.sendToTarget();
	}

	/**
	 * Creates the engine if needed, then applies the fixed audio settings used for every call.
	 */
	private void initAudio(){
		logger.i("start initMediaEngine");
		if (mMediaEngine == null) {
			mMediaEngine = getEngine();
		}

		mMediaEngine.setAudio(true);
		mMediaEngine.setAudioCodec(11);
		mMediaEngine.setAudioRxPort(11113);
		mMediaEngine.setAgc(true);
		mMediaEngine.setEc(true);
		mMediaEngine.setNs(true);
		mMediaEngine.setTrace(true);
		mMediaEngine.orientAndHeadset();
	}
	
	/**
	 * Audio is always configured; video setup runs only when isOnlyAudio is false. This must
	 * precede startMediaEngine, which throws if no engine exists.
	 */
	public void initMediaEngine(boolean isOnlyAudio){
		initAudio();
		if ( isOnlyAudio == false ){
			mMediaEngine.initVideo();
			mMediaEngine.setReceiveVideo(true);
			mMediaEngine.setSendVideo(true);
			mMediaEngine.setVideoCodec(0);
			mMediaEngine.setSpeaker(true);
			mMediaEngine.setResolutionIndex(2);
			mMediaEngine.setVideoRxPort(9078);
			mMediaEngine.setViewSelection(1);
			mMediaEngine.setNack(true);
			mMediaEngine.setTrace(true);
		}
	}
	
	/**
	 * Disposal happens synchronously; the unregister only runs later on the work thread.
	 */
	public void destroy(){
		logger.i("start destroy");
		disposeMediaEngine();
        unRegisterNativeMediaengine();
        logger.i("end destroy");
	}

	/**
	 * Flags are reset and a running engine stopped before dispose.
	 */
	public void disposeMediaEngine() {
		logger.w("start destroyMediaEngine");
		isVideoOutGoing = false;
		isSetMute = false;
		stopEngine();
		if (mMediaEngine != null) {
			mMediaEngine.dispose();
			mMediaEngine = null;
		}
		logger.w("end destroyMediaEngine");
	}

	/**
	 * Stops any running engine first so the new remote endpoints apply to a fresh start.
	 */
	public void startMediaEngine(boolean isOnlyAudio) {
		if (mMediaEngine == null) {
			throw new NullPointerException("MediaEngine is null");
		}
		stopEngine();
		
		String tempVoicePort = SipJni.GetRemoteVoicePort(mMediaEngine.getAudioChannel());
		// An empty port string disposes the engine and it is not started; a non-numeric string
		// makes parseInt throw NumberFormatException.
		if (TextUtils.isEmpty(tempVoicePort)) {
			logger.d("startEngine voicePort is invalid!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			disposeMediaEngine();
		} else {
			int remoteVoicePort = Integer.parseInt(tempVoicePort);
			mMediaEngine.setAudioTxPort(remoteVoicePort);

			String remoteVoiceIP = SipJni.GetRemoteVoiceIP(mMediaEngine.getAudioChannel());
			mMediaEngine
					.setRemoteVoiceIp(remoteVoiceIP, remoteVoicePort);
			logger.e("remoteVoicePort:" + remoteVoicePort + "   remoteVoiceIP:" + remoteVoiceIP);

			if ( isOnlyAudio == false ){
				// The video port is also looked up by the audio channel; if it is empty the whole
				// engine, audio included, is disposed.
				String tempVideoPort = SipJni.GetRemoteVideoPort(mMediaEngine.getAudioChannel());
				if (TextUtils.isEmpty(tempVideoPort)) {
					logger.d("startEngine videoPort is invalid!");
					disposeMediaEngine();
					return;
				}
				int remoteVideoPort = Integer.parseInt(tempVideoPort);
				mMediaEngine.setVideoTxPort(remoteVideoPort);

				String remoteVideoIP = SipJni.GetRemoteVideoIP(mMediaEngine.getAudioChannel());
				logger.e("remoteVideoPort:" + remoteVideoPort + "remoteVideoIP:" + remoteVideoIP);
				mMediaEngine
						.setRemoteVideoIp(remoteVideoIP, remoteVideoPort);
			}
			
			// Reached only when every required remote port was found.
			mMediaEngine.start();
			logger.w("mMediaEngine started");

		}
	}
	
	public void setMute(boolean isMute) {
		logger.i("start setMute");
		// Stored first so the choice survives when no engine exists yet and can be read through
		// getSetMuteStatusBeforeAnswered.
		isSetMute = isMute;
		if (mMediaEngine != null) {
			mMediaEngine.SetMute(mMediaEngine.getAudioChannel(), isMute);
		}
		logger.i("end setMute");
	}
	
	private void stopEngine() {
		logger.i("strat stopEngine");
		// A null or idle engine is left as it is.
		if (mMediaEngine != null && mMediaEngine.isRunning()) {
			logger.i("startVideoEngine, 如果正在运行,先停止!");
			mMediaEngine.stop();
		}
		logger.i("end stopEngine");
	}
	
	public VoIP.CallType getCurrentCallType(){
		return mCallType;
	}
	
	/**
	 * The call type keeps its last value across dispose, while isVideoOutGoing is reset to false
	 * there.
	 */
	public void setCurrentCallType(VoIP.CallType mCallType,boolean isVideoOutGoing){
		this.mCallType = mCallType;
		this.setVideoOutGoing(isVideoOutGoing);
	}

	public boolean isVideoOutGoing() {
		return isVideoOutGoing;
	}

	private void setVideoOutGoing(boolean isVideoOutGoing) {
		this.isVideoOutGoing = isVideoOutGoing;
	}
	
	public boolean getSetMuteStatusBeforeAnswered(){
		return isSetMute;
	}
}
