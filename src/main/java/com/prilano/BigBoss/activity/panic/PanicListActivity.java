/*
 * Lists emergency cases of type "PANIC" in a RecyclerView. The adapter is bound to the cases list
 * once in onCreate. Every onResume refetches from the server, replaces the list contents in place
 * and notifies the adapter, so returning to the screen shows fresh data.
 */
package com.prilano.BigBoss.activity.panic;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseList;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.PanicrAdapter;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class PanicListActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    private PanicrAdapter panicAdapter;
    /**
     * Shared with panicAdapter and only changed in place, so the adapter keeps the same reference.
     */
    List<Case> cases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        panicAdapter = new PanicrAdapter(this, cases);
        mRecyclerView.setAdapter(panicAdapter);
        getSupportActionBar().setTitle(R.string.panic_list);
    }

    @Override
    protected void onResume() {
        // Refetching on each resume keeps the list current after returning from another screen;
        // the type string selects panic cases.
        getEmergencyList("PANIC");
        super.onResume();
    }

    void getEmergencyList(String type) {
        initDialog();
        RequestGetEmergencyCaseList requestGetEmergencyCaseList = new RequestGetEmergencyCaseList(type);
        requestGetEmergencyCaseList.setResponseListener(new ResponseBase.Listener<List<Case>>() {
            @Override
            public void onResponse(ResponseBase response, List<Case> content) {
                // Clearing before adding replaces the old rows, so repeated resumes do not append
                // duplicates.
                cases.clear();
                cases.addAll(content);
                panicAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        requestGetEmergencyCaseList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // On error the list keeps its previous contents; only the dialog is dismissed.
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetEmergencyCaseList);
    }
}
