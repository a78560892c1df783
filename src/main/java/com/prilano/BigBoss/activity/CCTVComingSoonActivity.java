/*
 * Shows a static placeholder layout under a toolbar whose home button acts as up navigation.
 */
package com.prilano.BigBoss.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.BaseActivity;

public class CCTVComingSoonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cctvcoming_soon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on the toolbar set just above, so the action bar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
