// Stand-in for FirebaseJobDispatcher of Firebase JobDispatcher, written for this app's calls: it hands the
// work to its Driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        return new RetryStrategy(policy, initialBackoff, maximumBackoff);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * The driver's result is ignored, unlike the library, which throws when scheduling does not
     * succeed.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }

    public int cancelAll() {
        return driver.cancelAll();
    }
}
