/*
 * Fills a list with emergency cases fetched from the server. onCreate builds the adapter over the
 * cases list, which the response callback also fills, and then calls getEmergencyList. That method
 * shows the loading dialog and queues the request on the shared connection. On success it appends
 * the returned cases and refreshes the adapter; either outcome dismisses the dialog.
 */
package com.prilano.BigBoss.activity.overrite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseList;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.OverrideHistoryAdapter;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the overrides the user made (emergency cases of type "OVERRIDE"), fetched once when the
 * screen is created.
 */
public class OverrideHistoryActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * The response callback fills this list and then notifies the adapter that was built from it.
     */
    List<Case> cases = new ArrayList<>();

    private OverrideHistoryAdapter overrideHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_override_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        overrideHistoryAdapter = new OverrideHistoryAdapter(this, cases);
        mRecyclerView.setAdapter(overrideHistoryAdapter);

        getEmergencyList("OVERRIDE");

    }


    void getEmergencyList(String type) {
        initDialog();
        RequestGetEmergencyCaseList requestGetEmergencyCaseList = new RequestGetEmergencyCaseList(type);
        requestGetEmergencyCaseList.setResponseListener(new ResponseBase.Listener<List<Case>>() {
            @Override
            public void onResponse(ResponseBase response, List<Case> data) {
                // Results are appended, not replaced, so a second call to getEmergencyList would
                // show the earlier cases again alongside the new ones.
                cases.addAll(data);
                overrideHistoryAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });

        requestGetEmergencyCaseList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // On error the list stays as it was (empty on first load); only the dialog is
                // closed.
                loadingDialog.dismiss();
            }
        });

        CustomHttpConnection.getInstance().enqueue(requestGetEmergencyCaseList);
    }

}
