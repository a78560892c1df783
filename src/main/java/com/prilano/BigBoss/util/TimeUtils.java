/*
 * Picks a relative-time string by comparing the elapsed milliseconds against fixed thresholds,
 * smallest first.
 */
package com.prilano.BigBoss.util;

import android.content.Context;

import com.prilano.BigBoss.R;

/**
 * Relative time, e.g. "5 minutes ago".
 */
public class TimeUtils {
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long timeMillis, Context ctx) {
        // A time in the future gives a negative diff and lands in the first branch as just now.
        long diff = System.currentTimeMillis() - timeMillis;
        if (diff < MINUTE_MILLIS) {
            return ctx.getString(R.string.time_ago_just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return ctx.getString(R.string.time_ago_minute);
        } else if (diff < HOUR_MILLIS) {
            // Counts are whole units by integer division. For example, a diff of 150000 ms gives 2
            // minutes, and 59 min 59 s gives 59.
            return ctx.getString(R.string.time_ago_minutes, diff / MINUTE_MILLIS);
        } else if (diff < 2 * HOUR_MILLIS) {
            return ctx.getString(R.string.time_ago_hour);
        } else if (diff < DAY_MILLIS) {
            return ctx.getString(R.string.time_ago_hours, diff / HOUR_MILLIS);
        } else if (diff < 2 * DAY_MILLIS) {
            return ctx.getString(R.string.time_ago_yesterday);
        }
        // Covers two days and more; for example, a diff of 3.5 days gives 3.
        return ctx.getString(R.string.time_ago_days, diff / DAY_MILLIS);
    }
}
