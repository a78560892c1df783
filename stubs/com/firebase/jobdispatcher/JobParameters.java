// Stand-in for JobParameters of Firebase JobDispatcher, written for this app's calls.
package com.firebase.jobdispatcher;

public interface JobParameters {
    /**
     * Only the tag is offered; the library's JobParameters also gives service, extras, constraints
     * and trigger.
     */
    String getTag();
}
