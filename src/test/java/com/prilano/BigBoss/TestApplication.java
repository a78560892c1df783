/*
 * Prepares every Robolectric test's Application before the app's own onCreate runs: it empties
 * ActivityCollector's two static lists by reflection, starts the backend at most once and
 * publishes its URL, and puts SoLoader in test mode, so the app starts with all of these in place.
 */
package com.prilano.BigBoss;

import com.facebook.soloader.SoLoader;
import com.prilano.BigBoss.util.ActivityCollector;

import java.lang.reflect.Field;
import java.util.List;

import backend.BackendServer;

/**
 * The app's Application under Robolectric: the stand-in server runs once per JVM on a free
 * 127.0.0.1 port, SoLoader is in test mode for Fresco, and each test starts as a fresh process
 * with no activity of an earlier test registered in ActivityCollector.
 */
public class TestApplication extends com.prilano.BigBoss.util.Application {
    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"activities", "classes"}) {
                Field field = ActivityCollector.class.getDeclaredField(name);
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (TestApplication.class) {
            // A URL already set as a system property is kept and no server is started; the lock
            // stops two onCreate calls that both see server as null from starting two servers.
            if (server == null && System.getProperty("bigboss.server.url") == null) {
                server = BackendServer.start(0);
                System.setProperty("bigboss.server.url", server.url());
            }
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
