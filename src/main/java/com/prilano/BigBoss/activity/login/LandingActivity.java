/*
 * Entry screen with two buttons that start login and sign-up on top of it. Meanwhile a receiver
 * waits for the ACTION_LOGIN broadcast and finishes this screen, so it does not stay in the back
 * stack under the signed-in screens.
 */
package com.prilano.BigBoss.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

/**
 * First screen without a saved login: leads to LoginActivity and SignUpActivity, and closes once
 * LoginActivity signs in (its ACTION_LOGIN broadcast).
 */
public class LandingActivity extends BaseActivity {

    /**
     * This receiver ignores the intent's contents: any matching broadcast closes the screen.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // The receiver is registered in onCreate rather than onResume, so the broadcast still
        // arrives while LoginActivity covers this screen.
        registerReceiver(loginReceiver, new IntentFilter(Extra.ACTION_LOGIN));

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, LoginActivity.class));
            }
        });

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandingActivity.this, SignUpActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate. Without it, the receiver would outlive the
        // destroyed activity.
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
