/*
 * Runs the activated monitoring screen for one emergency case, which arrives as an intent extra in
 * onCreate and is shared by the map, the acknowledgment counter and every request sent from here.
 * A Google map shows the monitored destination once it is ready, plus a marker that follows the
 * user's position as location broadcasts arrive. The user can send a typed or preset text, or a
 * voice recording, to the case. Holding the SOS button for three seconds creates a new panic case
 * and hands over to the talk screen. A receiver registered in onResume delivers deactivation,
 * acknowledgment updates and position fixes, and leaving the screen goes through PIN verification.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyBroadcastAudio;
import com.prilano.BigBoss.Request.RequestGetPresetMessageList;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseCreate;
import com.prilano.BigBoss.Request.RequestSendBroadcast;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.LocationActivity;
import com.prilano.BigBoss.activity.panic.ActivatedPresenter;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.panic.VerifyPinActivity;
import com.prilano.BigBoss.adapter.PanicEmergencyMessageAdapter;
import com.prilano.BigBoss.model.BroadcastMessage;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.object.EmergencyMessage;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.view.UiView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Map setup is asynchronous through onMapReady, so mMap stays null until then and map-drawing code
 * that can run earlier must check it.
 */
public class MonitorActivatedModeActivity extends LocationActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * True means the next onRecord call starts a recording. Every UiView start, cancel and finish
     * flips it, so those callbacks alternate between starting and stopping.
     */
    boolean mStartRecording = true;
    /**
     * Set once in onCreate to one fixed path in the external cache directory. Every recording
     * reuses this path, so each new recording replaces the previous one.
     */
    private static String mFileName = null;
    UiView uiView;
    Case caseData;
    private PanicEmergencyMessageAdapter emergencyMessageAdapter;
    Marker searchMarker;
    Marker currentMarker;
    private ImageView mSosButton;
    private TextView mSosCoundown;
    private ActivatedPresenter activatedPresenter;
    /**
     * Guards countDownTimer so that a repeated ACTION_DOWN while a countdown runs does not start a
     * second timer.
     */
    private boolean isRuning;
    private TextView mDisplayTotalReached;
    private boolean isShowMap;
    private RecyclerView mRecyclerView;

    /**
     * Shared by reference with emergencyMessageAdapter. getEmergencyMessageList appends to it and
     * then notifies the adapter.
     */
    List<EmergencyMessage> listData = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Leaving the activated mode requires PIN verification
        startVerifyPinActivity();
    }

    /**
     * Only opens the PIN screen and does not finish this activity. It closes when an
     * ACTION_DEACTIVATE broadcast arrives or after a panic case is created.
     */
    void startVerifyPinActivity() {
        Intent intent = new Intent(this, VerifyPinActivity.class);
        intent.putExtra(Extra.EXTRA_OBJECT, caseData);
        startActivity(intent);
    }

    /**
     * Handles only the three actions registered in onResume. A location intent without LAT or LNG
     * extras falls back to 0 for each coordinate.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Extra.ACTION_DEACTIVATE)) {
                finish();
            } else if (intent.getAction().equals(Extra.EXTRA_UPDATE_GPS_CASE)) {
                Case myCase = (Case) intent.getSerializableExtra(Extra.EXTRA_OBJECT);
                updateAcknowledged(myCase);
            } else if (intent.getAction().equals(Extra.ACTION_LOCATION)) {
                double lat = intent.getDoubleExtra(Extra.LAT, 0);
                double lng = intent.getDoubleExtra(Extra.LNG, 0);
                addCurrentLocation(lat, lng);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_activated_mode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mTotalAcknowledged = (TextView) findViewById(R.id.total_acknowledged);
        // Read before the map request and the acknowledgment update, because both read fields of
        // this case.
        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        updateAcknowledged(caseData);

        isShowMap = getIntent().getBooleanExtra(Extra.EXTRA_SHOW_MAP, false);

        activatedPresenter = new ActivatedPresenter(this);
        // In background mode an alarm keyed by the case id takes over location work. Otherwise the
        // presenter starts location updates here. monitorCreate later reads the presenter's last
        // location.
        if (Application.getInstance().isSupportRuningBackground) {
            Application.getInstance().startAlarm(caseData.id);
        } else {
            activatedPresenter.initLocation();
        }

        mSosButton = (ImageView) findViewById(R.id.sosButton);
        mRecyclerView = (RecyclerView) findViewById( R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mSosCoundown = (TextView) findViewById(R.id.sosCoundown);
        emergencyMessageAdapter = new PanicEmergencyMessageAdapter(this, listData);
        mRecyclerView.setAdapter(emergencyMessageAdapter);
        // Picking a preset only copies its text into the input and hides the list. Sending still
        // needs the user's send action.
        emergencyMessageAdapter.setOnItemClick(new PanicEmergencyMessageAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position, EmergencyMessage object) {
                uiView.setText(object.message);
                mRecyclerView.setVisibility(View.GONE);
            }
        });
        mRecyclerView.setVisibility(View.GONE);
        mDisplayTotalReached = (TextView) findViewById(R.id.displayTotalReached);
        uiView = (UiView) findViewById(R.id.input_layout);
        // Each recording callback passes the current flag to onRecord and then flips it. A start
        // is therefore followed by a stop from either cancel or finish. Cancel discards the
        // result. Finish stops recording and then offers the file for sending.
        uiView.setListener(new UiView.Listener() {
            @Override
            public void onStart() {
                Log.d(getClass().getName(), "onStart");
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
            }

            @Override
            public void onCancel() {
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
            }

            @Override
            public void onFinish() {
                Log.d(getClass().getName(), "onFinish");
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
                // The file may be absent if prepare or stop failed, in which case
                // sendBroadcast(File) does nothing.
                sendBroadcast(new File(mFileName));
            }

            @Override
            public void onSend(String text) {
                sendBroadcast(text);
            }

            @Override
            public void onAdd() {
                // Toggles the preset message list between shown and hidden.
                if (mRecyclerView.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        if(caseData!=null){
            mDisplayTotalReached.setText(getString(R.string.total_reached_value, caseData.reachOutNo));
        }

        // The name ends in .mp3, but startRecording writes an MPEG-4 container with AMR-NB audio.
        // sendBroadcast(File) therefore converts it to MP3 before upload.
        mFileName = getExternalCacheDir().getAbsolutePath();
        mFileName += "/audiorecordtest.mp3";

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVerifyPinActivity();
            }
        });

        // Loads the converter at creation so that later conversions in sendBroadcast(File) can
        // run. The load result is only logged.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
                Log.d(getClass().getName(), "onSuccess");
            }

            @Override
            public void onFailure(Exception error) {
                error.printStackTrace();
            }
        });

        // Holding the SOS button through the countdown creates a panic case
        mSosButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps this view receiving the later MOVE, UP and
                // CANCEL events. Releasing or cancelling before the countdown ends resets it, so
                // no case is created.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        countDownTimer();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        resetSos();
                        break;
                    case MotionEvent.ACTION_UP:
                        resetSos();
                }
                return false;
            }
        });
        getEmergencyMessageList();
    }

    private CountDownTimer countDownTimer;

    /**
     * Counts down 3000 ms in 1000 ms ticks and shows whole seconds left through integer division.
     * For example, 1999 ms left shows "1". Only a full three-second hold reaches onFinish.
     */
    void countDownTimer() {
        if (isRuning)
            return;

        isRuning = true;
        countDownTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                mSosCoundown.setVisibility(View.VISIBLE);
                mSosCoundown.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // resetSos runs first, so the countdown text is hidden and isRuning is cleared
                // even when monitorCreate stops early for lack of a location.
                resetSos();
                monitorCreate();
            }
        }.start();
    }

    /**
     * Called on release, on gesture cancel and on finish. Cancelling a running timer stops
     * onFinish from firing, so no case is created.
     */
    void resetSos() {
        mSosCoundown.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isRuning = false;
    }

    /**
     * Needs the presenter's last known location. Without one it shows an error dialog and sends
     * nothing. Otherwise it posts a PANIC case at those coordinates through the inherited
     * enqueueNInitDialog. On response it cancels the background alarm if used, closes this screen,
     * stores the new case id, vibrates for one second and opens the talk screen.
     */
    public void monitorCreate() {
        Location location = activatedPresenter.getLastLocation();
        if (location == null) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorGetGPSLocation)
                    .show();
            return;
        }
        LatLng currenLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        RequestPostEmergencyCaseCreate requestModel = new RequestPostEmergencyCaseCreate();
        requestModel.setType("PANIC");
        requestModel.setLatitude(currenLatLng.latitude);
        requestModel.setLongitude(currenLatLng.longitude);
        requestModel.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case object) {
                if (Application.getInstance().isSupportRuningBackground){
                    Application.getInstance().cancelAlarm();
                }
                finish();
                // Stores the new case id under Extra.EXTRA_ID through SaveGame.
                SaveGame.getInstance().saveScore(Extra.EXTRA_ID, object.id);
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
                Intent intent = new Intent(MonitorActivatedModeActivity.this, ActivatedTalkActivity.class);
                // The new case takes this case's monitored destination, so the talk screen, opened
                // with the show-map flag, still has that destination.
                object.monitorDestination = caseData.monitorDestination;
                intent.putExtra(Extra.EXTRA_OBJECT, object);
                intent.putExtra(Extra.EXTRA_SHOW_MAP, true);
                startActivity(intent);

                // Clears the countdown guard after the case is created.
                isRuning = false;
            }
        });
        enqueueNInitDialog(requestModel);
    }

    /**
     * Formats milliseconds as zero-padded minutes and leftover seconds. For example, 125000 ms
     * gives 2 minutes and 125 − 120 = 5 seconds, so "02:05".
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    private TextView mTotalAcknowledged;

    /**
     * Starts or stops recording based on the flag the UiView listener passes in.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Same dispatch for playback of the recording file.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Plays the file at mFileName. If prepare fails it only logs, and the player object stays held
     * until stopPlaying or onStop releases it.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(getClass().getName(), "prepare() failed");
        }
    }

    /**
     * Expects a player created by startPlaying, because it dereferences mPlayer without a null
     * check.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * Follows the MediaRecorder order: source, then output format, then file and encoder, then
     * prepare, then start. Setting these out of order makes the recorder reject the calls.
     */
    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(getClass().getName(), "prepare() failed");
            // Nothing is recorded, so no earlier recording is left to be sent as this one.
            mRecorder.release();
            mRecorder = null;
            new File(mFileName).delete();
            return;
        }

        mRecorder.start();
    }

    /**
     * Releases the recorder and player without stopping them first. Leaving both null makes a
     * later stopRecording a no-op.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stops presenter location updates. Unregistering is wrapped in a try because it fails if the
     * receiver was never registered.
     */
    @Override
    protected void onDestroy() {
        activatedPresenter.stopUpdateLocation();
        try {
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registered in onResume but unregistered only in onDestroy, so broadcasts are still
        // handled while the screen is paused or stopped.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Extra.ACTION_DEACTIVATE);
        intentFilter.addAction(Extra.EXTRA_UPDATE_GPS_CASE);
        intentFilter.addAction(Extra.ACTION_LOCATION);
        try {
            registerReceiver(broadcastReceiver, intentFilter);
        }catch (Exception e){

        }
        super.onResume();
    }

    /**
     * Does nothing when no recorder exists, for example after a failed prepare or after onStop
     * released it.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // No audio was captured, so the output file is not valid and is not sent.
                new File(mFileName).delete();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Called once from onCreate. Results are appended without clearing the list. On error only the
     * loading dialog is dismissed and the list stays empty.
     */
    void getEmergencyMessageList() {
        initDialog();
        RequestGetPresetMessageList requestModel = new RequestGetPresetMessageList();
        requestModel.setResponseListener(new ResponseBase.Listener<List<EmergencyMessage>>() {
            @Override
            public void onResponse(ResponseBase response, List<EmergencyMessage> object) {
                listData.addAll(object);
                emergencyMessageAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        requestModel.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestModel);
    }

    /**
     * Sends text to the current case id. Any response clears the input, and a toast appears only
     * for a Success code. On a transport error the text stays for another try.
     */
    void sendBroadcast(String message) {
        initDialog();
        RequestSendBroadcast requestModel = new RequestSendBroadcast();
        requestModel.setEmergencyCaseId(caseData.id);
        requestModel.setMessage(message);
        requestModel.setResponseListener(new ResponseBase.Listener<BroadcastMessage>() {
            @Override
            public void onResponse(ResponseBase response, BroadcastMessage object) {
                Log.d("", "" + object);
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    Toast.makeText(MonitorActivatedModeActivity.this, R.string.send_broadcast_success, Toast.LENGTH_SHORT).show();
                }
                uiView.setTextEmpty();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        requestModel.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestModel);
    }

    /**
     * Does nothing, not even show a dialog, when the file is null or missing. Otherwise it
     * converts the recording to MP3 and uploads the converted file for this case. Every success or
     * failure path dismisses the loading dialog and shows a toast.
     */
    void sendBroadcast(File audio) {
        if (audio != null && audio.exists()) {
            initDialog();
            AndroidAudioConverter.with(this)
                    .setFile(audio)
                    .setFormat(AudioFormat.MP3)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            RequestEmergencyBroadcastAudio requestModel = new RequestEmergencyBroadcastAudio();
                            requestModel.setEmergencyCaseId(caseData.id);
                            requestModel.setAudio(convertedFile);
                            requestModel.setResponseListener(new ResponseBase.Listener<BroadcastMessage>() {
                                @Override
                                public void onResponse(ResponseBase response, BroadcastMessage object) {
                                    if (response.getResponseCode() == ResponseBase.Code.Success) {
                                        Toast.makeText(MonitorActivatedModeActivity.this, R.string.audio_sent_success, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MonitorActivatedModeActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                                    }
                                    loadingDialog.dismiss();
                                }
                            });
                            requestModel.setErrorListener(new ResponseBase.ErrorListener() {
                                @Override
                                public void onErrorResponse(ResponseError error) {
                                    Toast.makeText(MonitorActivatedModeActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                }
                            });
                            CustomHttpConnection.getInstance().enqueue(requestModel);
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Toast.makeText(MonitorActivatedModeActivity.this, R.string.convert_audio_error, Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }).convert();
        }
    }

    /**
     * Shows the sum of the group, family and public acknowledgments. For example, 2 + 1 + 5 shows
     * 8. Runs at creation and on each EXTRA_UPDATE_GPS_CASE broadcast.
     */
    void updateAcknowledged(Case myCase) {
        mTotalAcknowledged.setText(getString(R.string.total_acknowledged_value, myCase.acknowledgedGroup + myCase.acknowledgedFamily + myCase.acknowledgedPublic));
    }

    /**
     * The destination marker is placed only once, here, when the map becomes available.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        addSearchLocation(caseData.monitorDestination.latitude, caseData.monitorDestination.longitude);
    }

    @Override
    public void onLocationResult(Location location) {

    }

    /**
     * The first call creates a marker with an icon drawn from the target layout, and later calls
     * only move it. It is called only from onMapReady, so mMap is set.
     */
    void addSearchLocation(double lat, double lng) {
        final LatLng position = new LatLng(lat, lng);
        if (searchMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_target_mark, null))));
            searchMarker = mMap.addMarker(markerOptions);
        } else {
            searchMarker.setPosition(position);
        }
    }

    void addCurrentLocation(double lat, double lng) {
        // A location that arrives before the map is ready is skipped; the next one is drawn.
        if (mMap == null) return;
        final LatLng position = new LatLng(lat, lng);
        if (currentMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(position);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(((LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.content_avatar_mark, null))));
            try {
                currentMarker = mMap.addMarker(markerOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The camera zooms to level 16 only when the marker is first created. Later fixes only
            // move the marker, so the user's own panning is not overridden. If addMarker threw,
            // currentMarker stays null and the next fix tries again.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        } else {
            currentMarker.setPosition(position);
        }
    }

    /**
     * Measures the detached view with unspecified specs so it takes its natural size, lays it out
     * at that size and returns its drawing-cache bitmap for use as a marker icon.
     */
    Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
