/*
 * Runs the main screen: a two-tab pager with SOS and fight-crime tips, buttons to the
 * emergency-contact and settings screens, and start-up work. On creation it reads the user from
 * the launching intent, opens pin-setup screens for unset pins, and stores the GPS update
 * frequency. It then sends three separate requests: the active emergency case, the first inbox
 * page, and the push token upload, which is sent only while no token is saved. HomePresenter owns
 * location tracking. It is started in onCreate, restarted when a frequency-change broadcast
 * reaches the receiver registered in onResume, and stopped in onDestroy.
 */
package com.prilano.BigBoss.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestFirebaseTokenCreate;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseActiveCase;
import com.prilano.BigBoss.Request.RequestGetInboxNew;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.login.SetFakePinActivity;
import com.prilano.BigBoss.activity.login.SetPinActivity;
import com.prilano.BigBoss.activity.monitor.MonitorActivatedModeActivity;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.settings.SettingActivity;
import com.prilano.BigBoss.activity.soscontact.SosContactActivity;
import com.prilano.BigBoss.adapter.TabAdapter;
import com.prilano.BigBoss.fragment.main.FightCrimeTipsFragment;
import com.prilano.BigBoss.fragment.main.SosFragment;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.Data;
import com.prilano.BigBoss.model.Emergency;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.service.NotificationClickReceiver;
import com.prilano.BigBoss.util.ActivityCollector;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.GoogleApiHelper;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.listener.NotificationListener;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class HomeActivity extends BaseActivity implements SosFragment.OnFragmentInteractionListener, FightCrimeTipsFragment.OnFragmentInteractionListener {

    /**
     * Badge on the tips tab. It is shown when the newest inbox page has content, and hidden when
     * that page is empty, when the request fails, or when the tab is selected.
     */
    TextView unread;
    HomePresenter homePresenter;
    User user;
    /**
     * Restarts location updates, so the interval is recomputed from the frequency stored by
     * whoever sent the action.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Extra.ACTION_UPDATE_FREQ_TIME)) {
                homePresenter.initLocation();
            }
        }
    };
    /**
     * Built lazily on first use and then reused, so repeated check-in notifications show one
     * dialog instead of stacking new ones.
     */
    private AlertDialog noUpdateGpsDialog;

    @Override
    public void onBackPressed() {
        // When the stored frequency is -1 and background running is supported, the repeating alarm
        // is cancelled before the activity finishes. Otherwise the alarm keeps running after back
        // is pressed.
        if (SaveGame.getInstance().loadScore(Extra.EXTRA_FREQ_TIME) == -1 && Application.getInstance().isSupportRuningBackground) {
            Application.getInstance().cancelFrequencyTimeAlarm();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        homePresenter = new HomePresenter(this);
        // The user can be null. In that case the pin checks, the frequency save and background
        // scheduling are all skipped, but everything below still runs.
        user = (User) getIntent().getSerializableExtra(Extra.EXTRA_USER_OBJECT);
        if (user != null) {
            if (user.deactivatePinFake == null) {
                startActivity(new Intent(this, SetFakePinActivity.class));
            }
            // Both pin screens may be started. SetPinActivity is started last, so it sits on top
            // and appears before the fake-pin screen.
            if (user.deactivatePin == null) {
                startActivity(new Intent(this, SetPinActivity.class));
            }
            // Must run before homePresenter.initLocation below, which reads this value to compute
            // the location request interval.
            SaveGame.getInstance().saveScore(Extra.EXTRA_FREQ_TIME, user.getGpsUpdateFreq());
            if (Application.getInstance().isSupportRuningBackground) {
                Application.getInstance().startJobService();
                Application.getInstance().startFrequencyTimeAlarm();
            }
        }
        // Handles any notification action carried by the launching intent. The check-in dialog
        // opens only while ActivityCollector still reports this activity.
        NotificationClickReceiver.notificationAction(this, getIntent(), new NotificationListener() {
            @Override
            public void onDialogCheckin() {
                if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                    noUpdateGpsDialog();
                }
            }
        });
        uploadToken();

        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Kept in a field so onActivityResult can forward results to this instance.
        sosFragment = SosFragment.newInstance();
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(sosFragment, getString(R.string.sos));
        adapter.addFragment(FightCrimeTipsFragment.Companion.newInstance(null, null), getString(R.string.fight_crime_tips));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the tips tab, because it was added second. Opening it counts as
                // reading the inbox, so the badge is hidden.
                if (position == 1) {
                    unread.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A custom tab view replaces the default title view, so the title is copied from the
        // adapter by hand. getTabAt(1) exists because two fragments were added above.
        View customView = LayoutInflater.from(this).inflate(R.layout.item_tab_badge, null);
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.setCustomView(customView);
        unread = customView.findViewById(R.id.count);
        ((TextView) customView.findViewById(R.id.title)).setText(adapter.getPageTitle(1));

        findViewById(R.id.emergency_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SosContactActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // These three calls are independent and asynchronous. unread is already assigned, so the
        // inbox callbacks can use it.
        emergencyCaseActiveCase();
        getInboxNew(0);
        homePresenter.initLocation();
        GoogleApiHelper.INSTANCE.checkGPS(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, leaving the fragment to pick out
        // its own.
        if (sosFragment != null) {
            sosFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SosFragment sosFragment;

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Returns early if a token is already saved or the user is not logged in. A failure in getting
     * the instance ID or in the server call schedules reuploadToken. After ten seconds that calls
     * back here, and both checks run again, so retries end once a token is saved or the user logs
     * out.
     */
    public void uploadToken() {
        if (!SaveGame.getInstance().loadString(Extra.PREF_FCM_TOKEN).isEmpty()) return;
        if (!SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN)) return;
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    reuploadToken();
                    return;
                }
                if (task.getResult() == null) return;
                final String token = task.getResult().getToken();
                // An empty token is neither sent nor retried.
                if (token.isEmpty()) return;
                RequestFirebaseTokenCreate request = new RequestFirebaseTokenCreate();
                request.setToken(token);
                request.setOsType("ANDROID");
                request.setEmail(SaveGame.getInstance().loadString(Extra.PREF_EMAIL));
                // The token doubles as the request tag, so the success callback saves exactly the
                // token that was sent.
                request.setTag(token);
                request.setResponseListener(new ResponseBase.Listener<Emergency>() {
                    @Override
                    public void onResponse(ResponseBase response, Emergency emergency) {
                        SaveGame.getInstance().saveString(Extra.PREF_FCM_TOKEN, (String) response.getTag());
                    }
                });
                request.setErrorListener(new ResponseBase.ErrorListener() {
                    @Override
                    public void onErrorResponse(ResponseError error) {
                        Log.d(getClass().getName(), "RequestFirebaseTokenCreate : " + error.getMessage());
                        reuploadToken();
                    }
                });
                CustomHttpConnection.getInstance().enqueue(request);
            }
        });
    }

    /**
     * Only page 0 is requested here. The badge reflects whether that page holds any items, not an
     * unread count.
     */
    void getInboxNew(int page) {
        RequestGetInboxNew request = new RequestGetInboxNew(page);
        request.setResponseListener(new ResponseBase.Listener<Data>() {
            @Override
            public void onResponse(ResponseBase response, Data inbox) {
                if (inbox.getContent().size() != 0) {
                    unread.setVisibility(View.VISIBLE);
                } else {
                    unread.setVisibility(View.GONE);
                }
            }
        });

        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                unread.setVisibility(View.GONE);
            }
        });

        CustomHttpConnection.getInstance().enqueue(request);
    }

    // Retries the token upload after 10 seconds.
    void reuploadToken() {
        // Total 10000 ms with ticks every 1000 ms. The ticks are ignored, so this works as a
        // single ten-second delay on the main thread.
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                uploadToken();
            }
        }.start();
    }

    /**
     * Shows the loading dialog from initDialog and dismisses it on both error and response. If the
     * server returns an active case, its id is saved, and the user is sent to the monitor screen
     * for type "MONITOR" or to the talk screen for any other type.
     */
    public void emergencyCaseActiveCase() {
        initDialog();
        RequestGetEmergencyCaseActiveCase request = new RequestGetEmergencyCaseActiveCase();

        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });

        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case activeCase) {
                if (activeCase != null) {
                    // Saved under EXTRA_ID, so screens opened later can find the current case
                    // without the intent extra.
                    SaveGame.getInstance().saveScore(Extra.EXTRA_ID, activeCase.id);
                    if (activeCase.type.equals("MONITOR")) {
                        Intent intent = new Intent(HomeActivity.this, MonitorActivatedModeActivity.class);
                        intent.putExtra(Extra.EXTRA_OBJECT, activeCase);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HomeActivity.this, ActivatedTalkActivity.class);
                        intent.putExtra(Extra.EXTRA_OBJECT, activeCase);
                        startActivity(intent);
                    }
                }
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * "Yes" sends the whole task to the background without finishing it. "No" only closes the
     * dialog.
     */
    void noUpdateGpsDialog() {
        if (noUpdateGpsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_update_gps_desc);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    moveTaskToBack(true);
                }
            })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            noUpdateGpsDialog = builder.create();
        }
        if (!noUpdateGpsDialog.isShowing()) {
            noUpdateGpsDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        homePresenter.stopUpdateLocation();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onResume never ran. The catch swallows it so onDestroy
        // still completes.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Extra.ACTION_UPDATE_FREQ_TIME);
        try {
            // Registration runs on every resume and is not undone in onPause, so the receiver
            // stays active until onDestroy.
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
        }
        super.onResume();
    }
}
