package com.evrerel.qidian.common.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's broadcast receivers: holds a short wake lock while the broadcast is handled
 * and passes its id to receive. A subclass returns the id to have the lock released here, or
 * null when it has handed the lock on (it then ends by its timeout).
 */
public class CoreReceiver extends BroadcastReceiver {

    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final ConcurrentHashMap<Integer, PowerManager.WakeLock> wakeLocks =
            new ConcurrentHashMap<Integer, PowerManager.WakeLock>();
    private static final AtomicInteger wakeLockSeq = new AtomicInteger(0);

    private static Integer getWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "qidian:CoreReceiver");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
        Integer id = wakeLockSeq.getAndIncrement();
        wakeLocks.put(id, wakeLock);
        return id;
    }

    public static void releaseWakeLock(Integer wakeLockId) {
        if (wakeLockId != null) {
            PowerManager.WakeLock wakeLock = wakeLocks.remove(wakeLockId);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public Integer receive(Context context, Intent intent, Integer tmpWakeLockId) {
        return tmpWakeLockId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Integer tmpWakeLockId = getWakeLock(context);
        Integer wakeLockId = null;
        try {
            wakeLockId = receive(context, intent, tmpWakeLockId);
        } finally {
            releaseWakeLock(wakeLockId);
        }
    }
}
