/*
 * Collects a PIN and uses it to stop a countdown, end a monitoring case or deactivate an emergency
 * case. The choice comes from the PinType and Case passed in the launching Intent. An EditText
 * holds the typed digits, and four TextViews mirror its length as dots. The Next button routes the
 * PIN to one of three request methods, and each queues a request on the shared
 * CustomHttpConnection and finishes the activity from its response listener. The forgot-PIN link
 * opens a confirmation dialog; on yes, a forgot-PIN request runs and the users it returns are
 * listed in a second dialog.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetUserForgotPin;
import com.prilano.BigBoss.Request.RequestPostCountdownStop;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseDeactivate;
import com.prilano.BigBoss.Request.RequestPostMonitorEnd;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.PinType;

import java.util.List;

public class VerifyPinActivity extends BaseActivity {
    private EditText mPassword;
    private TextView mPassword1;
    private TextView mPassword2;
    private TextView mPassword3;
    private TextView mPassword4;
    private TextView mForgotPin;
    /**
     * Built on the first successful forgot-PIN response and kept, so later responses only show it
     * again and do not rebuild it.
     */
    private AlertDialog successForgotPinDialog;
    /**
     * Case read from Extra.EXTRA_OBJECT; its id and type decide which request is sent whenever
     * pinType is not COUNTDOWN.
     */
    private Case caseData;

    /**
     * Confirmation dialog for the forgot-PIN link, created on first use and reused after that.
     */
    private AlertDialog forgotPinPasswordDialog;

    /**
     * Read from Extra.ENUM_TYPE. COUNTDOWN sends the PIN to the countdown stop request, while any
     * other value, or null, falls through to the Case-based choice.
     */
    PinType pinType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both extras are read once here. A missing ENUM_TYPE extra leaves pinType null, and the
        // Next handler treats that the same as a non-COUNTDOWN type.
        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        pinType = (PinType) getIntent().getSerializableExtra(Extra.ENUM_TYPE);
        mPassword = (EditText) findViewById(R.id.password);
        mPassword1 = (TextView) findViewById(R.id.pw1);
        mPassword2 = (TextView) findViewById(R.id.pw2);
        mPassword3 = (TextView) findViewById(R.id.pw3);
        mPassword4 = (TextView) findViewById(R.id.pw4);
        mForgotPin = (TextView) findViewById(R.id.forgotPin);
        // ORs the underline flag into the existing paint flags, so the link keeps its other paint
        // settings.
        mForgotPin.setPaintFlags(mForgotPin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Show one dot per entered digit in the four PIN boxes
                mPassword1.setText("");
                mPassword2.setText("");
                mPassword3.setText("");
                mPassword4.setText("");
                // The loop index picks the box, and indexes past 3 match no case. Typing 123 fills
                // pw1 to pw3 and leaves pw4 blank, because all four were cleared just above.
                for (int i = 0; i < s.toString().length(); i++) {
                    switch (i) {
                        case 0:
                            mPassword1.setText("•");
                            break;
                        case 1:
                            mPassword2.setText("•");
                            break;
                        case 2:
                            mPassword3.setText("•");
                            break;
                        case 3:
                            mPassword4.setText("•");
                            break;
                    }
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank or whitespace-only entry is rejected here; no length is checked,
                // and the untrimmed text is what gets sent.
                if (mPassword.getText().toString().trim().isEmpty()) {
                    Toast.makeText(VerifyPinActivity.this, R.string.password_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pinType != null) {
                    switch (pinType) {
                        case COUNTDOWN:
                            setCountdownDeactivatePin(mPassword.getText().toString());
                            break;
                        default:
                            // A case whose type is exactly MONITOR is ended with monitorEnd, which
                            // reads the PIN from the field itself. Every other type is deactivated
                            // using the case id and the typed PIN.
                            if (caseData.type.equals("MONITOR")) {
                                monitorEnd();
                            } else {
                                emergencyCaseDeactivate(caseData.id, mPassword.getText().toString());
                            }
                    }
                } else {
                    if (caseData.type.equals("MONITOR")) {
                        monitorEnd();
                    } else {
                        emergencyCaseDeactivate(caseData.id, mPassword.getText().toString());
                    }
                }
            }
        });
        mForgotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPinPasswordDialog();
            }
        });
    }

    /**
     * Posts the case id and passcode to deactivate an emergency case. On an InvalidPasscode error
     * it clears the field, which also resets the dots so the user can retype, and it then shows
     * the server message. On success it cancels the app alarm, but only if the returned case is
     * DEACTIVATED and background support is on. It then broadcasts ACTION_DEACTIVATE and closes
     * the screen.
     */
    void emergencyCaseDeactivate(int id, String passcode) {
        initDialog();
        RequestPostEmergencyCaseDeactivate request = new RequestPostEmergencyCaseDeactivate();
        request.setEmergencyCaseId(id);
        request.setPasscode(passcode);
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Log.d("", "" + error);
                if (error.getErrorCode() == ResponseBase.Code.InvalidPasscode) {
                    mPassword.setText("");
                }
                Toast.makeText(VerifyPinActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case item) {
                Log.d("", "" + item);
                if (item.status.equals("DEACTIVATED")) {
                    if (Application.getInstance().isSupportRuningBackground) {
                        Application.getInstance().cancelAlarm();
                    }
                }
                // The broadcast goes out for any returned status, not only DEACTIVATED.
                Intent intent = new Intent();
                intent.setAction(Extra.ACTION_DEACTIVATE);
                sendBroadcast(intent);
                finish();
                Toast.makeText(VerifyPinActivity.this, R.string.successfully_deactivate, Toast.LENGTH_SHORT).show();
                // finish() only schedules the close, so the dialog can still be dismissed here;
                // the isShowing check skips a dialog that is already gone.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Follows the same flow as emergencyCaseDeactivate but uses the monitor-end request. It takes
     * the case id from caseData and the PIN straight from the field, and on success it closes the
     * dialog through dismissLoadingDialog.
     */
    public void monitorEnd() {
        initDialog();
        RequestPostMonitorEnd request = new RequestPostMonitorEnd();
        request.setEmergencyCaseId(caseData.id);
        request.setPasscode(mPassword.getText().toString());
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Log.d("", "" + error);
                if (error.getErrorCode() == ResponseBase.Code.InvalidPasscode) {
                    mPassword.setText("");
                }
                Toast.makeText(VerifyPinActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case item) {
                if (item.status.equals("DEACTIVATED")) {
                    if (Application.getInstance().isSupportRuningBackground) {
                        Application.getInstance().cancelAlarm();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Extra.ACTION_DEACTIVATE);
                sendBroadcast(intent);
                finish();
                Toast.makeText(VerifyPinActivity.this, R.string.successfully_deactivate, Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Sends the forgot-PIN request through enqueueNInitDialog. The response is a list of users,
     * which is handed to successForgotPinDialog before the dialog is dismissed and the
     * request-sent toast appears.
     */
    public void forgotPin() {
        RequestGetUserForgotPin request = new RequestGetUserForgotPin();
        request.setResponseListener(new ResponseBase.Listener<List<User>>() {
            @Override
            public void onResponse(ResponseBase response, List<User> item) {
                successForgotPinDialog(item);
                dismissLoadingDialog();
                Toast.makeText(VerifyPinActivity.this, R.string.request_sent, Toast.LENGTH_SHORT).show();
            }
        });
        enqueueNInitDialog(request);
    }

    /**
     * Stops the countdown with the typed PIN. On a response it sets RESULT_OK for the activity
     * that started this one and closes; unlike the case paths, it sends no broadcast.
     */
    void setCountdownDeactivatePin(String passcode) {
        RequestPostCountdownStop request = new RequestPostCountdownStop();
        request.setPasscode(passcode);
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User item) {
                dismissLoadingDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
        enqueueNInitDialog(request);
    }

    void forgotPinPasswordDialog() {
        // The dialog is built once, and the isShowing check stops a second tap from showing it
        // twice.
        if (forgotPinPasswordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPinActivity.this);
            builder.setMessage(R.string.are_you_sure);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only yes triggers the request. The no button has an empty handler, and
                    // AlertDialog buttons close the dialog on their own.
                    forgotPin();
                }
            }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            forgotPinPasswordDialog = builder.create();
        }
        if (!forgotPinPasswordDialog.isShowing()) {
            forgotPinPasswordDialog.show();
        }
    }

    /**
     * Adds at most two numbered names from the list. A list of three users gives the lines "1."
     * plus the first name and "2." plus the second name, and the third is skipped. Because the
     * dialog is kept after it is built, the names shown always come from the first list received.
     */
    void successForgotPinDialog(List<User> lists) {
        if (successForgotPinDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyPinActivity.this);
            View rootView = getLayoutInflater().inflate(R.layout.dialog_forgot_pin_success, null);
            LinearLayout mAddName = (LinearLayout) rootView.findViewById(R.id.addName);
            for (int i = 0; i < lists.size(); i++) {
                if (i < 2) {
                    TextView textView = new TextView(VerifyPinActivity.this);
                    textView.setText((i + 1) + "." + lists.get(i).getName());
                    textView.setTextColor(ContextCompat.getColor(VerifyPinActivity.this, android.R.color.black));
                    mAddName.addView(textView);
                }
            }
            builder.setView(rootView);
            // Yes only closes the dialog.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            successForgotPinDialog = builder.create();
        }
        if (!successForgotPinDialog.isShowing()) {
            successForgotPinDialog.show();
        }


    }
}
