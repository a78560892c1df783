/*
 * Runs as a Firebase JobDispatcher job that restarts background location tracking through the
 * Application singleton. It acts only when the saved login flag is set, FreqService is not running
 * and the Application reports that background running is supported. It logs the login flag and
 * then finishes the job immediately with a reschedule request.
 */
package com.prilano.BigBoss.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("JobDispatcherLog", params.getTag() + " STARTED");
        boolean isLogin = SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN);
        Log.d("JobDispatcherLog", "Is Login : " +isLogin);
        if (isLogin) {
            Log.d("JobDispatcherLog", "Is Login");
            // Checking whether FreqService is already running keeps the job from starting the
            // frequency alarm again while the service is active.
            boolean mIsServiceRunning = Application.getInstance().isMyServiceRunning(this, com.prilano.BigBoss.service.FreqService.class);
            if (!mIsServiceRunning) {
                Log.d("JobDispatcherLog", "Is runing");
                if (Application.getInstance().isSupportRuningBackground) {
                    Application.getInstance().startFrequencyTimeAlarm();
                }
            }
        }
        // jobFinished runs before the method returns, so the job is already over when true is
        // returned. Passing true asks the dispatcher to reschedule the job under its retry policy.
        jobFinished(params, true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("JobDispatcherLog", params.getTag() + " STOPPED");
        // Returning false requests no retry when the system stops the job early.
        return false;
    }

}
