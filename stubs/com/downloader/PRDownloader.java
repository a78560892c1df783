// Stand-in for PRDownloader (com.mindorks.android:prdownloader), written for this app's calls: only
// initialize, which does nothing here; the app downloads through OkHttp itself.
package com.downloader;

import android.content.Context;

public final class PRDownloader {

    private PRDownloader() {
    }

    public static void initialize(Context context) {
    }
}
