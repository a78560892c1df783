// Stand-in for InstanceIdResult of Firebase Instance ID (firebase-iid), written for this app's calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
