/*
 * Shows one emergency case on a map with its owner's profile and latest broadcast message, and
 * lets the user switch between cases by tapping user markers. In monitor mode it also shows each
 * case's destination marker and the destination address. The case list and the selected case come
 * from intent extras. Unless the case is deactivated, a timer re-fetches the list of the same type
 * every five seconds and passes it through updateAllMark and updateSelectedInfo. Markers are kept
 * in storeMarker by owner email, so later polls move existing markers instead of adding new ones.
 * Audio broadcasts are downloaded once, their local path is recorded in a Room database, and they
 * are played with a play/pause toggle held in mStartPlaying.
 */
package com.prilano.BigBoss.activity.panic;

import android.arch.persistence.room.Room;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyBroadcastAudioDownload;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseAcknowledged;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseList;
import com.prilano.BigBoss.Request.RequestPostEmergencyBroadcastHistory;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.ReportPageActivity;
import com.prilano.BigBoss.activity.profile.PublicProfileActivity;
import com.prilano.BigBoss.database.AppDatabase;
import com.prilano.BigBoss.database.MessageDB;
import com.prilano.BigBoss.dialog.ReportListDialogFragment;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.StringUtil;
import com.prilano.BigBoss.util.TimeUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class PanicInfoActivity extends BaseActivity implements OnMapReadyCallback, ReportListDialogFragment.Listener {

    /**
     * Holds the action sheet opened by the more button so onReportClicked can dismiss it after a
     * choice; it is null until the sheet is first opened.
     */
    public ReportListDialogFragment bottomSheetBehavior;
    /**
     * When true, destination markers and the destination address are shown in addition to the
     * owner's position.
     */
    private boolean isMonitor;
    private GoogleMap mMap;
    /**
     * The case whose details are displayed; it is replaced on marker taps and, on each poll, by
     * the list entry with the same owner email.
     */
    Case selectedCase;
    /**
     * Cases drawn on the map; getEmergencyList refills this same list object rather than replacing
     * it.
     */
    List<Case> cases;
    private TextView mName, mCreateAt, mMessage, mAddress;
    private SimpleDraweeView mAvatar;
    private int position;
    private boolean isOpenMessage;
    private MediaPlayer mPlayer = null;
    private MediaPlayer mSiren;
    private String mFileName;
    /**
     * Next action of the audio button: true means the next call starts playback, false means it
     * stops; playAction flips it after each action.
     */
    boolean mStartPlaying = true;
    boolean isPlaySound;
    Timer mTimer;

    /**
     * User markers are keyed by the owner's email and destination markers by the same email behind
     * a fixed prefix, so each owner has at most one of each.
     */
    HashMap<String, StoreMarker> storeMarker = new HashMap<>();

    private AppDatabase db;
    private ImageView mAudio;
    /**
     * Latest broadcast of the selected case, set by emergencyBroadcastHistory; the audio button
     * reads its id and content.
     */
    Case singleCaseData;
    /**
     * Button whose icon playAction switches between play and pause; it is assigned on tap, before
     * any playback starts.
     */
    ImageView mPlayStatus;
    /**
     * Read from EXTRA_TYPE; when true, no polling timer is started and only the selected case is
     * drawn.
     */
    boolean isDeactivated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Room database with one row per broadcast message id, recording whether its audio was
        // downloaded and where it was saved.
        db = Room.databaseBuilder(PanicInfoActivity.this,
                AppDatabase.class, "database-bigboss").build();

        isMonitor = getIntent().getBooleanExtra(Extra.EXTRA_IS_MONITOR, false);
        isDeactivated = getIntent().getBooleanExtra(Extra.EXTRA_TYPE,false);
        cases = (List<Case>) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        selectedCase = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT2);
        isOpenMessage = getIntent().getBooleanExtra(Extra.EXTRA_OPEN_MESSAGE, false);
        isPlaySound = getIntent().getBooleanExtra(Extra.EXTRA_IS_PLAY_SOUND, false);

        // The views must be looked up before updateSelectedInfo runs, because it writes into them.
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);

        mName = (TextView) findViewById(R.id.name);
        mCreateAt = (TextView) findViewById(R.id.createAt);
        mMessage = (TextView) findViewById(R.id.message);
        mAudio = (ImageView) findViewById(R.id.audio);
        mAddress = (TextView) findViewById(R.id.address);

        if (isPlaySound) {
            // The siren player is kept so that onDestroy releases it.
            mSiren = MediaPlayer.create(this, R.raw.siren_noise);
            mSiren.start();
        }
        updateSelectedInfo();

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PanicInfoActivity.this, PublicProfileActivity.class);
                intent.putExtra(Extra.EXTRA_OBJECT, selectedCase);
                startActivity(intent);
            }
        });

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later; until then updateAllMark returns early, so polls that arrive
        // first only refresh the text views.
        mapFragment.getMapAsync(this);

        if(!isDeactivated) {
            mTimer = new Timer();
            // Fires immediately and then every 5000 ms on the timer's own thread; each run only
            // enqueues a request, and its response listener handles the result.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    getEmergencyList(selectedCase.type);
                }
            }, 0, 5000);
        }

        // Loads the latest broadcast for the initial case, which also fills singleCaseData for the
        // audio button.
        emergencyBroadcastHistory(selectedCase);

        mAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudio.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                mPlayStatus = mAudio;
                // Runs off the main thread because Room does not allow queries on it by default.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MessageDB messageDB = db.messageDao().findById(singleCaseData.id);
                        // On the first tap for this message, a row is inserted before downloading
                        // so that downloadFile's completion step can find and update it.
                        if(messageDB == null) {
                            messageDB = new MessageDB();
                            messageDB.messageId = singleCaseData.id;
                            db.messageDao().insertAll(messageDB);
                            try {
                                downloadFile(mAudio, singleCaseData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            if(!messageDB.downloaded) {
                                try {
                                    downloadFile(mAudio, singleCaseData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // The audio was already downloaded, so the stored file is played
                                // without a network call.
                                mFileName = messageDB.path;
                                playAction(mAudio);
                            }
                        }
                    }
                });
            }
        });

        // When the caller asked for it, the chat for the case opens on top of this screen right
        // away.
        if(isOpenMessage) {
            Intent intent = new Intent(PanicInfoActivity.this, PanicMessageActivity.class);
            intent.putExtra(Extra.EXTRA_OBJECT, selectedCase);
            startActivity(intent);
        }

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior = (
                        ReportListDialogFragment.newInstance(selectedCase));
                bottomSheetBehavior.show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Refreshes the header for selectedCase; it also runs on every poll, so the acknowledged
     * request is sent again each time.
     */
    private void updateSelectedInfo() {
        getEmergencyCaseAcknowledged(selectedCase);

        mAvatar.setImageURI(
                Uri.parse(StringUtil.imageUrl(selectedCase.owner.getProfilePictureName())));

        mName.setText(selectedCase.owner.getUserName());
        getSupportActionBar().setTitle(selectedCase.owner.getUserName());
        // The address line is written only in monitor mode with a known destination address;
        // otherwise it keeps its previous text.
        if(selectedCase != null && selectedCase.monitorDestination != null && selectedCase.monitorDestination.address != null && isMonitor) {
            mAddress.setText(getString(R.string.dest_value, selectedCase.monitorDestination.address));
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        updateAllMark();
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Case markerData = (Case) marker.getTag();
                Log.d(getClass().getName(), "lol "+markerData.isCanClick);
                // User markers carry a copy with isCanClick true and destination markers carry a
                // case with it false, so only a tap on a person changes the selection.
                if (markerData.isCanClick) {
                    selectedCase = markerData;
                    emergencyBroadcastHistory(selectedCase);
                    updateSelectedInfo();
                }
                // Returning false keeps the map's default marker behaviour, such as moving the
                // camera to the marker.
                return false;
            }
        });
    }

    void updateAllMark() {
        if(mMap == null) return;
        // A deactivated case is shown alone, with the camera zoomed to level 16 on its position.
        if(isDeactivated) {
            addUserMarker(selectedCase);
            addTargetMarker(selectedCase);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedCase.latitude, selectedCase.longitude), 16));
        }else {
            for (Case aCase : cases) {
                // An owner with no marker yet gets new user and destination markers; the camera
                // moves only for the selected owner, and only on that first pass.
                if (storeMarker.get(aCase.owner.email) == null) {
                    addUserMarker(aCase);
                    addTargetMarker(aCase);
                    if (selectedCase.owner.email.equals(aCase.owner.email)) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aCase.latitude, aCase.longitude), 16));
                    }
                } else {
                    // An existing marker is moved and re-tagged with a fresh clickable copy
                    // instead of being recreated.
                    Case caseData = caseCopy(aCase);
                    storeMarker.get(aCase.owner.email).mapMarker.setTag(caseData);
                    storeMarker.get(aCase.owner.email).mapMarker.setPosition(new LatLng(aCase.latitude, aCase.longitude));
                    // caseCopy marks its source clickable, so the flag is cleared here before the
                    // same object is tagged onto the destination marker, keeping that marker
                    // unclickable.
                    aCase.isCanClick = false;
                    if (storeMarker.get("13579" + aCase.owner.email) != null) {
                        storeMarker.get("13579" + aCase.owner.email).mapMarker.setTag(aCase);
                    }
                }
            }
        }
    }

    /**
     * Renders the owner's name layout as a bitmap icon at the case position and records the marker
     * under the owner's email. The tag is a separate copy, so flags set later on aCase do not
     * change it.
     */
    void addUserMarker(Case aCase) {
        Case caseData = caseCopy(aCase);

        LatLng markerPosition = new LatLng(aCase.latitude, aCase.longitude);

        MarkerOptions markerOptions = new MarkerOptions().position(markerPosition);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View profileInclude = inflater.inflate(R.layout.content_avatar_mark, null);
        ((TextView)profileInclude.findViewById(R.id.userName)).setText(aCase.owner.getUserName());

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(profileInclude)));
        StoreMarker store = new StoreMarker();
        store.mapMarker = mMap.addMarker(markerOptions);
        aCase.isCanClick = true;
        store.mapMarker.setTag(caseData);
        storeMarker.put(aCase.owner.email, store);
        Log.d(getClass().getName(), "caseData "+aCase);
    }

    /**
     * Copies the fields used by the markers and the detail view into a new Case; owner and
     * monitorDestination are references shared with the source, and both objects come out marked
     * clickable.
     */
    Case caseCopy( Case aCase) {
        Case caseData = new Case();
        caseData.id = aCase.id;
        caseData.latitude = aCase.latitude;
        caseData.longitude = aCase.longitude;
        caseData.owner  = aCase.owner;
        caseData.type = aCase.type;
        caseData.monitorDestination = aCase.monitorDestination;
        caseData.owner.email = aCase.owner.email;
        aCase.isCanClick = true;
        caseData.isCanClick = true;
        return caseData;
    }

    void addTargetMarker(Case aCase) {
        if(!isMonitor) return;
        if(aCase.monitorDestination == null) return;
        // A latitude or longitude of exactly zero counts as no destination, so a point on the
        // equator or the prime meridian is skipped as well.
        if(aCase.monitorDestination.latitude == 0 || aCase.monitorDestination.longitude == 0) return;
        LatLng markerPosition = new LatLng(aCase.monitorDestination.latitude, aCase.monitorDestination.longitude);

        MarkerOptions markerOptions = new MarkerOptions().position(markerPosition);
        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View profileInclude = inflater.inflate(R.layout.content_target_mark, null);
        ((TextView)profileInclude.findViewById(R.id.userName)).setText(aCase.owner.getUserName());

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(profileInclude)));
        StoreMarker store = new StoreMarker();
        store.mapMarker = mMap.addMarker(markerOptions);
        // The tag is the case itself with isCanClick false, so onMarkerClick ignores taps on this
        // marker.
        aCase.isCanClick = false;
        store.mapMarker.setTag(aCase);
        storeMarker.put("13579"+aCase.owner.email, store);
    }

    void getEmergencyList(String caseType) {
        RequestGetEmergencyCaseList requestGetEmergencyCaseList = new RequestGetEmergencyCaseList(caseType);
        requestGetEmergencyCaseList.setResponseListener(new ResponseBase.Listener<List<Case>>() {
            @Override
            public void onResponse(ResponseBase response, List<Case> object) {
                // The list is emptied and refilled so the object iterated by updateAllMark stays
                // the same.
                cases.clear();
                cases.addAll(object);
                for(int i=0;i<cases.size();i++) {
                    // Matching by owner email lets selectedCase follow the same person to the
                    // fresh object and pick up the new position.
                    if(selectedCase.owner.email.equals(cases.get(i).owner.email)) {
                        selectedCase = cases.get(i);
                    }
                }
                updateAllMark();
                updateSelectedInfo();
            }
        });
        // Failed polls are ignored; the next timer tick tries again.
        requestGetEmergencyCaseList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {

            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetEmergencyCaseList);
    }

    /**
     * Moves an existing user marker, first applying its stored icon bitmap when one is set; an
     * owner without a marker is left alone.
     */
    void updateUserMarker(Case aCase) {
        if (storeMarker.get(aCase.owner.email) == null) return;

        LatLng markerPosition = new LatLng(aCase.latitude, aCase.longitude);

        StoreMarker store = storeMarker.get(aCase.owner.email);
        if (store.markerImage == null) {
            store.mapMarker.setPosition(markerPosition);
        } else {
            if (store.markerImage != null) {
                store.mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(store.markerImage));
            }
            store.mapMarker.setPosition(markerPosition);
        }
    }

    /**
     * Same as updateUserMarker for the destination marker under the prefixed key, and only in
     * monitor mode.
     */
    void updateTargetMarker(Case aCase) {
        if(!isMonitor) return;
        if (storeMarker.get("13579"+aCase.owner.email) == null) return;
        LatLng markerPosition = new LatLng(aCase.monitorDestination.latitude, aCase.monitorDestination.longitude);

        StoreMarker store = storeMarker.get("13579"+aCase.owner.email);
        if (store.markerImage == null) {
            store.mapMarker.setPosition(markerPosition);
        } else {
            if (store.markerImage != null) {
                store.mapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(store.markerImage));
            }
            store.mapMarker.setPosition(markerPosition);
        }
    }

    Bitmap convertViewToBitmap(View view) {
        //Pre-measure the view so that height and width don't be zero
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the view out at its measured size, so the bitmap is exactly as large as the content
        // needs.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.panic_view_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The chat action opens the message screen for the selected case; all other items go
            // to the superclass.
            case R.id.action_chat:
                Intent intent = new Intent(PanicInfoActivity.this, PanicMessageActivity.class);
                intent.putExtra(Extra.EXTRA_OBJECT, selectedCase);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Map entry pairing a marker with an optional icon bitmap that the update methods reapply
     * before moving the marker.
     */
    class StoreMarker {
        public Marker mapMarker;
        public Bitmap markerImage;
        public String url;
    }

    /**
     * Shows the loading dialog, then asks the server for the case's broadcast history and displays
     * its newest entry.
     */
    public void emergencyBroadcastHistory(Case aCase) {
        initDialog();
        RequestPostEmergencyBroadcastHistory requestPostEmergencyBroadcastHistory = new RequestPostEmergencyBroadcastHistory(aCase.id);
        requestPostEmergencyBroadcastHistory.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(PanicInfoActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();

            }
        });

        requestPostEmergencyBroadcastHistory.setResponseListener(new ResponseBase.Listener<List<Case>>() {
            @Override
            public void onResponse(ResponseBase response, List<Case> object) {
                if (object.size() != 0) {
                    // The last element is taken as the latest broadcast; with three entries, index
                    // 2 is used.
                    singleCaseData = object.get(object.size() - 1);
                    mCreateAt.setText(TimeUtils.getTimeAgo(singleCaseData.createdAt.getTime(), PanicInfoActivity.this));
                    mCreateAt.setVisibility(View.VISIBLE);
                    // Types other than TEXT and AUDIO leave both views as they were.
                    switch (singleCaseData.type) {
                        case "TEXT":
                            mMessage.setText(singleCaseData.content);
                            mAudio.setVisibility(View.GONE);
                            mMessage.setVisibility(View.VISIBLE);
                            break;
                        case "AUDIO":
                            mMessage.setVisibility(View.GONE);
                            mAudio.setVisibility(View.VISIBLE);
                            mAudio.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                            break;
                    }
                } else {
                    // With no history, both message views are hidden and the text is cleared so an
                    // earlier case's message does not remain.
                    mAudio.setVisibility(View.GONE);
                    mMessage.setVisibility(View.GONE);
                    mMessage.setText("");
                }
                dismissLoadingDialog();
            }
        });

        CustomHttpConnection.getInstance().enqueue(requestPostEmergencyBroadcastHistory);
    }

    /**
     * Posts to the main thread because it is called from database and network threads. Each call
     * does the opposite of the last: with mStartPlaying true it starts playback, shows pause and
     * flips to false, so the next call (a tap or the end of the track) stops playback and shows
     * play.
     */
    void playAction(ImageView mImage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPlay(mPlayStatus, mStartPlaying);
                if (mStartPlaying) {
                    mPlayStatus.setImageResource(R.drawable.ic_pause_circle_filled_black_24dp);
                } else {
                    mPlayStatus.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                }
                mStartPlaying = !mStartPlaying;
            }
        });
    }

    private void onPlay(ImageView mImage, boolean start) {
        if (start) {
            startPlaying(mImage);
        } else {
            stopPlaying();
        }
    }

    private void startPlaying(ImageView mImage) {
        mPlayer = new MediaPlayer();
        // When the track ends, playAction runs again, which stops the player and resets the icon
        // to play.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playAction(mImage);
            }
        });
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(getClass().getName(), "prepare() failed");
        }
    }

    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
    }

    public void downloadFile(ImageView mImage, Case singleCaseData) throws Exception {

        // The request is built on the main thread so the loading dialog can be shown; the network
        // call itself runs asynchronously.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDialog();

                RequestEmergencyBroadcastAudioDownload requestAudioDownload = new RequestEmergencyBroadcastAudioDownload();
                // The message content serves as the audio id and later as the local file name.
                requestAudioDownload.setAudioId(singleCaseData.content);


                okhttp3.Request.Builder okHpptBuilder = new okhttp3.Request.Builder()
                        .url(BuildConfig.SERVER_URL + "/emergencyBroadcast/audioDownload")
                        .post(requestAudioDownload.getBody());

                // The stored refresh token is sent as the Authorization header only when it is
                // present and non-empty.
                if (SaveGame.getInstance()
                        .loadString(Extra.PREF_REFRESH_TOKEN) != null
                        && !SaveGame.getInstance()
                        .loadString(Extra.PREF_REFRESH_TOKEN).isEmpty()) {
                    okHpptBuilder.addHeader("Authorization",
                            SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN));
                }

                okhttp3.Request request = okHpptBuilder.build();


                // OkHttp runs these callbacks on a background thread, so UI work inside them goes
                // through runOnUiThread.
                CustomHttpConnection.getInstance().httpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            loadingDialog.dismiss();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PanicInfoActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {

                            File downloadDir = Environment
                                    .getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS);
                            File file = new File(downloadDir, singleCaseData.content);
                            // The file name comes from server data, so the resolved file must stay
                            // inside Downloads; otherwise the body is closed and nothing is
                            // written.
                            if (!isInsideDirectory(downloadDir, file)) {
                                response.body().close();
                                loadingDialog.dismiss();
                                return;
                            }
                            // writeAll streams the whole body into the file, and the sink is
                            // closed in finally whether or not the write throws.
                            BufferedSink sink = Okio.buffer(Okio.sink(file));
                            try {
                                sink.writeAll(response.body().source());
                            } catch (IOException e) {
                                loadingDialog.dismiss();
                                throw e;
                            } finally {
                                // Make sure the whole file is closed
                                sink.close();
                            }

                            // The database row is updated on another thread while playback starts
                            // at once from the known path. The row exists because the click
                            // handler, this method's only caller, inserts it before downloading.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDB messageDB = db.messageDao().findById(singleCaseData.id);
                                    messageDB.downloaded = true;
                                    messageDB.path =  file.getAbsolutePath();
                                    db.messageDao().update(messageDB);
                                }
                            });
                            mFileName = file.getAbsolutePath();
                            playAction(mImage);
                        }

                        loadingDialog.dismiss();


                    }


                });
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "..", so a name such as "../x" resolves outside and
     * fails. Appending the separator means a base of /sdcard/Download does not accept
     * /sdcard/Downloads/a.mp3, which a plain prefix test would.
     */
    private boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and unregistering the receiver share one try block, so a failure in
        // either one, such as the receiver not being registered, is ignored.
        try {
            // mTimer is null when the case was deactivated.
            if (mTimer != null) mTimer.cancel();
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mSiren != null) {
            mSiren.release();
        }
        super.onDestroy();
    }

    /**
     * Reloads the latest broadcast when an intent with ACTION_UPDATE_MESSAGE is received.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Extra.ACTION_UPDATE_MESSAGE)) {
                emergencyBroadcastHistory(selectedCase);
            }
        }
    };

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Extra.ACTION_UPDATE_MESSAGE);
        try {
            // Registration happens on every resume, and any failure to register is ignored.
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }

        super.onResume();
    }

    /**
     * Sends the acknowledgement request for the case; both the response and any error are ignored.
     */
    void getEmergencyCaseAcknowledged(Case aCase) {
        RequestGetEmergencyCaseAcknowledged requestGetEmergencyCaseAcknowledged = new RequestGetEmergencyCaseAcknowledged(aCase.id);
        requestGetEmergencyCaseAcknowledged.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case object) {
            }
        });
        requestGetEmergencyCaseAcknowledged.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {

            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetEmergencyCaseAcknowledged);
    }

    /**
     * Handles the action sheet's choices: 0 opens the owner's profile, 1 opens the case position
     * in an external maps app, 2 opens the report page, and any other value only closes the sheet.
     */
    @Override
    public void onReportClicked(int type) {
        switch (type) {
            case 0:
                Intent intentProfile = new Intent(this, PublicProfileActivity.class);
                intentProfile.putExtra(Extra.EXTRA_OBJECT, selectedCase);
                startActivity(intentProfile);
                break;
            case 1:
                // Locale.US keeps a decimal point in %f, so 13.75 and 100.5 become
                // "geo:0,0?q=13.750000,100.500000" even on locales that use commas.
                String uri = String.format(Locale.US, "geo:0,0?q=%f,%f", selectedCase.latitude, selectedCase.longitude);
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
                break;
            case 2:
                Intent intentMessage = new Intent(this, ReportPageActivity.class);
                intentMessage.putExtra(Extra.EXTRA_OBJECT, selectedCase);
                startActivity(intentMessage);
                break;
        }
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.dismiss();
        }
    }
}
