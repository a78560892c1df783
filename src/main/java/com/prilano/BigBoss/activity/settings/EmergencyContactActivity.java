/*
 * Shows the emergency-contact layout under a toolbar with an up button, and has no behavior of its
 * own beyond that.
 */
package com.prilano.BigBoss.activity.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.BaseActivity;

public class EmergencyContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
