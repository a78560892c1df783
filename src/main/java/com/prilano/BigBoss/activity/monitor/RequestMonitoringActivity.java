/*
 * Shows the request-monitoring screen: inflates its layout and installs the layout's toolbar as
 * the action bar with the up arrow enabled; it fetches nothing and registers no listeners.
 */
package com.prilano.BigBoss.activity.monitor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.BaseActivity;

public class RequestMonitoringActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_monitoring);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
