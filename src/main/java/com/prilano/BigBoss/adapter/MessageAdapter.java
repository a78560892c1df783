/*
 * Binds a list of cases into a RecyclerView as either text rows or audio rows, chosen by each
 * case's type string. Tapping an audio row looks up a Room record keyed by the case id on a
 * background thread. A missing or not-yet-downloaded record leads downloadFile to fetch the audio
 * over OkHttp into the public Downloads folder, mark the record downloaded and start playback; a
 * downloaded record plays its stored path directly. One MediaPlayer serves all rows, and the
 * shared fields mStartPlaying, isPlayingPosition, mPlayStatus and mFileName tie taps, downloads
 * and playback together, so mFileName and mPlayStatus must be set before playAction runs.
 */
package com.prilano.BigBoss.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestEmergencyBroadcastAudioDownload;
import com.prilano.BigBoss.database.AppDatabase;
import com.prilano.BigBoss.database.MessageDB;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list itself, since only the reference is
     * assigned; RecyclerView positions index into it.
     */
    List<Case> cases = new ArrayList<>();
    Context mContext;
    /**
     * Icon of the most recently tapped audio row; playAction updates this view, not the ImageView
     * it is given.
     */
    ImageView mPlayStatus;
    /**
     * Absolute path that startPlaying hands to MediaPlayer; it is set from the database record or
     * from the fresh download just before playAction.
     */
    private String mFileName;
    private MediaPlayer mPlayer = null;
    /**
     * True when the next playAction should start playback and false when it should stop it;
     * playAction flips it after every call, including when prepare() fails.
     */
    boolean mStartPlaying = true;
    boolean mStartRecording = true;
    /**
     * Adapter position of the audio row last tapped, or -1 once playback is stopped or completes.
     */
    int isPlayingPosition = -1;

    AppDatabase db ;

    public MessageAdapter(Context context, List<Case> cases) {
        this.mContext = context;
        this.cases = cases;
        // Opens the Room database once per adapter; its queries run inside AsyncTask.execute
        // below, because Room rejects queries on the main thread by default.
        db = Room.databaseBuilder(context,
                AppDatabase.class, "database-bigboss").build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two constants below reach this switch.
        switch (viewType) {
            case TYPE_TEXT:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_other_message, parent, false);
                return new ViewHolderText(view);
            case TYPE_AUDIO:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_other_audio, parent, false);
                return new ViewHolderAudio(view1);
        }
        return null;

    }

    static final int TYPE_TEXT = 0;
    static final int TYPE_AUDIO = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Case itemCase = cases.get(position);
        // Dispatches on the case's type string; a type other than TEXT or AUDIO binds nothing, and
        // a null type throws NullPointerException as any String switch does.
        switch (itemCase.type) {
            case "TEXT":
                ((ViewHolderText) holder).setData(position, itemCase);
                break;
            case "AUDIO":
                ((ViewHolderAudio) holder).setData(position, itemCase);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps TEXT to 0 and AUDIO to 1; any other type falls back to the base adapter's value,
        // which is 0, so it gets the text layout.
        switch (cases.get(position).type) {
            case "TEXT":
                return TYPE_TEXT;
            case "AUDIO":
                return TYPE_AUDIO; // We have two types of views for Item
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return cases.size();
    }

    public class ViewHolderText extends RecyclerView.ViewHolder {
        View mView;
        private final TextView mMessage;

        public ViewHolderText(View itemView) {
            super(itemView);
            mView = itemView;
            mMessage = (TextView) itemView.findViewById(R.id.message);
        }


        public void setData(int position, Case itemCase) {
            mMessage.setText(itemCase.content);
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Replaced by each initDialog call, so the download callbacks dismiss the dialog of the latest
     * download.
     */
    private Dialog loadingDialog;

    public class ViewHolderAudio extends RecyclerView.ViewHolder {
        View mView;
        private final ImageView mImage;

        public ViewHolderAudio(View itemView) {
            super(itemView);
            mView = itemView;
            mImage = (ImageView) itemView.findViewById(R.id.image);
        }

        public void setData(int position, Case itemCase) {
            // Every bind resets the icon to play, so the notifyDataSetChanged call in the click
            // handler clears a pause icon left on another row.
            mImage.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping another row while one is playing first toggles the shared player.
                    // mStartPlaying is false during playback, so this stops the current track. A
                    // row whose download failed left nothing playing, so nothing is toggled.
                    if (isPlayingPosition != -1 && !mStartPlaying) {
                        if (isPlayingPosition != position) {
                            playAction(mImage);
                        }
                    }
                    // Example: row 2 plays and row 5 is tapped; the block above stops row 2 at
                    // once, since runOnUiThread runs immediately on the UI thread, which sets
                    // mStartPlaying to true, so all rows are rebound and row 5 then starts from
                    // the background branch. Tapping the playing row itself skips that stop and
                    // keeps mStartPlaying false, so a downloaded record's playAction below stops
                    // it instead.
                    isPlayingPosition = position;
                    if (mStartPlaying) {
                        notifyDataSetChanged();
                    }
                    // Set before the background work so that playAction, which reads mPlayStatus,
                    // changes this row's icon.
                    mPlayStatus = mImage;
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A missing record is inserted before downloading so that the update
                            // after a successful download finds it; a record not yet marked
                            // downloaded sends the tap to downloadFile again.
                            MessageDB messageDB = db.messageDao().findById(itemCase.id);
                            if (messageDB == null) {
                                messageDB = new MessageDB();
                                messageDB.messageId = itemCase.id;
                                db.messageDao().insertAll(messageDB);
                                try {
                                    // downloadFile only posts work to the UI thread, so this catch
                                    // sees none of the network or file errors, which surface in
                                    // the OkHttp callbacks.
                                    downloadFile(mImage, itemCase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (!messageDB.downloaded) {
                                    try {
                                        downloadFile(mImage, itemCase);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A downloaded record plays its stored path without any
                                    // network request.
                                    mFileName = messageDB.path;
                                    playAction(mImage);
                                }

                            }


                        }
                    });
                }
            });
        }
    }


    /**
     * Runs the request setup on the UI thread because initDialog shows a Dialog there; the call is
     * then enqueued, and its callbacks run on an OkHttp worker thread.
     */
    public void downloadFile(ImageView mImage, Case itemCase) throws Exception {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDialog();
                RequestEmergencyBroadcastAudioDownload request = new RequestEmergencyBroadcastAudioDownload();
                // The case content serves as both the audio id sent to the server and the file
                // name under Downloads.
                request.setAudioId(itemCase.content);
                Request.Builder requestBase = new Request.Builder().url(BuildConfig.SERVER_URL + "/emergencyBroadcast/audioDownload").post(request.getBody());
                // The Authorization header is added only when a refresh token is stored and
                // non-empty; otherwise the request is sent without it.
                if (SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN) != null && !SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN).isEmpty()) {
                    requestBase.addHeader("Authorization", SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN));
                }
                Request requestPost = requestBase.build();

                CustomHttpConnection.getInstance().httpClient.newCall(requestPost).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        // A non-2xx reply closes the response, dismisses the dialog and shows the
                        // reply's text in a toast posted to the UI thread; nothing is written or
                        // played.
                        if (!response.isSuccessful()) {
                            response.close();
                            loadingDialog.dismiss();
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, response.toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {

                            // Read data from the network
                            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File downloadedFile = new File(downloadDir, itemCase.content);
                            // Rejects a content value whose canonical path leaves Downloads, for
                            // example "../a.mp3", which resolves into the parent of Downloads; the
                            // reply is closed and nothing is played.
                            if (!isInsideFolder(downloadDir, downloadedFile)) {
                                response.close();
                                loadingDialog.dismiss();
                                return;
                            }
                            // A failed write closes the file, the reply and the loading dialog,
                            // and plays nothing.
                            try (BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile))) {
                                // You can use Okio for both reading from and writing to sources and sinks
                                sink.writeAll(response.body().source());
                            } catch (IOException e) {
                                response.close();
                                loadingDialog.dismiss();
                                throw e;
                            }

                            // The record update runs on a background thread and playback starts
                            // without waiting for it; findById relies on the record inserted on
                            // the first tap.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDB messageDB = db.messageDao().findById(itemCase.id);
                                    messageDB.downloaded = true;
                                    messageDB.path = downloadedFile.getAbsolutePath();
                                    db.messageDao().update(messageDB);
                                }
                            });
                            // Must be set before playAction, since startPlaying reads mFileName.
                            mFileName = downloadedFile.getAbsolutePath();


                            playAction(mImage);
                        }

                        loadingDialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Shows a non-cancelable, titleless dialog with a transparent background; it has to be called
     * on the UI thread, as downloadFile does.
     */
    public void initDialog() {

        loadingDialog = new Dialog(mContext);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    /**
     * Compares canonical paths, adding a trailing separator to the folder so a sibling folder
     * shares no prefix. Example: folder /x/Download becomes /x/Download/, so /x/Download/a.mp3
     * passes and /x/Download2/a.mp3 does not.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }


    /**
     * Toggles playback on the UI thread for the row in mPlayStatus: with mStartPlaying true it
     * starts mFileName and shows the pause icon, otherwise it stops the player and shows the play
     * icon, then flips mStartPlaying.
     */
    void playAction(ImageView mImage) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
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

    /**
     * Builds a new MediaPlayer and prepares it synchronously from mFileName. On completion the
     * position is cleared and playAction runs with mStartPlaying false, which releases the player
     * and restores the play icon. An IOException is only logged, while playAction still flips
     * mStartPlaying.
     */
    private void startPlaying(ImageView mImage) {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                isPlayingPosition = -1;
                playAction(mImage);

            }
        });
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(this.getClass().getName(), "prepare() failed");
        }
    }

    /**
     * Frees the player and clears isPlayingPosition so the next tap is not treated as a switch
     * away from a playing row.
     */
    private void stopPlaying() {
        mPlayer.release();
        mPlayer = null;
        isPlayingPosition = -1;
    }
}
