package com.prilano.BigBoss;

import com.facebook.soloader.SoLoader;
import com.prilano.BigBoss.util.Application;

import backend.BackendServer;

/**
 * The app's Application under Robolectric: starts the stand-in server once per JVM and points
 * the app at it, puts SoLoader in test mode for Fresco, then runs the real onCreate.
 */
public class TestApplication extends Application {
    private static BackendServer server;

    @Override
    public void onCreate() {
        synchronized (TestApplication.class) {
            if (System.getProperty("bigboss.server.url") == null) {
                server = BackendServer.start(0);
                System.setProperty("bigboss.server.url", server.url());
            }
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
