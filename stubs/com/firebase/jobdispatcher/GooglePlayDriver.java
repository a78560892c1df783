// Stand-in for GooglePlayDriver of Firebase JobDispatcher, written for this app's calls: scheduling starts
// the job's JobService (a real Service) at once; a job finished with needsReschedule starts again after
// its retry strategy's initial backoff; cancel and cancelAll drop the jobs and stop their services.
// Scheduled jobs are kept per process, shared by every dispatcher as on a device.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    private static final Map<String, Job> jobs = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        synchronized (jobs) {
            if (!job.replaceCurrent && jobs.containsKey(job.tag)) {
                return 0;
            }
            cancel(job.tag);
            jobs.put(job.tag, job);
        }
        start(context, job);
        return 0;
    }

    @Override
    public int cancel(String tag) {
        Job job;
        synchronized (jobs) {
            job = jobs.remove(tag);
        }
        if (job != null) {
            handler.removeCallbacksAndMessages(job);
            // This stops the whole service, so every job it runs ends, not only this tag's; the
            // library stops only the cancelled job.
            context.stopService(new Intent(context, job.service));
        }
        return 0;
    }

    @Override
    public int cancelAll() {
        ArrayList<String> tags;
        synchronized (jobs) {
            tags = new ArrayList<>(jobs.keySet());
        }
        for (String tag : tags) {
            cancel(tag);
        }
        return 0;
    }

    static void jobFinished(final Context context, String tag, boolean needsReschedule) {
        final Job job;
        synchronized (jobs) {
            job = jobs.get(tag);
        }
        if (job == null || !needsReschedule) {
            return;
        }
        long delay = job.retryStrategy == null ? 30000L : job.retryStrategy.initialBackoff * 1000L;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                start(context, job);
            }
        }, job, SystemClock.uptimeMillis() + delay);
    }

    private static void start(Context context, Job job) {
        context.startService(new Intent(context, job.service).putExtra(EXTRA_TAG, job.tag));
    }
}
