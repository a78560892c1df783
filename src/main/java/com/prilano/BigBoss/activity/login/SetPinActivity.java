/*
 * PIN entry screen that takes a PIN twice in two text fields and shows how many characters each
 * holds as up to four dot slots. The Next button checks that the first field is not blank and that
 * both fields match, then takes one of two paths chosen by isEdit from the starting intent. On
 * first setup it sends the PIN with RequestUpdateUser; in edit mode it first asks for the account
 * password in a dialog and sends both with RequestPostPin. Either success dismisses the loading
 * dialog and closes the screen.
 */
package com.prilano.BigBoss.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostPin;
import com.prilano.BigBoss.Request.RequestUpdateUser;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

public class SetPinActivity extends BaseActivity {
    private EditText mPassword;
    private EditText mConfirmPassword;
    private TextView mPassword1;
    private TextView mPassword2;
    private TextView mPassword3;
    private TextView mPassword4;
    private TextView mConfirmPassword1;
    private TextView mConfirmPassword2;
    private TextView mConfirmPassword3;
    private TextView mConfirmPassword4;
    private TextView mNext;
    /**
     * Built on the first edit-mode confirm and reused afterwards, so its password field and
     * listeners survive between attempts.
     */
    private AlertDialog confirmPasswordDialog;
    private int caseId;
    /**
     * True when the screen was opened to change an existing PIN; it picks the request path, the
     * button label and the back-press behaviour.
     */
    private boolean isEdit;


    @Override
    public void onBackPressed() {
        // On first setup, going back sends the Extra.ACTION_EXIT_APP broadcast before the normal
        // back handling; in edit mode back only closes this screen.
        if(!isEdit) {
            Intent i = new Intent();
            i.setAction(Extra.ACTION_EXIT_APP);
            sendBroadcast(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        caseId = getIntent().getIntExtra(Extra.ID, 0);
        // A caller that passes no EXTRA_TYPE gets false, which is the first-setup path.
        isEdit = getIntent().getBooleanExtra(Extra.EXTRA_TYPE, false);

        mPassword = (EditText) findViewById(R.id.password);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_password);

        mPassword1 = (TextView) findViewById(R.id.pw1);
        mPassword2 = (TextView) findViewById(R.id.pw2);
        mPassword3 = (TextView) findViewById(R.id.pw3);
        mPassword4 = (TextView) findViewById(R.id.pw4);

        mConfirmPassword1 = (TextView) findViewById(R.id.confirm_pw1);
        mConfirmPassword2 = (TextView) findViewById(R.id.confirm_pw2);
        mConfirmPassword3 = (TextView) findViewById(R.id.confirm_pw3);
        mConfirmPassword4 = (TextView) findViewById(R.id.confirm_pw4);

        mNext = (TextView) findViewById(R.id.next);
        if(isEdit){
            mNext.setText(R.string.confirm);
        }
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All four slots are cleared before being refilled so deletions show. For example,
                // going from "123" to "12" leaves dots only in slots one and two. Characters past
                // the fourth get no slot, because the switch has no case for an index of 4 or
                // more.
                mPassword1.setText("");
                mPassword2.setText("");
                mPassword3.setText("");
                mPassword4.setText("");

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

        mConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same slot logic as the first field's watcher, applied to the confirmation slots.
                mConfirmPassword1.setText("");
                mConfirmPassword2.setText("");
                mConfirmPassword3.setText("");
                mConfirmPassword4.setText("");

                for (int i = 0; i < s.toString().length(); i++) {
                    switch (i) {
                        case 0:
                            mConfirmPassword1.setText("•");
                            break;
                        case 1:
                            mConfirmPassword2.setText("•");
                            break;
                        case 2:
                            mConfirmPassword3.setText("•");
                            break;
                        case 3:
                            mConfirmPassword4.setText("•");
                            break;
                    }
                }
            }
        });


        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The blank check trims the text, so input of only spaces is refused. The match
                // check and the PIN that is sent use the untrimmed text.
                if (mPassword.getText().toString().trim().isEmpty()) {
                    Toast.makeText(SetPinActivity.this, R.string.password_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
                    // Only the confirmation field is cleared, so the user retypes just that field.
                    // Its watcher then empties the confirmation dots.
                    mConfirmPassword.setText("");
                    Toast.makeText(SetPinActivity.this, R.string.error_password_not_match, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(isEdit){
                    confirmPasswordDialog();
                }else{
                    setDeactivatePin(mPassword.getText().toString());
                }
            }
        });
    }


    /**
     * First-setup path. The PIN goes out as the deactivate PIN in a user update through
     * enqueueNInitDialog. Only a success listener is set here, and it dismisses the loading dialog
     * and closes the screen.
     */
    void setDeactivatePin(String pin) {

        RequestUpdateUser updateDeactivatePin = new RequestUpdateUser();
        updateDeactivatePin.setDeactivatePin(pin);
        updateDeactivatePin.setResponseListener(new ResponseBase.Listener<User>() {

            @Override
            public void onResponse(ResponseBase response, User user) {
                dismissLoadingDialog();
                finish();
            }
        });
        enqueueNInitDialog(updateDeactivatePin);
    }

    /**
     * Edit path. The new PIN and the account password travel together in RequestPostPin. Success
     * shows a toast, dismisses the loading dialog and closes the screen.
     */
    void setEditDeactivatePin(String pin, String password) {

        RequestPostPin updateDeactivatePin = new RequestPostPin();
        updateDeactivatePin.setPin(pin);
        updateDeactivatePin.setPassword(password);
        updateDeactivatePin.setResponseListener(new ResponseBase.Listener<User>() {

            @Override
            public void onResponse(ResponseBase response, User user) {
                Toast.makeText(SetPinActivity.this, R.string.change_pin_success, Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
                finish();
            }
        });
        enqueueNInitDialog(updateDeactivatePin);
    }

    void confirmPasswordDialog() {
        // The dialog is created only once. The isShowing check keeps repeated taps on Next from
        // showing it again while it is already open.
        if (confirmPasswordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_setpin_message);

            View v = getLayoutInflater().inflate(R.layout.dialog_reset_pin, null);

            final EditText mLoginPassword = (EditText) v.findViewById(R.id.password);
            builder.setView(v);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The PIN is read from mPassword when the button is clicked, not when
                            // the dialog is built, so a reused dialog still sends the current PIN.
                            // The password field is then cleared so a reopened dialog starts
                            // empty.
                            setEditDeactivatePin(mPassword.getText().toString(),mLoginPassword.getText().toString());
                            mLoginPassword.setText("");

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // The handler does nothing; AlertDialog buttons dismiss the dialog on
                        // their own.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            confirmPasswordDialog = builder.create();
        }
        if (!confirmPasswordDialog.isShowing())
            confirmPasswordDialog.show();
    }

}
