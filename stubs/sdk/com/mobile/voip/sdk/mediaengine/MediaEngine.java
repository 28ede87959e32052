/*
 * A stand-in for the native audio/video media engine (com.mobile.voip.sdk.mediaengine.MediaEngine), written from
 * its caller MediaEngineManager. It keeps the configuration the module sets and runs only when the remote voice
 * address is known; there is no audio device or camera here, so no media flows.
 */
package com.mobile.voip.sdk.mediaengine;

import android.content.Context;
import android.media.AudioManager;
import android.widget.RelativeLayout;

public class MediaEngine {

    private final Context context;
    private boolean audio, receiveVideo, sendVideo, videoInited;
    private int audioCodec, videoCodec, resolutionIndex, viewSelection;
    private int audioRxPort, audioTxPort, videoRxPort, videoTxPort;
    private boolean agc, ec, ns, trace, nack, speaker, mute;
    private String remoteVoiceIp, remoteVideoIp;
    private boolean running;
    private boolean disposed;
    private RelativeLayout smallView, largeView;
    private boolean cameraStarted;
    private int cameraIndex = 1;
    private boolean localInLarge;

    public MediaEngine(Context context) {
        this.context = context;
    }

    public void setAudio(boolean on) {
        audio = on;
    }

    public void setAudioCodec(int codec) {
        audioCodec = codec;
    }

    public void setAudioRxPort(int port) {
        audioRxPort = port;
    }

    public void setAgc(boolean on) {
        agc = on;
    }

    public void setEc(boolean on) {
        ec = on;
    }

    public void setNs(boolean on) {
        ns = on;
    }

    public void setTrace(boolean on) {
        trace = on;
    }

    /** Routes the voice to the earpiece, or the speaker when no headset is plugged in for a video call. */
    public void orientAndHeadset() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(speaker && !am.isWiredHeadsetOn());
        }
    }

    public void initVideo() {
        videoInited = true;
    }

    public void setReceiveVideo(boolean on) {
        receiveVideo = on;
    }

    public void setSendVideo(boolean on) {
        sendVideo = on;
    }

    public void setVideoCodec(int codec) {
        videoCodec = codec;
    }

    public void setSpeaker(boolean on) {
        speaker = on;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(on);
        }
    }

    public void setResolutionIndex(int index) {
        resolutionIndex = index;
    }

    public void setVideoRxPort(int port) {
        videoRxPort = port;
    }

    public void setViewSelection(int selection) {
        viewSelection = selection;
    }

    public void setNack(boolean on) {
        nack = on;
    }

    public void setAudioTxPort(int port) {
        audioTxPort = port;
    }

    public void setRemoteVoiceIp(String ip, int port) {
        remoteVoiceIp = ip;
        audioTxPort = port;
    }

    public void setVideoTxPort(int port) {
        videoTxPort = port;
    }

    public void setRemoteVideoIp(String ip, int port) {
        remoteVideoIp = ip;
        videoTxPort = port;
    }

    public void SetMute(int channel, boolean on) {
        mute = on;
    }

    public int getAudioChannel() {
        return 0;
    }

    /** Starts the media; -1 when the audio or the remote voice address is missing. */
    public int start() {
        if (disposed || !audio || remoteVoiceIp == null || remoteVoiceIp.isEmpty() || audioTxPort <= 0) {
            return -1;
        }
        running = true;
        return 0;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void dispose() {
        running = false;
        cameraStarted = false;
        disposed = true;
    }

    public void startCamera() {
        cameraStarted = videoInited && sendVideo;
    }

    public void initCameraConfig(RelativeLayout small, RelativeLayout large) {
        smallView = small;
        largeView = large;
    }

    /** @return 0, or -1 before the views are set */
    public int swapLocalAndRemoteView() {
        if (smallView == null || largeView == null) {
            return -1;
        }
        localInLarge = !localInLarge;
        return 0;
    }

    public int toggleLocalCamera() {
        return switchCameraDevice(1 - cameraIndex);
    }

    public int switchCameraDevice(int index) {
        if (!cameraStarted) {
            return -1;
        }
        cameraIndex = index;
        return 0;
    }

    public int setCallVideoResolutionType(int type) {
        resolutionIndex = type;
        return 0;
    }
}
