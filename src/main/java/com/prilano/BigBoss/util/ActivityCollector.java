/*
 * Keeps two parallel static lists, so an activity and its class stay at the same index.
 * removeActivity finds the activity's index and drops both entries together.
 */
package com.prilano.BigBoss.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities. BaseActivity adds each one in onCreate and removes it in
 * onDestroy.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();
    private static final List<Class<?>> classes = new ArrayList<>();

    public static void addActivity(Activity activity, Class<?> cls) {
        activities.add(activity);
        classes.add(cls);
    }

    public static void removeActivity(Activity activity) {
        int index = activities.indexOf(activity);
        if (index != -1) {
            activities.remove(index);
            classes.remove(index);
        }
    }

    /**
     * True while at least one registered live activity has that class, even if several instances
     * are registered.
     */
    public static boolean isActivityExist(Class<?> cls) {
        return classes.contains(cls);
    }
}
