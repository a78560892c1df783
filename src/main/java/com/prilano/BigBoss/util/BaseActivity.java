/*
 * Gives every screen that extends it shared behavior. It registers with ActivityCollector for its
 * lifetime, makes the Up button act as Back, and keeps a reusable loading dialog for network
 * requests. It also holds a receiver that finishes the screen on an app-exit broadcast, and a
 * volume-key gesture. The gesture counts alternating volume-down and volume-up presses inside a
 * five-second window and, at the sixth accepted press, sends an in-app broadcast to open the panic
 * action. The dialog is shown before a request is queued and is dismissed on the error path here.
 */
package com.prilano.BigBoss.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.downloader.PRDownloader;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestBase;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;

public class BaseActivity extends AppCompatActivity {
    /**
     * Created once by initDialog and reused for every later request.
     */
    public Dialog loadingDialog;
    /**
     * True while a five-second gesture timer is running.
     */
    boolean isRuning;
    /**
     * The last accepted volume key: true for down, false for up, null when no gesture is in
     * progress.
     */
    Boolean storeStatus = null;
    /**
     * Starts at -1 so the first accepted press makes it 0; the sixth press makes it 5 and fires
     * the gesture.
     */
    int upAndDown = -1;
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PRDownloader.initialize(getApplicationContext());
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this, this.getClass());
    }

    public void setUpActionBar(int id) {
        getSupportActionBar().setTitle(id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves as Back and returns to the previous screen rather than to a declared
                // parent.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initDialog() {
        // The dialog is built only once; setting it non-cancelable keeps Back from closing it
        // while a request runs.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setContentView(R.layout.dialog_cloading);
            loadingDialog.setCancelable(false);
        }
        // Showing a dialog after the activity's window is gone throws, so the failure is logged
        // instead of crashing the screen.
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enqueueNInitDialog(RequestBase req) {
        enqueueNInitDialog(req, null);
    }

    public void enqueueNInitDialog(RequestBase req, int id) {
        // Resolves the string resource and delegates; every overload ends in the three-argument
        // version.
        enqueueNInitDialog(req, getString(id));
    }

    public void enqueueNInitDialog(final RequestBase req, final String message) {
        initDialog();
        CustomHttpConnection.getInstance().enqueue(req, new ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // The base listener does nothing; dismissal comes first so the dialog does not
                // stay up after a failure.
                super.onErrorResponse(error);
                dismissLoadingDialog();
                // Requests that carry their own error listener handle the message themselves; only
                // the others get a toast.
                if (req.getErrorListener() == null) {
                    // A null or empty message falls back to the RequestFailed string.
                    final String errorMessage = error.getMessage() == null || error.getMessage().isEmpty() ? getString(R.string.RequestFailed) : error.getMessage();
                    // runOnUiThread posts the toast to the main thread when the callback comes
                    // from another thread, and runs it at once when already on that thread.
                    runOnUiThread(new Runnable() {
                        //show in main UI thread
                        @Override
                        public void run() {
                            Toast.makeText(BaseActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Empty implementation that enqueueNInitDialog extends, so its super call does nothing.
     */
    class ErrorListener implements ResponseBase.ErrorListener {
        @Override
        public void onErrorResponse(ResponseError error) {

        }
    }

    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any open screen that extends this class closes itself when the exit action is
            // broadcast.
            if (intent.getAction().equals(Extra.ACTION_EXIT_APP)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        try {
            // This throws if the receiver was never registered, for example when the activity is
            // destroyed before its first onResume; the exception is ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Extra.ACTION_EXIT_APP);
        try {
            // Registered on each resume and unregistered only in onDestroy, so paused screens
            // still receive the exit broadcast.
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d(getClass().getName(), "down");

            // A repeated down press, while the last accepted key was also down, is swallowed
            // without counting; presses must alternate.
            if (storeStatus != null && storeStatus == true) {
                return true;
            }
            upAndDown++;
            startCountDown();
            storeStatus = true;
            Log.d(getClass().getName(), "count : " + upAndDown);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d(getClass().getName(), "up");

            // A repeated up press is not counted and is reported as unhandled by returning false.
            if (storeStatus != null && storeStatus == false) {
                return false;
            }
            upAndDown++;

            startCountDown();
            storeStatus = false;
            Log.d(getClass().getName(), "count : " + upAndDown);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    void startCountDown() {
        // Trace: alternating presses take upAndDown from 0 to 5, and at the sixth press 5 > 4
        // fires the gesture.
        if (upAndDown > 4) {
            upAndDown = -1;
            isRuning = false;
            storeStatus = null;
            // The finished gesture's timer is cancelled, so it cannot reset the new window.
            countDownTimer.cancel();

            // The explicit package keeps the panic broadcast inside this app.
            Intent intent = new Intent();
            intent.setAction(Extra.ACTION_OPEN_PANIC);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        // After a trigger isRuning is false, so the code goes on to start a fresh timer.
        if (isRuning)
            return;
        isRuning = true;
        // Only the first press of a window starts a timer, so the window runs five seconds from
        // that press and later presses do not extend it; onTick does nothing.
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // Ending the window drops the partial count and the last-key state, so the next press
            // starts over at 0.
            public void onFinish() {
                upAndDown = -1;
                isRuning = false;
                storeStatus = null;
            }
        }.start();
    }
}
