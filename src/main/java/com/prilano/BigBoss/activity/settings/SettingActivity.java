/*
 * Settings screen that links each row to its screen. onCreate builds one intent per row up front,
 * and open attaches a click listener that starts it. Friends and family share
 * EmergencyListActivity and are told apart by an EmergencyType extra. Help pages reuse
 * WebViewActivity with a title and a BuildConfig address. The avatar and nickname come from saved
 * values and are redrawn on ACTION_UPDATE_AVATAR. Logout waits for the server, then clears the app
 * session and closes.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetLogout;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.activity.WebViewActivity;
import com.prilano.BigBoss.activity.emergency.EmergencyListActivity;
import com.prilano.BigBoss.activity.profile.ChangePasswordActivity;
import com.prilano.BigBoss.activity.profile.DeleteAccountActivity;
import com.prilano.BigBoss.activity.profile.EditProfileActivity;
import com.prilano.BigBoss.activity.profile.VechicleInfoActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.EmergencyType;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.StringUtil;

/**
 * Settings hub opened from the home screen: profile, alerts, contacts, history, help pages and
 * logout. Shows the saved avatar and nickname, refreshed when the profile is updated.
 */
public class SettingActivity extends BaseActivity {
    private SimpleDraweeView mAvatar;
    private TextView mNickname;

    /**
     * The broadcast carries no data, so the receiver reloads everything from saved values.
     */
    BroadcastReceiver updateAvatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showProfile();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        mNickname = (TextView) findViewById(R.id.nickname);
        // The profile is drawn before the receiver is registered, so saved values show at once and
        // later broadcasts only redraw them.
        showProfile();
        registerReceiver(updateAvatarReceiver, new IntentFilter(Extra.ACTION_UPDATE_AVATAR));

        open(R.id.setting_edit_profile, new Intent(this, EditProfileActivity.class));
        open(R.id.setting_vehicle_info, new Intent(this, VechicleInfoActivity.class));
        open(R.id.setting_change_password, new Intent(this, ChangePasswordActivity.class));
        open(R.id.setting_alert_settings, new Intent(this, AlertSettingsActivity.class));
        open(R.id.setting_emergency_message, new Intent(this, EmergencyMessageActivity.class));
        // Friends and family open the same list screen. The ENUM_TYPE extra chooses GROUP or
        // FAMILY.
        open(R.id.setting_my_friends, new Intent(this, EmergencyListActivity.class).putExtra(Extra.ENUM_TYPE, EmergencyType.GROUP));
        open(R.id.setting_my_family, new Intent(this, EmergencyListActivity.class).putExtra(Extra.ENUM_TYPE, EmergencyType.FAMILY));
        open(R.id.setting_my_guardian, new Intent(this, MyGuardinActivity.class));
        open(R.id.setting_emergency_contact, new Intent(this, EmergencyContactActivity.class));
        open(R.id.setting_event_history, new Intent(this, EventHistoryActivity.class));
        open(R.id.setting_feedback, new Intent(this, FeedbackActivity.class));
        open(R.id.setting_about, new Intent(this, AboutActivity.class));
        // Help pages pass both extras that WebViewActivity reads: a localized title and an address
        // fixed in BuildConfig at build time.
        open(R.id.setting_faq, new Intent(this, WebViewActivity.class)
                .putExtra(Extra.EXTRA_TITLE, getString(R.string.faq)).putExtra(Extra.EXTRA_URL, BuildConfig.FAQ_URL));
        open(R.id.setting_terms, new Intent(this, WebViewActivity.class)
                .putExtra(Extra.EXTRA_TITLE, getString(R.string.terms_and_conditions)).putExtra(Extra.EXTRA_URL, BuildConfig.TNC_URL));
        open(R.id.setting_delete_account, new Intent(this, DeleteAccountActivity.class));
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * The intent is built once and reused on every click, so each tap starts the same target with
     * the same extras.
     */
    void open(int id, final Intent intent) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Reads both values from SaveGame each time, not from the server, so it shows whatever was
     * last saved there.
     */
    void showProfile() {
        // An avatar that is unset or empty leaves the current image as it is instead of clearing
        // it.
        String avatar = SaveGame.getInstance().loadString(Extra.AVATAR_URI);
        if (avatar != null && !avatar.isEmpty()) {
            mAvatar.setImageURI(Uri.parse(StringUtil.imageUrl(avatar)));
        }
        mNickname.setText(SaveGame.getInstance().loadString(Extra.PREF_NAME));
    }

    /**
     * The local logout and finish run only after the server answers. enqueueNInitDialog shows the
     * loading dialog, which the listener dismisses first.
     */
    void logout() {
        RequestGetLogout request = new RequestGetLogout();
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User data) {
                dismissLoadingDialog();
                // The app-wide logout runs before finish, so the session is cleared before this
                // screen closes.
                Application.getInstance().logout();
                finish();
            }
        });
        enqueueNInitDialog(request);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the receiver is dropped together with
        // the screen.
        unregisterReceiver(updateAvatarReceiver);
        super.onDestroy();
    }
}
