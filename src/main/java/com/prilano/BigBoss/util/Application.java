/*
 * Sets up process-wide libraries at app start and exposes itself as a static singleton through
 * which other code schedules and cancels background work. Location and frequency work run as
 * services that are started once at once and then re-sent every 5000 ms by AlarmManager. The stop
 * methods cancel these alarms by rebuilding PendingIntents with the same component and request
 * code. Job dispatcher work is scheduled separately in startJobService and is cancelled together
 * with the frequency alarms. Helpers for opening a map, logging out, checking running services and
 * formatting times sit alongside.
 */
package com.prilano.BigBoss.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.prilano.BigBoss.activity.IntroActivity;
import com.prilano.BigBoss.service.FreqService;
import com.prilano.BigBoss.service.JobFreqService;
import com.prilano.BigBoss.service.LocationService;
import com.prilano.BigBoss.service.MyJobService;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Application extends android.app.Application {
    static Application instance;
    private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
    /**
     * 40 MB, that is 41,943,040 bytes, for Fresco's main disk cache.
     */
    public static final int MAX_DISK_CACHE_SIZE = 40 * 1024 * 1024;
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * A quarter of the heap limit, read when the class loads; with a 256 MB limit this gives 64 MB
     * for bitmaps.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    private static SimpleDateFormat sdf = null;
    public boolean isSupportRuningBackground = false;
    FirebaseJobDispatcher dispatcher;
    String tag = "tag1";

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the image pipeline below is built on this connection's
        // httpClient.
        CustomHttpConnection.getInstance().init(getApplicationContext());

        GooglePlayDriver driver = new GooglePlayDriver(this);
        dispatcher = new FirebaseJobDispatcher(driver);
        // The byte limits are the real bound; entry counts are set to Integer.MAX_VALUE so they
        // never limit first.
        MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(MAX_MEMORY_CACHE_SIZE, // Max total memory to devote to bitmap caches
                Integer.MAX_VALUE,                     // Max entries in the cache
                MAX_MEMORY_CACHE_SIZE,                     // Max total size of the eviction queue
                Integer.MAX_VALUE, // Max entries in the eviction queue
                Integer.MAX_VALUE);
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, CustomHttpConnection.getInstance().httpClient)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>() {
                    // Returns the same params object each time, so the cache limits stay fixed for
                    // the life of the process.
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                })
                .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                        .setBaseDirectoryPath(getApplicationContext().getCacheDir())
                        .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                        .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                        .build())
                .build();
        Fresco.initialize(this, config);

        SaveGame.initialize(this);

        // getInstance returns null until this line runs.
        instance = this;

        EmojiCompat.Config emojiConfig = new BundledEmojiCompatConfig(this);
        EmojiCompat.init(emojiConfig);
        GoogleApiHelper.INSTANCE.init(this);
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Starts LocationService once now, then every 5000 ms through a wakeup alarm carrying caseId.
     */
    public void startAlarm(Integer caseId) {

        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra(Extra.EXTRA_ID, caseId);
        startService(intent);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(this, LocationService.class);
        intentAlarm.putExtra(Extra.EXTRA_ID, caseId);
        // Request code 0 and FLAG_UPDATE_CURRENT mean a later call replaces the caseId extra. The
        // cancel drops any earlier schedule, so repeated calls never stack.
        PendingIntent pending = PendingIntent.getService(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pending);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, pending);
    }

    public void cancelAlarm() {
        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
        // PendingIntent matching ignores extras, so this intent without caseId still finds the
        // alarm that startAlarm set with request code 0.
        PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public void startFrequencyTimeAlarm() {
        Log.d("action", "startFrequencyTimeAlarm");
        // A stored value of 0 means no frequency is set; the method then returns without touching
        // alarms that are already running.
        int frequencyTime = SaveGame.getInstance().loadScore(Extra.EXTRA_FREQ_TIME, 0);
        if (frequencyTime == 0) {
            return;
        }
        // Cancelling first clears the old FreqService alarm, the system alarm and all dispatcher
        // jobs before the new schedule is set.
        cancelFrequencyTimeAlarm();

        startFrequencyTimeService(frequencyTime);
        startSystemService();
    }

    public void startJobService() {

        // Each job is scheduled only when its service is not running right now, as judged by
        // isMyServiceRunning.
        if(!getInstance().isMyServiceRunning(this, JobFreqService.class))
        {
            // Linear retry that starts at 30 seconds and is capped at 300 seconds.
            RetryStrategy retry = dispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, 30, 5 * 60 );

            Job myJob = dispatcher.newJobBuilder()
                    .setService(JobFreqService.class)
                    .setTag(tag)
                    .setLifetime(Lifetime.FOREVER) //to survive reboot
                    .setReplaceCurrent(true)
                    .setRetryStrategy(retry)
                    .build();

            // mustSchedule throws when scheduling fails, rather than returning a result code.
            dispatcher.mustSchedule(myJob);
        }

        if (!isMyServiceRunning(this, MyJobService.class)) {
            // A second dispatcher instance is built here; cancelFrequencyTimeAlarm reaches this
            // job through the dispatcher field by its tag.
            FirebaseJobDispatcher dispatcher1 = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            RetryStrategy retry = dispatcher1.newRetryStrategy(RetryStrategy.RETRY_POLICY_LINEAR, 30, 5 * 60);

            Job myJob1 = dispatcher1.newJobBuilder()
                    .setService(MyJobService.class)
                    .setTag("very-important-job")
                    .setLifetime(Lifetime.FOREVER) //to survive reboot
                    .setReplaceCurrent(true)
                    .setRetryStrategy(retry)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .build();

            dispatcher1.mustSchedule(myJob1);
        }
    }

    public void cancelFrequencyTimeAlarm() {
        stopFrequencyTimeService();
        stopSystemService();
        if(dispatcher!=null){
            dispatcher.cancel("very-important-job");
            // cancelAll also removes the job tagged tag1 from startJobService.
            dispatcher.cancelAll();
        }
    }

    /**
     * Distinct request codes keep the FreqService and SystemReceiver PendingIntents (the repeating
     * one and the one-shot one) apart from each other and from the code 0 used by startAlarm.
     */
    int ALARM_FREQ_REQUEST_CODE = 133;
    int ALARM_SYSTEM_REQUEST_CODE = 134;
    int ALARM_SYSTEM_IDLE_REQUEST_CODE = 135;

    public void startFrequencyTimeService(int frequencyTime) {
        Log.d("action", "startFrequencyTimeService");
        Intent intent = new Intent(this, FreqService.class);
        intent.putExtra(Extra.EXTRA_VALUE, frequencyTime);
        // Starts the service now; the alarm below re-sends the same intent, with the frequency,
        // every 5000 ms.
        startService(intent);

        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(this, FreqService.class);
        intentAlarm.putExtra(Extra.EXTRA_VALUE, frequencyTime);
        PendingIntent pending = PendingIntent.getService(this, ALARM_FREQ_REQUEST_CODE, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pending);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5000, pending);
    }

    public void startSystemService() {
        Log.d("action", "startSystemService");
        Intent intentsss = new Intent(this, SystemReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(this, ALARM_SYSTEM_REQUEST_CODE, intentsss, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Elapsed-realtime alarms keep their 5-second period even if the wall clock is changed.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                5000, pending);

        // setAndAllowWhileIdle exists from API 23; it uses its own request code so it does not
        // replace the repeating PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    5000,
                    PendingIntent.getBroadcast(this, ALARM_SYSTEM_IDLE_REQUEST_CODE, intentsss, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void stopFrequencyTimeService() {
        Intent intent = new Intent(this, FreqService.class);
        stopService(intent);
        // Request code 133 and the same component match the PendingIntent from
        // startFrequencyTimeService, whatever the extras.
        PendingIntent sender = PendingIntent.getService(this, ALARM_FREQ_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    public void stopSystemService() {
        Intent intentsss = new Intent(this, SystemReceiver.class);
        stopService(intentsss);
        // Matches the repeating broadcast from startSystemService through request code 134 and the
        // same component.
        PendingIntent pending = PendingIntent.getBroadcast(this, ALARM_SYSTEM_REQUEST_CODE, intentsss, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }

    public void openMap(LatLng latLng) {
        // Builds a geo URI with a 0,0 center and the coordinates as the query; %f prints six
        // decimals, with a decimal point whatever the device's locale.
        String geoUri = String.format(Locale.US, "geo:0,0?q=%f,%f", latLng.latitude, latLng.longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        // NEW_TASK is required when starting from an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void logout() {
        SaveGame.getInstance().saveString(Extra.PREF_EMAIL, " ");
        SaveGame.getInstance().saveString(Extra.PREF_PASSWORD, " ");
        SaveGame.getInstance().saveScore("Login", 0);
        SaveGame.getInstance().clearAll();
        CustomHttpConnection.getInstance().clear();

        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task, so Back
        // cannot return to screens from the logged-out session.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean isMyServiceRunning(Context mContext, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, and a match compares fully qualified class
        // names; from Android 8.0 the list holds only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String formatUTC(long time, String pattern) {
        // A null or empty pattern falls back to year-month-day with 24-hour time.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        // One SimpleDateFormat is cached in a static field and re-patterned on later calls rather
        // than rebuilt.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            } catch (Throwable e) {

            }
        } else {
            sdf.applyPattern(pattern);
        }
        // If construction threw, for example on a malformed first pattern, sdf stays null and the
        // literal string NULL is returned.
        return sdf == null ? "NULL" : sdf.format(time);
    }
}
