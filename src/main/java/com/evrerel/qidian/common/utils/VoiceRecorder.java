package com.evrerel.qidian.common.utils;

import android.media.MediaRecorder;

import com.evrerel.qidian.app.event.message.RecordEvent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import de.greenrobot.event.EventBus;

/**
 * Records voice notes (AMR) into the account's voice folder, one recording at a time. While it records it posts
 * RecordEvent(TYPE_RECORD, seconds) once a second; the recording screens show the time and stop at 60.
 */
public class VoiceRecorder {

    /** Names recorded and captured files after their start time. */
    public static final DateFormat mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");

    private static VoiceRecorder instance;

    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private Timer mTicker;

    public static synchronized VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public synchronized void startRecording() {
        release();
        mFilePath = FileUtil.getVoiceOutPutPath();
        new File(mFilePath).getParentFile().mkdirs();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            mTicker = new Timer("VoiceRecorder");
            mTicker.schedule(new TimerTask() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new RecordEvent(RecordEvent.TYPE_RECORD, getVoiceDuration()));
                }
            }, 1000, 1000);
        } catch (Exception e) {
            MyLogger.getLogger("VoiceRecorder").e("startRecording", e);
            release();
            mFilePath = null;
        }
    }

    /**
     * Ends the recording and returns its file, or null when nothing was being recorded or the stop
     * failed.
     */
    public synchronized String stopRecoding() {
        if (mRecorder == null) {
            return null;
        }
        release();
        return mFilePath;
    }

    /**
     * Ends the recording and deletes its file.
     */
    public synchronized void discardRecording() {
        release();
        if (mFilePath != null) {
            new File(mFilePath).delete();
            mFilePath = null;
        }
    }

    /**
     * Whole seconds since the recording started (0 when none runs).
     */
    public synchronized int getVoiceDuration() {
        if (mRecorder == null) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
    }

    private void release() {
        if (mTicker != null) {
            mTicker.cancel();
            mTicker = null;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start, before any data: the file is unusable
                MyLogger.getLogger("VoiceRecorder").e("stop", e);
                if (mFilePath != null) {
                    new File(mFilePath).delete();
                    mFilePath = null;
                }
            }
            mRecorder.release();
            mRecorder = null;
        }
    }
}
