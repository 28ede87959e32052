package com.evrerel.qidian.common.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.app.event.message.RecordEvent;

import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Plays one voice file at a time; a new playVoice stops the one before. Voice messages follow the
 * "play in earpiece" setting (RCSApp.VOICE_PLAY_IN_CELL); speaker=true always uses the loudspeaker. While a file
 * plays it posts RecordEvent(TYPE_PLAY, seconds played) once a second for the recording screens' preview.
 */
public class VoicePlayer {

    public interface MediaPlayerCallback {
        void onStart();

        void onStop(boolean isComplete);
    }

    private static VoicePlayer instance;

    private MediaPlayer mPlayer;
    private MediaPlayerCallback mCallback;
    private Timer mTicker;
    private int mPrevMode;
    private boolean mPrevSpeakerOn;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public void playVoice(String path, boolean speaker, MediaPlayerCallback callback) {
        stopPlayVoice(false);
        AudioManager audioManager = (AudioManager) RCSApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        mPrevMode = audioManager.getMode();
        mPrevSpeakerOn = audioManager.isSpeakerphoneOn();
        boolean inCell = !speaker && RCSApp.VOICE_PLAY_IN_CELL;
        audioManager.setSpeakerphoneOn(!inCell);
        audioManager.setMode(inCell ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        mCallback = callback;
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(inCell ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice(true);
                }
            });
            mPlayer.prepare();
            mPlayer.start();
            final MediaPlayer player = mPlayer;
            mTicker = new Timer("VoicePlayer");
            mTicker.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        EventBus.getDefault().post(new RecordEvent(RecordEvent.TYPE_PLAY, player.getCurrentPosition() / 1000));
                    } catch (IllegalStateException e) {
                        // released in the meantime
                    }
                }
            }, 1000, 1000);
            if (callback != null) {
                callback.onStart();
            }
        } catch (Exception e) {
            MyLogger.getLogger("VoicePlayer").e("playVoice " + path, e);
            stopPlayVoice(false);
        }
    }

    /**
     * Ends the playback (playing or paused) and tells its callback, with isComplete.
     */
    public void stopPlayVoice(boolean isComplete) {
        if (mPlayer == null) {
            return;
        }
        MediaPlayer player = mPlayer;
        MediaPlayerCallback callback = mCallback;
        if (mTicker != null) {
            mTicker.cancel();
            mTicker = null;
        }
        mPlayer = null;
        mCallback = null;
        try {
            player.stop();
        } catch (IllegalStateException e) {
            // not started
        }
        player.release();
        AudioManager audioManager = (AudioManager) RCSApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(mPrevMode);
        audioManager.setSpeakerphoneOn(mPrevSpeakerOn);
        if (callback != null) {
            callback.onStop(isComplete);
        }
    }

    /**
     * Pauses a playing file, or goes on with a paused one.
     */
    public void pausePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    /**
     * True while a file is loaded, playing or paused.
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }

    /**
     * True while sound is actually coming out.
     */
    public boolean isMediaPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }
}
