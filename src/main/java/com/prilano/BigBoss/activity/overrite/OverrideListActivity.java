/*
 * Shows a list of users returned by the override-list request. onCreate wires a RecyclerView to an
 * adapter built over the users list, then getOverrideList opens the loading dialog and queues the
 * request. The success callback appends the returned users and refreshes the adapter, and both
 * callbacks close the dialog.
 */
package com.prilano.BigBoss.activity.overrite;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetOverrideList;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.OverrideAdapter;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class OverrideListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Filled only by the response callback; the adapter is built from it before any data arrives,
     * so the list starts empty.
     */
    List<User> users = new ArrayList<>();
    private OverrideAdapter overrideAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_override_list);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        overrideAdapter = new OverrideAdapter(this, users);
        mRecyclerView.setAdapter(overrideAdapter);

        getOverrideList();

    }


    void getOverrideList() {
        initDialog();
        RequestGetOverrideList requestGetOverrideList = new RequestGetOverrideList();
        requestGetOverrideList.setResponseListener(new ResponseBase.Listener<List<User>>() {
            @Override
            public void onResponse(ResponseBase response, List<User> data) {
                // Appends rather than replaces: each extra call to getOverrideList adds the
                // returned users again after those already shown.
                users.addAll(data);
                overrideAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });

        requestGetOverrideList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // An error leaves the list unchanged and reports nothing beyond closing the
                // dialog.
                loadingDialog.dismiss();
            }
        });

        CustomHttpConnection.getInstance().enqueue(requestGetOverrideList);
    }
}
