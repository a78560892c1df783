/*
 * Collects an email address and sends it in a password-reset request through the inherited
 * enqueueNInitDialog. The button fires the request only when the trimmed field has text. Any
 * response delivered to the listener closes the screen and shows the server's message if one came
 * back.
 */
package com.prilano.BigBoss.activity.login;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostUserResetPassword;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.object.MessageData;
import com.prilano.BigBoss.util.BaseActivity;

public class ForgotPasswordActivity extends BaseActivity {

	private EditText mEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mEmail = (EditText) findViewById(R.id.email);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The trim is used only for this emptiness test, so a field of spaces alone is
				// rejected. A non-blank entry is still sent untrimmed by submit.
				if (!mEmail.getText().toString().trim().isEmpty()) {
					submit();
				} else {
					Toast.makeText(ForgotPasswordActivity.this, R.string.reset_password_email_invalid, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void submit() {
		RequestPostUserResetPassword requestPostUserResetPassword = new RequestPostUserResetPassword();
		// The field text is sent exactly as typed, so leading or trailing spaces reach the
		// request.
		requestPostUserResetPassword.setEmail(mEmail.getText().toString());
		requestPostUserResetPassword.setResponseListener(new ResponseBase.Listener<MessageData>() {
			@Override
			public void onResponse(ResponseBase responseBase, MessageData messageData) {
				// The screen closes whatever the response holds. A null messageData only skips the
				// toast.
				finish();
				if (messageData != null) {
					Toast.makeText(ForgotPasswordActivity.this, messageData.message
							, Toast.LENGTH_SHORT).show();
				}
			}
		});
		enqueueNInitDialog(requestPostUserResetPassword);

	}

}
