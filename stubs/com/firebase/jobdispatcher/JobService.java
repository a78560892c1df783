// Stand-in for JobService of Firebase JobDispatcher, written for this app's calls: a started Service that
// runs onStartJob for the job in its start intent and stops once its jobs are finished; stopping it with
// jobs still running calls onStopJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    private final Map<String, JobParameters> running = new HashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String tag = intent == null ? null : intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
        if (tag == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        JobParameters params = new JobParameters() {
            @Override
            public String getTag() {
                return tag;
            }
        };
        running.put(tag, params);
        if (!onStartJob(params)) {
            jobFinished(params, false);
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (running.remove(job.getTag()) == null) return;
        GooglePlayDriver.jobFinished(this, job.getTag(), needsReschedule);
        if (running.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : new ArrayList<>(running.values())) {
            onStopJob(job);
        }
        running.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, unlike the library's JobService, which returns a binder for Google Play
        // services to run jobs through.
        return null;
    }
}
