// Stand-in for Driver of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), written for this app's calls.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);

    int cancelAll();
}
