/*
 * Runs a user-set countdown that, when it reaches zero, posts an emergency case with the device's
 * last known location and opens the talk screen for the returned case. The time picker fills
 * storeMillis and initMillis, and the activate button starts a CountDownTimer. Pressing the button
 * again opens a PIN verification screen for a result. While that screen is open, onPause saves the
 * remaining time and cancels the timer, and onResume restarts the timer from the saved time and
 * keeps the progress bar's position. A RESULT_OK from verification resets the screen to idle, and
 * reminders with vibration appear at 5, 3 and 1 minutes left.
 */
package com.prilano.BigBoss.activity.countdown;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseCreate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.LocationActivity;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.panic.VerifyPinActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.PinType;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.view.CustomTimePickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CountDownActivity extends LocationActivity {

    /**
     * Request code for the PIN verification screen, matched in onActivityResult.
     */
    int countDownResult = 1001;
    /**
     * Duration in ms that the next startCountdown runs for; null means no time is set yet, and
     * after a PIN pause it holds the remaining time instead of the picked time.
     */
    public Long storeMillis;
    /**
     * Remaining ms as of the latest tick; null before the first tick and after a reset.
     */
    Long storeCurrentMillis;
    /**
     * Full picked duration, unchanged by pause and resume, so the progress bar's maximum stays the
     * same across restarts.
     */
    public Long initMillis;

    private TextView mDisplayTime;
    private ProgressBar mProgressBar;
    private Button mActivate;
    CountDownTimer countDownTimer;
    /**
     * True while a countdown runs; it blocks back navigation and the time picker, and makes the
     * button ask for the PIN.
     */
    boolean isActivate;
    /**
     * Set only when the PIN screen is launched, so onPause and onResume freeze and restart the
     * timer for that transition and for no other pause.
     */
    boolean isOpenPin;

    int storeHourOfDay;
    int storeMinute;
    int storeSeconds;
    /**
     * Progress bar value saved at resume; it is added to the restarted timer's elapsed seconds so
     * the bar continues instead of starting from zero.
     */
    int storeProgress;

    AlertDialog reminderDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification stops the countdown; any other result lets onResume
        // restart it.
        if (resultCode == RESULT_OK && requestCode == countDownResult) {
            mActivate.setText(R.string.start);

            mProgressBar.setProgress(0);

            // Clearing storeMillis keeps onResume, which runs after this callback, from restarting
            // the timer; onResume then copies the zeroed progress into storeProgress.
            storeMillis = null;
            storeCurrentMillis = null;
            storeHourOfDay = 0;
            storeMinute = 0;
            storeSeconds = 0;
            mDisplayTime.setText("00:00:00");
            countDownTimer.cancel();
            isActivate = false;
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the countdown runs, so stopping it requires the PIN.
        if (!isActivate) {
            super.onBackPressed();
        }
    }

    /**
     * Launches PIN verification and sets isOpenPin before the activity pauses, so onPause sees the
     * flag.
     */
    void openVerifyPage() {
        Intent intent = new Intent(this, VerifyPinActivity.class);
        intent.putExtra(Extra.ENUM_TYPE, PinType.COUNTDOWN);
        startActivityForResult(intent, countDownResult);
        isOpenPin = true;
    }

    /**
     * Location updates are not used here; emergencyCaseCreate reads getLastLocation instead.
     */
    @Override
    public void onLocationResult(Location location) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mActivate = (Button) findViewById(R.id.activate);

        mDisplayTime = (TextView) findViewById(R.id.display_time);

        mDisplayTime.setText("00:00:00");
        mProgressBar.setProgress(0);

        findViewById(R.id.pickDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isActivate) {
                    showTimePickerDialog();
                }
            }
        });

        mActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivate) {
                    openVerifyPage();
                } else {
                    // storeMillis stays null until the picker returns a non-zero time, so the
                    // first press opens the picker.
                    if (storeMillis != null) {
                        isActivate = true;
                        mActivate.setText(R.string.stop);
                        startCountdown();
                    } else {
                        showTimePickerDialog();
                    }
                }
            }
        });
    }

    private void startCountdown() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // A new timer is created on each start, ticking every second from storeMillis.
        countDownTimer = new CountDownTimer(storeMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                storeCurrentMillis = millisUntilFinished;
                // Maximum is in seconds; for example, an initMillis of 600000 gives 600.
                mProgressBar.setMax((int) (initMillis / 1000));
                // Elapsed seconds of this run plus the saved progress; for example, after resuming
                // with storeProgress 120 and storeMillis 480000, a tick at 470000 gives 120 + 480
                // - 470 = 130.
                mProgressBar.setProgress(storeProgress + (int) (storeMillis / 1000) - (int) (millisUntilFinished / 1000));
                // Splits the remaining ms into hours, minutes and seconds; for example, 3725000 ms
                // gives "01:02:05".
                String timeText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                mDisplayTime.setText(timeText);

                // Reminders fire only when the hours are "00" and the text sits on an exact 5, 3
                // or 1 minute boundary.
                String[] val = timeText.split(":");
                if (val[0].equals("00")) {
                    if (val[1].equals("05") && val[2].equals("00")) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);

                        showReminderDialog(getString(R.string.reminder_left_values, 5));
                    } else if (val[1].equals("03") && val[2].equals("00")) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);

                        showReminderDialog(getString(R.string.reminder_left_values, 3));
                    } else if (val[1].equals("01") && val[2].equals("00")) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);

                        // The singular string is used for one minute, the plural one for 3 and 5.
                        showReminderDialog(getString(R.string.reminder_left_value, 1));
                    }
                }

            }

            // Resets all countdown state before sending the case, so the screen is idle whatever
            // the request returns.
            public void onFinish() {
                mActivate.setText(R.string.start);
                mDisplayTime.setText("00:00:00");
                countDownTimer.cancel();
                isActivate = false;

                mProgressBar.setProgress(0);
                storeMillis = null;
                storeCurrentMillis = null;
                storeProgress = 0;

                emergencyCaseCreate("COUNTDOWN");
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause caused by opening the PIN screen freezes the timer; in other pauses it
        // keeps running.
        if (isOpenPin) {
            if (storeCurrentMillis != null) {
                // Saves the remaining time so onResume restarts from it.
                storeMillis = storeCurrentMillis;

                countDownTimer.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOpenPin) {
            // A zero remaining time is not restarted.
            if (storeMillis != null && storeMillis != 0) {
                startCountdown();
            }
            // Read after startCountdown but before the new timer's first tick, which arrives later
            // through the main thread's message queue, so it captures the frozen progress.
            storeProgress = mProgressBar.getProgress();
        }
        // Cleared so later, ordinary pauses leave the timer alone.
        isOpenPin = false;
    }

    /**
     * Shows a loading dialog and needs a last known location; without one it shows an error and
     * sends nothing. On success it stores the case id through SaveGame under Extra.EXTRA_ID and
     * opens ActivatedTalkActivity with the case.
     */
    public void emergencyCaseCreate(String type) {
        initDialog();
        Location location = getLastLocation();
        if (location == null) {
            loadingDialog.dismiss();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorGetGPSLocation)
                    .show();
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        RequestPostEmergencyCaseCreate request = new RequestPostEmergencyCaseCreate();
        request.setType(type);
        request.setLatitude(latLng.latitude);
        request.setLongitude(latLng.longitude);
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
                Toast.makeText(CountDownActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
            }
        });
        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case object) {
                // Non-success responses only dismiss the loading dialog.
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    SaveGame.getInstance().saveScore(Extra.EXTRA_ID, object.id);
                    Intent intent = new Intent(CountDownActivity.this, ActivatedTalkActivity.class);
                    intent.putExtra(Extra.EXTRA_OBJECT, object);
                    startActivity(intent);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    public void showTimePickerDialog() {
        // The picker opens with the last chosen hours, minutes and seconds.
        CustomTimePickerDialogFragment timePicker = CustomTimePickerDialogFragment.newInstance(storeHourOfDay, storeMinute, storeSeconds);
        timePicker.setListener(new CustomTimePickerDialogFragment.CountDownListener() {
            @Override
            public void onCountDownMillis(int hourOfDay, int minute, int seconds) {
                // An all-zero pick is ignored, so storeMillis keeps its previous value.
                if (!(hourOfDay == 0 && minute == 0 && seconds == 0)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, seconds);
                    Log.d(getClass().getName(), "hourOfDay: " + hourOfDay);
                    Log.d(getClass().getName(), "minute: " + minute);
                    Log.d(getClass().getName(), "seconds: " + seconds);
                    storeHourOfDay = hourOfDay;
                    storeMinute = minute;
                    storeSeconds = seconds;
                    // For example, 1 h 2 min 5 s gives 3600000 + 120000 + 5000 = 3725000 ms,
                    // computed in int and then widened.
                    storeMillis = (long) ((hourOfDay * 60 * 60 * 1000) + (minute * 60 * 1000) + (seconds * 1000));
                    initMillis = storeMillis;
                    String timeText = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(storeMillis),
                            TimeUnit.MILLISECONDS.toMinutes(storeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(storeMillis)),
                            TimeUnit.MILLISECONDS.toSeconds(storeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(storeMillis)));
                    mDisplayTime.setText(timeText);
                }
            }
        });
        timePicker.show(getSupportFragmentManager(), "missiles");
    }

    /**
     * Dismisses any reminder that is still showing so only one is visible; the OK button only
     * closes the dialog.
     */
    void showReminderDialog(String string) {
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(CountDownActivity.this);
        builder.setMessage(string)
                .setTitle(R.string.reminder);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        reminderDialog = builder.create();
        reminderDialog.show();
    }

}
