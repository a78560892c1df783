/*
 * Signs a user in with email and password. The login button checks the fields in a fixed order,
 * then login() shows a loading dialog and enqueues a RequestLogin on the shared
 * CustomHttpConnection. On a Success code the listener stores profile and session values through
 * the SaveGame singleton, opens HomeActivity with the User object, broadcasts ACTION_LOGIN and
 * closes this screen. The loading dialog is dismissed on every response and on every error. A
 * second button opens ForgotPasswordActivity.
 */
package com.prilano.BigBoss.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestLogin;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.Validate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginActivity extends BaseActivity {

    EditText et_username, et_password;
    public String username, password;
    private String result;
    DocumentBuilder db;
    Handler _handle;
    Document doc;
    Element rootx;
    DocumentBuilderFactory dbf;
    private Dialog errorMsgDialog, loadingDialog;
    private boolean gotData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();

        // Statusbar color
        Window w = getWindow();
        // Clearing the translucent flag and asking to draw the system bar background are what let
        // setStatusBarColor take effect. That call exists only from Lollipop on, hence the version
        // check.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.statusBar));
        }


        et_username  = (EditText) findViewById(R.id.username);
        et_password  = (EditText) findViewById(R.id.password);


        // Both dialogs are built once here and reused. login() and showErrorDialog rely on
        // onCreate having run first.
        errorMsgDialog = new Dialog(this);
        errorMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorMsgDialog.setContentView(R.layout.dialog_error_msg);

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);


        findViewById(R.id.btnlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_username.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, com.prilano.BigBoss.R.string.email_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else if (!Validate.isEmailValid(et_username.getText().toString())) {
                    Toast.makeText(LoginActivity.this, com.prilano.BigBoss.R.string.email_format_not_valid, Toast.LENGTH_SHORT).show();
                } else if (et_password.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.password_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else {
                    username = et_username.getText().toString().trim();
                    // The password is kept exactly as typed, with no trimming.
                    password = et_password.getText().toString();
                    login(username, password);
                }

            }
        });

        findViewById(R.id.btnForget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotPasswordIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotPasswordIntent);
            }
        });

        // Any message posted to this handler, whatever it holds, shows the "Please try again"
        // toast and the error dialog. Created in onCreate, the handler runs on the main thread.
        _handle = new Handler(){
            @Override
            public void handleMessage(Message m){
                super.handleMessage(m);
                showErrorDialog("Please try again");
            }

        };
    }

    public void login(String email, String password){
        // The isShowing guard keeps a second tap from calling show again on a dialog that is
        // already up.
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        RequestLogin requestLogin = new RequestLogin();
        requestLogin.setEmail(email);
        requestLogin.setPassword(password);
        requestLogin.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // On a request error the user sees the error's message and the loading dialog is
                // taken down, so the form can be used again.
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
        requestLogin.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase responseBase, User user) {
                // Only a Success code signs the user in. Any other code falls through to the
                // dismissal below and leaves the user on this screen with no message.
                if (responseBase.getResponseCode() == ResponseBase.Code.Success) {
                    // An exception while saving the avatar or username is printed and the login
                    // carries on. The avatar is saved only when non-empty, so a previously stored
                    // one is not overwritten by a blank.
                    try {
                        if (user.getProfilePictureName() != null && !user.getProfilePictureName().isEmpty()){
                            SaveGame.getInstance().saveString(Extra.AVATAR_URI, user.getProfilePictureName());
                        }
                        SaveGame.getInstance().saveString("username", user.getUserName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks the intro as already seen, so PREF_IS_NOT_SHOW_INTRO is true after any
                    // successful login.
                    SaveGame.getInstance().saveBoolean(Extra.PREF_IS_NOT_SHOW_INTRO, true);

                    System.out.println("Login data = " + user);
                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    // Passing the User object as an extra requires it to be Parcelable or
                    // Serializable.
                    i.putExtra(Extra.EXTRA_USER_OBJECT, user);
                    startActivity(i);
                    // The ACTION_LOGIN broadcast carries no data and only signals that a login
                    // happened.
                    Intent intent = new Intent();
                    intent.setAction(Extra.ACTION_LOGIN);
                    sendBroadcast(intent);
                    // The access token's own accessToken field is stored under the
                    // PREF_REFRESH_TOKEN key.
                    SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, user.accessToken.accessToken);
                    SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
                    SaveGame.getInstance().saveString("trigerred_by", "Normal method");
                    SaveGame.getInstance().saveScore("Login", 1);
                    SaveGame.getInstance().saveString(Extra.PREF_NAME, user.getNickName());
                    // The stored email is the trimmed value passed into login(), not a field of
                    // the returned User.
                    SaveGame.getInstance().saveString(Extra.PREF_EMAIL, email);
                    SaveGame.getInstance().saveBoolean("receiveNotification", user.getReceiveNotification());
                    // Finishing after HomeActivity starts removes this screen from the back stack.
                    finish();
                }
                // This runs for every response code, not only Success.
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestLogin);
    }

    /**
     * Shows the message as a toast and also opens the error dialog built in onCreate.
     */
    public void showErrorDialog(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        errorMsgDialog.show();
    }
}
