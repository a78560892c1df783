// Stand-in for RetryStrategy of Firebase JobDispatcher, written for this app's calls: a rescheduled job
// starts again after the initial backoff.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final int RETRY_POLICY_LINEAR = 2;

    final int initialBackoff;

    /**
     * Policy and maximum backoff are ignored, so every retry waits the initial backoff; the
     * library grows the wait up to the maximum.
     */
    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
    }
}
