// Stand-in for PRDownloader (com.mindorks.android:prdownloader), written for this app's calls: only
// initialize, which keeps the application context; the app downloads through OkHttp itself.
package com.downloader;

import android.content.Context;

public final class PRDownloader {

    private static Context context;

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        PRDownloader.context = context.getApplicationContext();
    }
}
