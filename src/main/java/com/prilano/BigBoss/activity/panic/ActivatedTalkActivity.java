/*
 * Screen shown while a panic case is active: the user broadcasts typed text, a preset message or a
 * recorded voice clip for the case, and watches live acknowledgement counts. onCreate reads the
 * Case from the intent, starts location reporting either through Application's alarm or through
 * ActivatedPresenter, and loads preset messages into a hidden list. UiView drives recording
 * through the shared mStartRecording toggle; a finished clip is converted to MP3 and uploaded,
 * while text goes through RequestSendBroadcast. A receiver registered in onResume refreshes the
 * counts on GPS case updates and closes the screen on deactivation, and leaving goes through
 * VerifyPinActivity.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyBroadcastAudio;
import com.prilano.BigBoss.Request.RequestGetPresetMessageList;
import com.prilano.BigBoss.Request.RequestSendBroadcast;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.monitor.MonitoringActivity;
import com.prilano.BigBoss.adapter.PanicEmergencyMessageAdapter;
import com.prilano.BigBoss.model.BroadcastMessage;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.object.EmergencyMessage;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.view.UiView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivatedTalkActivity extends BaseActivity {

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Toggle shared by onStart, onCancel and onFinish: true means the next call starts recording,
     * false means it stops. Each callback flips it after acting, so starts and stops must
     * alternate; e.g. onStart starts and sets false, then onFinish stops and sets it back to true.
     */
    boolean mStartRecording = true;
    /**
     * Recording path set in onCreate from the external cache directory; the recorder writes here
     * and onFinish sends the file found here.
     */
    private static String mFileName;
    private TextView mCloseGroup;
    private TextView mFamilyValue;
    private TextView mWithinUser;
    private UiView uiView;
    private RecyclerView mRecyclerView;
    private Case caseData;
    private ActivatedPresenter activatedPresenter;
    /**
     * Backing list shared with emergencyMessageAdapter; it is filled in place, so the adapter sees
     * new items after notifyDataSetChanged.
     */
    private List<EmergencyMessage> listData = new ArrayList<>();
    private PanicEmergencyMessageAdapter emergencyMessageAdapter;
    /**
     * Taken from Extra.EXTRA_SHOW_MAP; it decides whether the map menu is inflated.
     */
    private boolean isShowMap;

    @Override
    public void onBackPressed() {
        // Back first hides the preset message list if it is showing; only when the list is already
        // hidden does back open PIN verification instead of closing the screen.
        if (mRecyclerView.getVisibility() == View.GONE)
            startVerifyPinActivity();
        else mRecyclerView.setVisibility(View.GONE);
    }

    void startVerifyPinActivity() {
        Intent intent = new Intent(this, VerifyPinActivity.class);
        // The current case is handed to the PIN screen in the intent.
        intent.putExtra(Extra.EXTRA_OBJECT, caseData);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activated_talk);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mCloseGroup = (TextView) findViewById(R.id.close_group);
        mFamilyValue = (TextView) findViewById(R.id.family_value);
        mWithinUser = (TextView) findViewById(R.id.within_5km_user);

        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        // Shows the intent's acknowledgement counts right away; it needs the three TextViews found
        // just above, so it cannot move earlier.
        updateAcknowledged(caseData);
        activatedPresenter = new ActivatedPresenter(this);
        isShowMap = getIntent().getBooleanExtra(Extra.EXTRA_SHOW_MAP, false);
        // With background running supported, Application's alarm is started for the case id;
        // otherwise the presenter requests location updates for this screen. onDestroy stops the
        // presenter's updates in both branches.
        if (Application.getInstance().isSupportRuningBackground) {
            Application.getInstance().startAlarm(caseData.id);
        } else activatedPresenter.initLocation();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        emergencyMessageAdapter = new PanicEmergencyMessageAdapter(this, listData);
        mRecyclerView.setAdapter(emergencyMessageAdapter);
        emergencyMessageAdapter.setOnItemClick(new PanicEmergencyMessageAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position, EmergencyMessage emergencyMessage) {
                // uiView is assigned further down in onCreate, but item clicks only arrive after
                // onCreate returns, so it is set by then.
                uiView.setText(emergencyMessage.message);
                mRecyclerView.setVisibility(View.GONE);
            }
        });
        // The preset list starts hidden; onAdd and back toggle it.
        mRecyclerView.setVisibility(View.GONE);
        final TextView displayTotalReached = (TextView) findViewById(R.id.displayTotalReached);
        uiView = (UiView) findViewById(R.id.input_layout);
        uiView.setListener(new UiView.Listener() {
            @Override
            public void onStart() {
                Log.d(getClass().getName(), "onStart");
                // Each recorder callback passes the current toggle to onRecord and then flips it.
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
            }

            @Override
            public void onCancel() {
                // Cancel stops the recording the same way finish does but sends nothing.
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
            }

            @Override
            public void onFinish() {
                Log.d(getClass().getName(), "onFinish");
                onRecord(mStartRecording);
                mStartRecording = !mStartRecording;
                // The clip is sent only if the file exists; startRecording and stopRecording
                // delete it on failure, so a failed take is skipped by sendBroadcast(File).
                sendBroadcast(new File(mFileName));
            }

            @Override
            public void onSend(String content) {
                sendBroadcast(content);
            }

            @Override
            public void onAdd() {
                if (mRecyclerView.getVisibility() == View.GONE)
                    mRecyclerView.setVisibility(View.VISIBLE);
                else mRecyclerView.setVisibility(View.GONE);
            }
        });
        // reachOutNo is shown as the total number reached.
        if (caseData != null)
            displayTotalReached.setText(String.valueOf(caseData.reachOutNo));

        // Record to the external cache directory
        mFileName = getExternalCacheDir().getAbsolutePath();
        // The name is fixed, so every recording replaces the previous one.
        mFileName += "/audiorecordtest.mp3";

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVerifyPinActivity();
            }
        });

        // Loads the converter when the screen is created; sendBroadcast(File) depends on it for
        // conversion, and a load failure is only logged.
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
        // Preset messages are fetched after the adapter exists, because the response handler
        // updates it.
        getEmergencyMessageList();
    }

    /**
     * Formats as mm:ss, giving minutes and then the seconds left after whole minutes; e.g. 125000
     * ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes above 99 print with more
     * digits.
     */
    private String getHumanTimeText(long milliseconds) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * true starts a new recording, false stops the current one.
     */
    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Plays the last recording from mFileName; a failed prepare only writes a log entry.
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
     * Releases the player; mPlayer is dereferenced, so startPlaying must have run first.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    private void startRecording() {
        // A new recorder is built for each take; source, output format, output file and encoder
        // are set in that order before prepare.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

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

        // start runs only after prepare has succeeded.
        mRecorder.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here whenever the screen stops ends a recording in progress without sending
        // it; the null lets stopRecording skip it later.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's location updates before unregistering; the try swallows the
        // exception thrown when the receiver is not registered.
        activatedPresenter.stopUpdateLocation();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Listens for deactivation and for the GPS case updates broadcast by ActivatedPresenter;
        // exceptions from registering are swallowed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Extra.ACTION_DEACTIVATE);
        intentFilter.addAction(Extra.EXTRA_UPDATE_GPS_CASE);
        try {
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
        super.onResume();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deactivation closes this screen; a GPS update carries the server's latest Case,
            // whose counts replace the ones shown.
            if (intent.getAction().equals(Extra.ACTION_DEACTIVATE)) {
                ActivatedTalkActivity.this.finish();
            } else if (intent.getAction().equals(Extra.EXTRA_UPDATE_GPS_CASE)) {
                Case myCase = (Case) intent.getSerializableExtra(Extra.EXTRA_OBJECT);
                updateAcknowledged(myCase);
            }
        }
    };

    private void stopRecording() {
        // mRecorder is null when recording never started or prepare failed, so stopping does
        // nothing then.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // No audio was captured, so the output file is not valid and is not sent.
                new File(mFileName).delete();
            }
            // The recorder is released whether or not stop threw.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Shows the loading dialog and appends the server's preset messages to listData; both
     * callbacks dismiss the dialog.
     */
    void getEmergencyMessageList() {
        initDialog();
        RequestGetPresetMessageList requestGetPresetMessageList = new RequestGetPresetMessageList();
        requestGetPresetMessageList.setResponseListener(new ResponseBase.Listener<List<EmergencyMessage>>() {
            @Override
            public void onResponse(ResponseBase response, List<EmergencyMessage> content) {
                // Appends without clearing; onCreate is the only caller here.
                listData.addAll(content);
                emergencyMessageAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        requestGetPresetMessageList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetPresetMessageList);
    }

    void sendBroadcast(String message) {
        initDialog();
        RequestSendBroadcast requestSendBroadcast = new RequestSendBroadcast();
        // The message is tied to the case passed in the intent.
        requestSendBroadcast.setEmergencyCaseId(caseData.id);
        requestSendBroadcast.setMessage(message);
        requestSendBroadcast.setResponseListener(new ResponseBase.Listener<BroadcastMessage>() {
            @Override
            public void onResponse(ResponseBase response, BroadcastMessage content) {
                Log.d("", "" + content);
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    Toast.makeText(ActivatedTalkActivity.this, R.string.send_broadcast_success, Toast.LENGTH_SHORT).show();
                }
                // The input is cleared even on a non-success code, and the dialog is dismissed
                // only if it is still showing.
                uiView.setTextEmpty();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }
        });

        requestSendBroadcast.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestSendBroadcast);
    }

    /**
     * Converts the recorded clip to MP3 and uploads the converted file for this case; a missing
     * file means no dialog and no request. The dialog is dismissed on a conversion failure, on any
     * response code and on a network error.
     */
    void sendBroadcast(File file) {
        if (file == null || !file.exists())
            return;
        initDialog();
        AndroidAudioConverter.with(this)
                .setFile(file)
                .setFormat(AudioFormat.MP3)
                .setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        RequestEmergencyBroadcastAudio request = new RequestEmergencyBroadcastAudio();
                        request.setEmergencyCaseId(caseData.id);
                        request.setAudio(convertedFile);
                        request.setResponseListener(new ResponseBase.Listener<BroadcastMessage>() {
                            @Override
                            public void onResponse(ResponseBase response, BroadcastMessage content) {
                                if (response.getResponseCode() == ResponseBase.Code.Success)
                                    Toast.makeText(ActivatedTalkActivity.this, R.string.audio_sent_success, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(ActivatedTalkActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        });

                        request.setErrorListener(new ResponseBase.ErrorListener() {
                            @Override
                            public void onErrorResponse(ResponseError error) {
                                Toast.makeText(ActivatedTalkActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                            }
                        });

                        CustomHttpConnection.getInstance().enqueue(request);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Toast.makeText(ActivatedTalkActivity.this, R.string.convert_audio_error, Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                    }
                })
                .convert();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu when the map was not requested.
        if (isShowMap) {
            getMenuInflater().inflate(R.menu.activated_menu, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_open_map:
                // Opens the monitoring screen for this case.
                Intent intent = new Intent(this, MonitoringActivity.class);
                intent.putExtra(Extra.EXTRA_OBJECT, caseData);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the three acknowledgement counters from a Case: group, family and public, the last
     * shown in the within-5 km field. myCase must be non-null because its fields are read
     * directly.
     */
    void updateAcknowledged(Case myCase) {
        mCloseGroup.setText(String.valueOf(myCase.acknowledgedGroup));
        mFamilyValue.setText(String.valueOf(myCase.acknowledgedFamily));
        mWithinUser.setText(String.valueOf(myCase.acknowledgedPublic));
    }
}
