// Stand-in for Lifetime of Firebase JobDispatcher, written for this app's calls.
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
