package com.evrerel.qidian.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities: each one is added when it is created and removed when it is
 * destroyed, so a screen can be looked up by its class.
 */
public class RCSActivityManager {

    private static RCSActivityManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private RCSActivityManager() {
    }

    public static synchronized RCSActivityManager getInstance() {
        if (instance == null) {
            instance = new RCSActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** removes the activity from the stack and finishes it unless it is already finishing */
    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** the most recently opened activity of this class, or null */
    public synchronized Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
