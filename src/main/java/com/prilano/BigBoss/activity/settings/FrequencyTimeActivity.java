/*
 * Lists a fixed set of GPS update frequencies and marks the current one, which is read from the
 * launching intent. Tapping an item sends a RequestUpdateUser. The onReqUpdateUser response
 * handler then stores the value, returns it as the activity result, and either restarts the
 * frequency alarm or broadcasts the change.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestUpdateUser;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.adapter.FrequencyTimeAdapter;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.object.FrequencyTime;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.util.ArrayList;
import java.util.List;

public class FrequencyTimeActivity extends BaseActivity {
    /**
     * Key used both for the incoming current frequency and for the value put in the result intent.
     */
    public static final String GPS_UPDATE_FREQ="GPS_UPDATE_FREQ";
    public static final int GPS_UPDATE_FREQ_CHANGED=1;


    private RecyclerView mRecyclerView;
    private FrequencyTimeAdapter frequencyTimeAdapter;
    List<FrequencyTime> frequencyTimes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequency_time);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        frequencyTimeAdapter = new FrequencyTimeAdapter(this, frequencyTimes);
        // 15 is used when the intent has no extras or lacks the key.
        int freq=15;
        if (getIntent().getExtras()!=null)
         freq= getIntent().getIntExtra(GPS_UPDATE_FREQ,15);
        frequencyTimeAdapter.setGpsUpdateFreq(freq);
        frequencyTimeAdapter.setEventListener(new FrequencyTimeAdapter.Event() {
            @Override
            public void onItemClick(FrequencyTime f) {
                RequestUpdateUser r=new RequestUpdateUser();
                r.setGpsUpdateFreq(f.value);
                r.setResponseListener(onReqUpdateUser);
                enqueueNInitDialog(r);
            }


        });
        mRecyclerView.setAdapter(frequencyTimeAdapter);

        // The five choices offered. Each FrequencyTime's value is what is sent as gpsUpdateFreq.
        frequencyTimes.add(new FrequencyTime(1));
        frequencyTimes.add(new FrequencyTime(5));
        frequencyTimes.add(new FrequencyTime(15));
        frequencyTimes.add(new FrequencyTime(30));
        frequencyTimes.add(new FrequencyTime(-1));

    }

    private ResponseBase.Listener<User> onReqUpdateUser =new ResponseBase.Listener<User>() {
        @Override
        public void onResponse(ResponseBase req, User res) {
            // Uses the frequency returned by the server, not the tapped one, so the saved value,
            // the result and the highlighted item all agree with the server.
            SaveGame.getInstance().saveScore(Extra.EXTRA_FREQ_TIME,res.getGpsUpdateFreq());
            setResult(RESULT_OK,new Intent().putExtra(GPS_UPDATE_FREQ,res.getGpsUpdateFreq()));
            // When background running is supported the alarm is restarted directly. Otherwise an
            // ACTION_UPDATE_FREQ_TIME broadcast announces the change.
            if (Application.getInstance().isSupportRuningBackground)
                Application.getInstance().startFrequencyTimeAlarm();
            else {
                Intent i = new Intent();
                i.setAction(Extra.ACTION_UPDATE_FREQ_TIME);
                sendBroadcast(i);
            }
            frequencyTimeAdapter.setGpsUpdateFreq(res.getGpsUpdateFreq());
            frequencyTimeAdapter.notifyDataSetChanged();
            dismissLoadingDialog();
        }
    };
    
}
