/*
 * Entry screen that checks eight runtime permissions and then routes the user. Until all are
 * granted it asks through EasyPermissions, or opens app settings when one is permanently denied,
 * and the @AfterPermissionGranted hook reruns locationAndContactsTask after a full grant. A user
 * not marked as logged in goes to the intro or landing screen. A logged-in user gets a token
 * refresh and then a user fetch, whose result opens HomeActivity along with the launch intent's
 * type and content. Network failures show a dialog whose OK button restarts from the token
 * refresh.
 */
package com.prilano.BigBoss.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetUser;
import com.prilano.BigBoss.Request.RequestGetUserRefreshToken;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.login.LandingActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.object.RefreshToken;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashScreenActivity extends BaseActivity  implements EasyPermissions.PermissionCallbacks{
    private static final int PERMISSION_REQUEST_CAMERA = 1020;
    private AlertDialog connectionFailDialog;
    /**
     * Both stay null unless the launch intent has extras, and both are forwarded unchanged to
     * HomeActivity.
     */
    String type;
    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Intent intent = getIntent();
        // Every launch extra is logged, and the content and type strings are kept for later.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Log.d("notification : ", "Key: " + key + " Value: " + getIntent().getExtras().getString(key));
            }

            json = intent.getStringExtra("content");
            type = intent.getStringExtra("type");
        }

        // Built once so the network callbacks can test isShowing and avoid showing a second copy.
        connectionFailDialog = connectionFailDialog();
        locationAndContactsTask();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanently denied permission cannot be requested again, so the user is sent to the
        // settings screen, whose return is handled in onActivityResult. Otherwise a non-empty
        // denial shows the prompt again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else if (perms.size() != 0) {
            requiresPermissionDialog();
        }
    }

    /**
     * Each of these must be granted before the session check runs.
     */
    String[] perms = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.RECORD_AUDIO
    };

    private boolean hasLocationAndContactsPermissions() {
        return EasyPermissions.hasPermissions(this, perms);
    }

    void requiresPermissionDialog() {
        EasyPermissions.requestPermissions(this, "Open all permissions only can use the app!",
                PERMISSION_REQUEST_CAMERA, perms);
    }


    @AfterPermissionGranted(PERMISSION_REQUEST_CAMERA)
    public void locationAndContactsTask() {
        // Called from onCreate and again by EasyPermissions after a full grant, and it goes on
        // only when all permissions are held.
        if (hasLocationAndContactsPermissions()) {
            getUserCheckSession();
        } else {
            requiresPermissionDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code of the app settings screen that AppSettingsDialog opens
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Coming back from settings without every permission finishes this activity instead of
            // asking again; with all of them granted the session check goes on.
            if (!hasLocationAndContactsPermissions()) {
                finish();
            } else {
                getUserCheckSession();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which then calls the callbacks above and the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    void getUserCheckSession() {
        // If the login flag is not set, the intro is shown until the do-not-show-intro flag is set
        // and the landing screen after that. This activity finishes in both cases.
        if(!SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN)) {
            if(!SaveGame.getInstance().loadBoolean(Extra.PREF_IS_NOT_SHOW_INTRO)) {
                startActivity(new Intent(this, IntroActivity.class));
            }else{
                startActivity(new Intent(this, LandingActivity.class));
            }
            finish();
        } else {
            getUserRefreshToken();
        }

    }

    /**
     * Fetches the user with RequestGetUser. On success it broadcasts ACTION_EXIT_APP, opens
     * HomeActivity with the user and the saved type and content, and then finishes.
     */
    public void login(String email, String password) {
        RequestGetUser requestGetUser = new RequestGetUser();
        requestGetUser.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if(!connectionFailDialog.isShowing())
                        connectionFailDialog.show();
            }
        });
        requestGetUser.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase responseBase, User response) {
                Intent intentFinish = new Intent();
                intentFinish.setAction(Extra.ACTION_EXIT_APP);
                sendBroadcast(intentFinish);
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.putExtra(Extra.EXTRA_USER_OBJECT, response);
                intent.putExtra(Extra.EXTRA_TYPE, type);
                intent.putExtra(Extra.EXTRA_JSON, json);
                startActivity(intent);
                finish();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetUser);
    }

    /**
     * Requests a new token. On success it stores the token's accessToken under PREF_REFRESH_TOKEN
     * and then calls login with the saved email and password, so the user fetch always comes after
     * a refresh.
     */
    public void getUserRefreshToken(){
        RequestGetUserRefreshToken requestGetUserRefreshToken = new RequestGetUserRefreshToken();
        requestGetUserRefreshToken.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                if(!connectionFailDialog.isShowing())
                    connectionFailDialog.show();
            }
        });
        requestGetUserRefreshToken.setResponseListener(new ResponseBase.Listener<RefreshToken>() {
            @Override
            public void onResponse(ResponseBase responseBase, RefreshToken response) {
                SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, response.accessToken);
                login(SaveGame.getInstance().loadString(Extra.PREF_EMAIL), SaveGame.getInstance().loadString(Extra.PREF_PASSWORD));
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetUserRefreshToken);
    }

    /**
     * Non-cancelable, so the user must choose: OK retries from the token refresh and Exit finishes
     * the activity.
     */
    AlertDialog connectionFailDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.connection_fail_try_again);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getUserRefreshToken();
            }
        });

        alertDialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return alertDialog.create();
    }

}
