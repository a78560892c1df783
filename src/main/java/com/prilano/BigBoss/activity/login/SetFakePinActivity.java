/*
 * Lets the user set a four-place fake PIN by typing it twice. Each input field mirrors its length
 * as dots in a row of four TextViews. Next checks that the PIN is non-empty and that both entries
 * match. In first-time mode it sends a RequestUpdateUser carrying the PIN. In edit mode
 * (EXTRA_TYPE true) it first asks for the account password in a dialog, then sends a
 * RequestPostFakePin. Both requests go through the inherited enqueueNInitDialog and close the
 * screen once a response arrives.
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
import com.prilano.BigBoss.Request.RequestPostFakePin;
import com.prilano.BigBoss.Request.RequestUpdateUser;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;

public class SetFakePinActivity extends BaseActivity {

	private EditText  mPassword, mConfirmPassword;
	private TextView mPassword1,  mPassword2,  mPassword3,  mPassword4,  mConfirmPassword1,  mConfirmPassword2,  mConfirmPassword3,  mConfirmPassword4, mNext;
	/**
	 * Read from EXTRA_TYPE, defaulting to false. It chooses the request path, the Confirm label on
	 * the button, and whether pressing back broadcasts ACTION_EXIT_APP.
	 */
	boolean isEdit;
	private int caseId;
	/**
	 * Created lazily on the first confirm and reused on later taps.
	 */
	AlertDialog confirmPasswordDialog;

	@Override
	public void onBackPressed() {
		// Only in first-time mode does back send the ACTION_EXIT_APP broadcast. The normal back
		// handling still runs afterwards in both modes.
		if (!isEdit){
			Intent intent = new Intent();
			intent.setAction(Extra.ACTION_EXIT_APP);
			sendBroadcast(intent);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_fake_pin);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		isEdit = getIntent().getBooleanExtra(Extra.EXTRA_TYPE, false);
		caseId = getIntent().getIntExtra(Extra.ID, 0);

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
		if (isEdit){
			mNext.setText(R.string.confirm);
		}

		mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// All four dots are cleared, then refilled from the current length, which also
				// covers deletions. For example, a length of 2 fills pw1 and pw2 and leaves pw3
				// and pw4 blank. Characters past the fourth get no dot because the switch has no
				// case beyond 3.
				mPassword1.setText("");
				mPassword2.setText("");
				mPassword3.setText("");
				mPassword4.setText("");
				for (int j = 0; j < editable.toString().length(); j++) {
					switch (j) {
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
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The confirm row uses the same clear-then-refill scheme as the first row.
				mConfirmPassword1.setText("");
				mConfirmPassword2.setText("");
				mConfirmPassword3.setText("");
				mConfirmPassword4.setText("");
				for (int j = 0; j < editable.toString().length(); j++) {
					switch (j) {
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
			public void onClick(View view) {
				// Only the first entry is trimmed, and only for the emptiness test. The match test
				// compares raw text, so "12 " and "12" count as different.
				if (mPassword.getText().toString().trim().isEmpty()) {
					Toast.makeText(SetFakePinActivity.this, R.string.password_cant_be_empty, Toast.LENGTH_SHORT).show();
					return;
				} else if (!mPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
					// On a mismatch only the confirm field is cleared, so the user keeps the first
					// entry and retypes the second.
					mConfirmPassword.setText("");
					Toast.makeText(SetFakePinActivity.this, R.string.error_password_not_match, Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isEdit){
						confirmPasswordDialog();
					} else {
						setDeactivatePin(mPassword.getText().toString());
					}
				}
			}
		});

	}

	/**
	 * Used in first-time mode. The screen closes on any response delivered to the listener,
	 * whatever its code, after the loading dialog is dismissed.
	 */
	void setDeactivatePin(final String pin) {
		RequestUpdateUser requestUpdateUser = new RequestUpdateUser();
		requestUpdateUser.setDeactivatePinFake(pin);
		requestUpdateUser.setResponseListener(new ResponseBase.Listener<User>() {
			@Override
			public void onResponse(ResponseBase responseBase, User user) {
				dismissLoadingDialog();
				finish();
			}
		});
		enqueueNInitDialog(requestUpdateUser);
	}

	/**
	 * Used in edit mode. It sends the new PIN together with the account password. The success
	 * toast is shown for any response delivered to the listener, without checking its code.
	 */
	void setEditDeactivateFakePin(String pin, String password) {
		RequestPostFakePin requestPostFakePin = new RequestPostFakePin();
		requestPostFakePin.setFakePin(pin);
		requestPostFakePin.setPassword(password);
		requestPostFakePin.setResponseListener(new ResponseBase.Listener<User>() {
			@Override
			public void onResponse(ResponseBase responseBase, User user) {
				Toast.makeText(SetFakePinActivity.this, R.string.change_fake_pin_success, Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
				finish();
			}
		});
		enqueueNInitDialog(requestPostFakePin);
	}


	void confirmPasswordDialog(){
		// The dialog view is inflated once. The positive button reads mPassword when it is
		// clicked, so a PIN changed after the dialog was first built is still the one that gets
		// sent.
		if (confirmPasswordDialog == null){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_setpin_message);

			View dialogView = getLayoutInflater().inflate(R.layout.dialog_reset_pin, null);
			final EditText mLoginPassword = (EditText) dialogView.findViewById(R.id.password);
			builder.setView(dialogView);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					setEditDeactivateFakePin(mPassword.getText().toString(), mLoginPassword.getText().toString());
					// Clearing the password box means the cached dialog opens empty the next time.
					mLoginPassword.setText("");
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			});
			confirmPasswordDialog = builder.create();
		}
		// The guard keeps a repeated tap from calling show on a dialog that is already visible.
		if (!confirmPasswordDialog.isShowing()){
			confirmPasswordDialog.show();
		}
	}

}
