// Stand-in for Constraint of Firebase JobDispatcher, written for this app's calls.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
