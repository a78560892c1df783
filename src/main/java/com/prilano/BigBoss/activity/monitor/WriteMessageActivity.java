/*
 * Lets the user write a message and start a monitoring case toward a destination passed in the
 * launching intent. Tapping any of the three preset text views copies its text into the editable
 * message, and the start button calls monitorCreate. monitorCreate waits for the device's last
 * location, posts a MONITOR case with origin, destination and message, then opens
 * MonitorActivatedModeActivity with the created Case. A broadcast receiver, registered in onResume
 * and unregistered in onDestroy, closes the screen when the monitoring-end action arrives.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseCreate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.GoogleApiHelper;
import com.prilano.BigBoss.util.SaveGame;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class WriteMessageActivity extends BaseActivity {
    /**
     * Destination coordinates read from Extra.LAT and Extra.LNG; a missing extra yields 0, and the
     * request then carries 0 for that coordinate.
     */
    double lantitude;
    double longitude;

    private EditText mMessage;
    private TextView mMessage1;
    private TextView mMessage2;
    private TextView mMessage3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_message);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lantitude = getIntent().getDoubleExtra(Extra.LAT, 0);
        longitude = getIntent().getDoubleExtra(Extra.LNG, 0);

        mMessage1 = (TextView) findViewById(R.id.message1);
        mMessage2 = (TextView) findViewById(R.id.message2);
        mMessage3 = (TextView) findViewById(R.id.message3);
        mMessage = (EditText) findViewById(R.id.message);
        // Each preset replaces, rather than appends to, whatever is already in the message box.
        mMessage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessage.setText(mMessage1.getText().toString());
            }
        });
        mMessage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessage.setText(mMessage2.getText().toString());
            }
        });
        mMessage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessage.setText(mMessage3.getText().toString());
            }
        });
        findViewById(R.id.startMonitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monitorCreate();
            }
        });

    }

    /**
     * Finishes this screen on Extra.ACTION_MONITORING_END, so the composer closes once monitoring
     * is reported ended.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Extra.ACTION_MONITORING_END)) {
                WriteMessageActivity.this.finish();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, for example when the
        // activity is destroyed before onResume ever ran; the exception is swallowed so
        // super.onDestroy still runs.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // The filter holds only the end action, and a failed registration is ignored so resuming
        // carries on.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Extra.ACTION_MONITORING_END);
        try {
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    public void monitorCreate() {
        // The request is built inside the location callback, so the position at tap time becomes
        // the origin while the intent values are the destination.
        GoogleApiHelper.INSTANCE.getLastLocation(this, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                Location location = task.getResult();
                // A null location, meaning no known fix, shows an error dialog and sends nothing.
                if (location == null) {
                    new AlertDialog.Builder(WriteMessageActivity.this)
                            .setMessage(R.string.ErrorGetGPSLocation)
                            .show();
                    return;
                }
                RequestPostEmergencyCaseCreate request = new RequestPostEmergencyCaseCreate();
                request.setType("MONITOR");
                request.setLatitude(location.getLatitude());
                request.setLongitude(location.getLongitude());
                request.setDestinationLatitude(lantitude);
                request.setDestinationLongitude(longitude);
                request.setMessage(mMessage.getText().toString());
                request.setResponseListener(new ResponseBase.Listener<Case>() {
                    @Override
                    public void onResponse(ResponseBase response, Case object) {
                        // Called before the code check, so it runs on every response; only Success
                        // stores the case id via SaveGame under Extra.EXTRA_ID and opens the
                        // activated screen, and other codes leave the user here.
                        dismissLoadingDialog();
                        if (response.getResponseCode() == ResponseBase.Code.Success) {
                            SaveGame.getInstance().saveScore(Extra.EXTRA_ID, object.id);
                            Intent intent = new Intent(WriteMessageActivity.this, MonitorActivatedModeActivity.class);
                            intent.putExtra(Extra.EXTRA_OBJECT, object);
                            startActivity(intent);
                        }
                    }
                });
                // The request is queued only after its listener is attached.
                enqueueNInitDialog(request);
            }
        });
    }


}
