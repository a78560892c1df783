package com.prilano.BigBoss;

import com.facebook.soloader.SoLoader;

import backend.BackendServer;

/**
 * The app's Application under Robolectric: the stand-in server runs once per JVM on a free
 * 127.0.0.1 port, and SoLoader is in test mode for Fresco.
 */
public class TestApplication extends com.prilano.BigBoss.util.Application {
    public static BackendServer server;

    @Override
    public void onCreate() {
        synchronized (TestApplication.class) {
            if (server == null && System.getProperty("bigboss.server.url") == null) {
                server = BackendServer.start(0);
                System.setProperty("bigboss.server.url", server.url());
            }
        }
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
