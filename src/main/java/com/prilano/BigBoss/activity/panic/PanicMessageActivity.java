/*
 * Shows the broadcast history of one emergency case together with the case owner's profile
 * picture. onCreate takes the Case from the intent, binds the adapter to the cases list, fetches
 * the history, and loads the avatar from the server's profile picture path for the owner. While
 * the receiver is registered, an Extra.ACTION_UPDATE_MESSAGE broadcast triggers a fresh fetch,
 * which replaces the list in place.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyBroadcastHistory;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.MessageAdapter;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.util.ArrayList;
import java.util.List;

public class PanicMessageActivity extends BaseActivity {

    /**
     * The case from the intent; its id selects the history and its owner supplies the picture
     * name, so it must be present.
     */
    private Case caseData;
    private SimpleDraweeView mAvatar;
    private RecyclerView mRecyclerView;
    /**
     * History entries, filled in place so messageAdapter always sees the current list.
     */
    private List<Case> cases = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageAdapter = new MessageAdapter(this, cases);
        mRecyclerView.setAdapter(messageAdapter);

        // The history request is sent before the avatar is set; the two do not depend on each
        // other.
        emergencyBroadcastHistory();

        avatar = SaveGame.getInstance().loadString(Extra.AVATAR_URI);

        // The picture URL is BuildConfig.SERVER_URL, then a fixed download path, then the owner's
        // picture file name.
        mAvatar.setImageURI(Uri.parse(BuildConfig.SERVER_URL + "/user/profilePic/download/"
                + caseData.owner.getProfilePictureName()));

    }

    /**
     * Loads the case's broadcast history. The dialog is dismissed on every outcome; on error the
     * list stays unchanged and a connection failure toast is shown.
     */
    public void emergencyBroadcastHistory() {
        initDialog();
        RequestPostEmergencyBroadcastHistory request = new RequestPostEmergencyBroadcastHistory(caseData.id);
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
                Toast.makeText(PanicMessageActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
            }
        });

        request.setResponseListener(new ResponseBase.Listener<List<Case>>() {
            @Override
            public void onResponse(ResponseBase response, List<Case> content) {
                // Only a success code replaces the entries; any other code keeps the old list.
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    cases.clear();
                    cases.addAll(content);
                    messageAdapter.notifyDataSetChanged();
                }
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from unregistering, such as when the receiver was never registered, are
            // ignored.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter();
        // Registered on every resume so that new messages trigger a reload while the screen is in
        // use.
        intentFilter.addAction(Extra.ACTION_UPDATE_MESSAGE);
        try {
            registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
        super.onResume();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each update broadcast refetches the full history rather than appending a single
            // message.
            if (intent.getAction().equals(Extra.ACTION_UPDATE_MESSAGE)) {
                emergencyBroadcastHistory();
            }
        }
    };
}
