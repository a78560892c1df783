/*
 * On each broadcast it reads the saved login flag. It starts FreqService only if the user is
 * logged in and the service is not already running, so repeated deliveries do not call
 * startService while it runs.
 */
package com.prilano.BigBoss.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilano.BigBoss.service.FreqService;

/**
 * Alarm receiver of Application.startSystemService: restarts FreqService when the user is
 * logged in and the service is not running.
 */
public class SystemReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isLogin = SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN);
        if (isLogin && !Application.getInstance().isMyServiceRunning(context, FreqService.class)) {
            context.startService(new Intent(context, FreqService.class));
        }
    }
}
