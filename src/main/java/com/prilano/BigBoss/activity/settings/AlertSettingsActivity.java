/*
 * Mirrors the user's two emergency-alert settings on two switches and sends each change to the
 * server as a partial user update. The user is fetched first, and the switch listeners are
 * attached only after the switches show the stored state. Turning the distance switch off needs
 * confirmation: the listener turns it back on and opens a dialog, and only a positive answer sends
 * the change, after which the switch is turned off in code with isDonShow set so that uncheck
 * isn't intercepted again. The frequency row opens FrequencyTimeActivity, and the value it returns
 * is stored only in the local user object.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetUser;
import com.prilano.BigBoss.Request.RequestUpdateUser;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.dialog.AlertSettingDialogFragment;
import com.prilano.BigBoss.dialog.LikeDialogFragment;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

public class AlertSettingsActivity extends BaseActivity implements AlertSettingDialogFragment.NoticeDialogListener {
    private SwitchCompat mAlertCloseGroup;
    private SwitchCompat mAlertDistance;
    private User user;
    /**
     * Set just before the distance switch is unchecked in code, after the server accepts the
     * change or refuses to turn alerts on. The listener then lets that one uncheck through
     * without reopening the dialog, and resets the flag.
     */
    boolean isDonShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.frequency).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertSettingsActivity.this, FrequencyTimeActivity.class);
                // Passes the current frequency so the next screen can start from it.
                intent.putExtra(FrequencyTimeActivity.GPS_UPDATE_FREQ, user.getGpsUpdateFreq());
                // This request code is matched in onActivityResult.
                startActivityForResult(intent, FrequencyTimeActivity.GPS_UPDATE_FREQ_CHANGED);
            }
        });
        mAlertCloseGroup = (SwitchCompat) findViewById(R.id.alert_close_group);
        mAlertDistance = (SwitchCompat) findViewById(R.id.alert_distance);
        getAndUpdateUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FrequencyTimeActivity.GPS_UPDATE_FREQ_CHANGED) {
            if (resultCode == RESULT_OK) {
                // If the extra is missing, the current frequency is kept as the default.
                int time = data.getIntExtra(FrequencyTimeActivity.GPS_UPDATE_FREQ, user.getGpsUpdateFreq());
                user.setGpsUpdateFreq(time);
            }
        }
    }

    private void getAndUpdateUserInfo() {

        RequestGetUser request = new RequestGetUser();
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User data) {
                user = data;
                if (user.getEmergencyFamily()) {

                }
                if (user.getEmergencyGroup()) {
                    mAlertCloseGroup.setChecked(true);
                }
                if (user.getEmergencyPublic()) {
                    mAlertDistance.setChecked(true);
                }
                // Attaching the listeners after the setChecked(true) calls above keeps the initial
                // state from being sent back to the server as a change.
                mAlertCloseGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The group switch sends every change right away with no confirmation. On
                        // failure the switch keeps the user's choice.
                        updateEmergencyGroup(isChecked);
                    }
                });

                mAlertDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            updateEmergencyPublic(isChecked);
                        }else {
                            // This is the uncheck made in code after a server reply. It is let
                            // through once, and the flag is reset so the next user uncheck is
                            // intercepted again.
                            if(isDonShow){
                                isDonShow=false;
                            }else {
                                // Re-checking fires this listener again with isChecked true, which
                                // sends an update with emergencyPublic set to true.
                                mAlertDistance.setChecked(true);
                                AlertSettingDialogFragment alertSettingDialogFragment=AlertSettingDialogFragment.newInstance();
                                alertSettingDialogFragment.show(getSupportFragmentManager(), "missiles");
                            }
                        }
                    }
                });
                dismissLoadingDialog();

            }
        });
        enqueueNInitDialog(request);
    }

    void updateEmergencyGroup(boolean checked) {
        initDialog();
        RequestUpdateUser request = new RequestUpdateUser();
        request.setEmergencyGroup(checked);
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User data) {
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                } else {
                    Toast.makeText(AlertSettingsActivity.this, "Failed to upload personal information at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(AlertSettingsActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    void updateEmergencyPublic(final boolean checked) {
        initDialog();
        RequestUpdateUser request = new RequestUpdateUser();
        // Only the emergencyPublic flag is set on the request.
        request.setEmergencyPublic(checked);
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User data) {
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    // Only a confirmed turn-off changes the switch here. A confirmed turn-on is
                    // already shown by the switch.
                    if(!checked){
                        isDonShow=true;
                        mAlertDistance.setChecked(false);
                    }
                } else {
                    Toast.makeText(AlertSettingsActivity.this, "Failed to upload personal information at the moment. Please try again later.", Toast.LENGTH_SHORT).show();
                    // A failed turn-on puts the switch back to off, with isDonShow set so the
                    // listener doesn't open the confirmation dialog. A failed turn-off leaves it
                    // on.
                    if (checked) {
                        isDonShow=true;
                        mAlertDistance.setChecked(false);
                    }
                }
                loadingDialog.dismiss();
            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(AlertSettingsActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                if (checked) {
                    isDonShow=true;
                    mAlertDistance.setChecked(false);
                }
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The confirmed turn-off is sent, and the switch changes only once the server replies with
        // Success.
        updateEmergencyPublic(false);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // The switch was already turned back on in the listener, so this call normally changes
        // nothing and fires no listener.
        mAlertDistance.setChecked(true);
        LikeDialogFragment likeDialogFragment=LikeDialogFragment.newInstance();
        likeDialogFragment.show(getSupportFragmentManager(), "missiles");
    }
}
