/*
 * Fetches the user's guardians once from onCreate and shows them in a RecyclerView list.
 */
package com.prilano.BigBoss.activity.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyGuardian;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.adapter.GuardinAdapter;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

import java.util.ArrayList;
import java.util.List;

public class MyGuardinActivity extends BaseActivity {

    List<User> users=new ArrayList<>();
    private GuardinAdapter guardinAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guardin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        guardinAdapter = new GuardinAdapter(this, users);
        mRecyclerView.setAdapter(guardinAdapter);

        getEmergencyGuardian();
    }

    void getEmergencyGuardian(){
        initDialog();
        RequestGetEmergencyGuardian req=new RequestGetEmergencyGuardian();
        req.setResponseListener(new ResponseBase.Listener<List<User>>() {
            @Override
            public void onResponse(ResponseBase req, List<User> res) {
                // Appends to the list handed to the adapter, then refreshes it.
                users.addAll(res);
                guardinAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            }
        });
        req.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError volleyError) {
                // On error the dialog is only dismissed, so the list stays as it was, empty on
                // first load.
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(req);

    }
}
