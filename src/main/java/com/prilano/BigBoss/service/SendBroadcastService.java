/*
 * Runs as a started service that treats each screen-off, screen-on and Home-key broadcast as one
 * press on a shared counter. Five presses inside a two-second window show a toast and reset the
 * counter. Both receivers and a settings observer that only logs are registered in onCreate and
 * removed in onDestroy. The receivers and the reset Handler all run on the main thread, so only
 * one thread touches clickCount and isWindowOpen.
 */
package com.prilano.BigBoss.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.prilano.BigBoss.R;

public class SendBroadcastService extends Service {
    /**
     * Indexed by AudioManager stream constants; STREAM_SYSTEM is 1, so onCreate watches the
     * "volum_system" setting.
     */
    public static final String[] VOLUME_SETTINGS = new String[]{
            "volum_voice", "volum_system", "volum_ring",
    };

    public SendBroadcastService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered without a Handler, so onReceive runs on the main thread, the same thread as
        // the reset Runnable posted in onPowerButtonPressed.
        registerReceiver(mScreenStateReceiver, theFilter);

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS, and homePressReceiver filters them
        // by the reason extra.
        registerReceiver(homePressReceiver, intentFilter);

        Uri uriSetting = Settings.System.getUriFor(VOLUME_SETTINGS[android.media.AudioManager.STREAM_SYSTEM]);

        // The observer is kept in volumeObserver so onDestroy can unregister it; the true argument
        // also reports changes to URIs below this one.
        this.getContentResolver().registerContentObserver(uriSetting, true, volumeObserver = new ContentObserver(new Handler()) {

            @Override
            public boolean deliverSelfNotifications() {
                Log.d("test:", "deliverSelfNotifications");
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Log.d("test:", "onChange 1");

            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                Log.d("test:", "onChange");


            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * True from the first press of a window until the two-second reset runs or the limit is
     * reached.
     */
    boolean isWindowOpen;
    /**
     * Presses counted in the current window; set back to 0 by the limit branch or by the delayed
     * Runnable.
     */
    int clickCount;
    private ContentObserver volumeObserver;

    /**
     * Handler a recepção de um broadcast de quando o botão é pressionado
     */
    private final BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //Quando a tela se apaga
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.e("test", "PowerKey-off /count : " + clickCount);

            //Quando a tela acende
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.e("test", "PowerKey-on /count : " + clickCount);
            }

            // Runs for both screen-off and screen-on, so turning the screen off and back on counts
            // as two presses.
            onPowerButtonPressed();
        }
    };

    /**
     * Conta os pressionamentos e avisa ao atingir o limite em pouco tempo
     */
    public void onPowerButtonPressed() {
        //Verificando a quantidade de vezes que o botão foi clicado
        if (clickCount >= 4) {
            // The check runs before the increment, so the fifth press triggers: presses one to
            // four raise clickCount from 0 to 4, and the fifth finds 4 and enters here without
            // counting.
            Log.e("test", "send_broadcast");
            Toast.makeText(this, R.string.send_broadcast, Toast.LENGTH_SHORT).show();

            clickCount = 0;
            // Clearing the flag lets the next press start a new window and post its own reset.
            isWindowOpen = false;

            return;
        }

        clickCount++;

        // Only the first press of a window posts the reset, so the window lasts two seconds from
        // that press and later presses do not extend it.
        if (isWindowOpen) {
            return;
        }

        isWindowOpen = true;
        // new Handler() binds to the main looper here, since the shown callers are receivers
        // running on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isWindowOpen = false;
                clickCount = 0;
            }
        }, 2000);
    }

    /**
     * Desregistra o broadcastReceiver quando o serviço é destruído
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch lets onDestroy go on to remove the observer.
        if (mScreenStateReceiver != null) {
            try {
                unregisterReceiver(mScreenStateReceiver);
                unregisterReceiver(homePressReceiver);
            } catch (Exception e) {
            }
        }
        getContentResolver().unregisterContentObserver(volumeObserver);
    }

    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason != null) {
                    // Other reasons for closing system dialogs are ignored; only the Home key
                    // counts as a press.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        Log.e("test", "HomeKey");
                        onPowerButtonPressed();
                    }
                }
            }
        }
    };
}
