/*
 * Keeps a process-wide map from class name to a running flag, behind a lazily created singleton.
 */
package com.prilano.BigBoss.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityStateTracker {
    private static ActivityStateTracker instance;
    private final Map<String, AtomicBoolean> mMap;

    private ActivityStateTracker() {
        mMap = new HashMap<>();
    }

    /**
     * Every call overwrites the flag for className with a new AtomicBoolean holding flag, so a
     * state set earlier through setChangeState is lost.
     */
    public static ActivityStateTracker getInstance(String className, boolean flag) {
        if (instance == null)
            instance = new ActivityStateTracker();

        instance.setDefaultValue(className, flag);

        return instance;
    }

    private void setDefaultValue(String key, boolean value) {
        mMap.put(key, new AtomicBoolean(value));
    }

    /**
     * An unknown name reports false rather than failing.
     */
    public boolean isRunning(String className) {
        AtomicBoolean isRunning = mMap.get(className);

        return mMap.get(className) != null && isRunning.get();
    }

    /**
     * Creates the entry when the name is unknown; otherwise updates the existing AtomicBoolean in
     * place.
     */
    public void setChangeState(String className, boolean value) {
        AtomicBoolean atomicBoolean = mMap.get(className);

        if (atomicBoolean == null) {
            setDefaultValue(className, value);
        } else {
            atomicBoolean.set(value);
            mMap.put(className, atomicBoolean);
        }
    }
}
