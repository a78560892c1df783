/*
 * Changes the user's password. The submit button runs isValid, and changePassword posts the
 * current, new and confirmation values through CustomHttpConnection only if every check passes. A
 * server error shows its message and leaves the form open. A Success response closes the screen
 * with a confirmation toast.
 */
package com.prilano.BigBoss.activity.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostChangePassword;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;

public class ChangePasswordActivity extends BaseActivity {
    /**
     * These fields are read by isValid and then read again by changePassword, which sends their
     * text.
     */
    private EditText mCurrentPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCurrentPassword = (EditText) findViewById(R.id.currentPassword);
        mNewPassword = (EditText) findViewById(R.id.newPassword);
        mConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    changePassword();
                }
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows its toast and stops. Every field is trimmed
     * and must have at least 6 characters. For example, "  abc12  " trims to 5 characters and
     * fails. The new password and its confirmation must match as typed.
     */
    boolean isValid() {
        if (mCurrentPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.current_cant_be_empty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mCurrentPassword.getText().toString().trim().length() < 6) {
            Toast.makeText(this, R.string.error_current_characters, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mNewPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.field_cant_be_empty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mNewPassword.getText().toString().trim().length() < 6) {
            Toast.makeText(this, R.string.error_password_characters, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mConfirmPassword.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.confirm_password_field_cant_be_empty, Toast.LENGTH_SHORT).show();
            return false;
        } else if (mConfirmPassword.getText().toString().trim().length() < 6) {
            Toast.makeText(this, R.string.error_password_characters, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            Toast.makeText(this, R.string.error_password_not_match, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void changePassword() {
        // Called only from the submit handler, after isValid has returned true.
        initDialog();
        RequestPostChangePassword request = new RequestPostChangePassword();
        // The text is sent as typed, as sign-up and login send it; validation trimmed it only
        // for the empty and length checks.
        request.setOldPassword(mCurrentPassword.getText().toString());
        request.setNewPassword(mNewPassword.getText().toString());
        request.setConfirmPassword(mConfirmPassword.getText().toString());
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // Dismisses the loading dialog before the toast appears. The fields keep their
                // text for another try.
                loadingDialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User item) {
                // The screen closes only on a Success code; any other code that reaches this
                // listener just dismisses the dialog and leaves the form unchanged.
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    finish();
                    Toast.makeText(ChangePasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        });
        // Both listeners run later, once the queued request completes; nothing after this call
        // waits for the result.
        CustomHttpConnection.getInstance().enqueue(request);
    }
}
