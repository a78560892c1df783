/*
 * Sign-up screen that loads a country list and fills a spinner with "Name(+code)" labels. It
 * preselects the entry whose ISO code is "MY" and mirrors the chosen phone code in a tappable text
 * view. Submitting runs the ordered field checks, then sends RequestPostRegister with the phone
 * code joined to the number and the selected country's id. The countryInfos and countryCode lists
 * must stay in the same order, because a spinner position indexes both. loadingDialog covers each
 * network request, and initDialog must run before the dialog buttons get their listeners.
 */
package com.prilano.BigBoss.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetCountryList;
import com.prilano.BigBoss.Request.RequestPostRegister;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.CountryInfo;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity {
    Button btn;
    CheckBox chkTnc;
    EditText etUsername;
    EditText etEmail;
    EditText etPassword;
    private EditText mPhoneNumber;
    TextView tvErrorMsg;
    Dialog loadingDialog;
    Dialog errorDialog;
    Dialog verifyDialog;
    Dialog errorMsgDialog;
    Button btnDismiss;
    Button btnErrorDismiss;
    Spinner mCountryCode;


    Handler handler;
    String result;
    int wait = 100;
    int welcomeScreenDisplay = 3000;
    /**
     * Copied from the checkbox on each submit rather than tracked as the box changes.
     */
    boolean agreeTnc = false;
    boolean isValidEmail = false;

    String tUsername;
    String tEmail;
    String tPwd1;
    String tPwd2;
    ArrayAdapter adapter;
    private AlertDialog registerDialog;
    /**
     * Stays null until the country request succeeds. Submit treats null as "list not loaded yet".
     */
    List<CountryInfo> countryInfos;
    /**
     * Spinner labels backing the adapter. Entries are added to this same list, and
     * notifyDataSetChanged then updates the spinner.
     */
    List<String> countryCode = new ArrayList<>();
    private TextView mCountyCodeDisplay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btn = (Button) findViewById(R.id.btn_submit);
        chkTnc = (CheckBox) findViewById(R.id.checkbox_tnc_signup);
        etUsername = (EditText) findViewById(R.id.username_signup);
        etEmail = (EditText) findViewById(R.id.email_signup);
        etPassword = (EditText) findViewById(R.id.password_signup);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mCountyCodeDisplay = (TextView) findViewById(R.id.countyCodeDisplay);
        mCountryCode = (Spinner) findViewById(R.id.county_code);
        // Tints the spinner's background with the squash colour.
        mCountryCode.getBackground().setColorFilter(getResources().getColor(R.color.squash), PorterDuff.Mode.SRC_ATOP);

        // The success dialog is built once up front and shown by register's success listener.
        registerDialog = registerSuccessDialog();


        mCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countryInfos directly, which relies on the labels being
                // added in the same order. For example, a phone code of 123 displays "+123".
                mCountyCodeDisplay.setText("+"+countryInfos.get(position).getPhoneCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The adapter starts over an empty list and is filled when the country response arrives.
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item_1, countryCode);
        mCountryCode.setAdapter(adapter);


        mCountyCodeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the code text opens the spinner's dropdown, so the spinner acts as the
                // picker behind the text.
                mCountryCode.performClick();
            }
        });


        // Must run before the listeners below, because btnDismiss and btnErrorDismiss are only
        // assigned inside initDialog. It must also come before getCountryList, which shows
        // loadingDialog.
        initDialog();

        chkTnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides opening the terms page in a browser, the tap still toggles the checkbox,
                // because CheckBox toggles its state before calling the click listener.
                Intent tnc = new Intent(Intent.ACTION_VIEW);
                tnc.setData(Uri.parse("https://www.shop.example/terms-and-conditions/"));
                startActivity(tnc);
            }
        });

        // Checks run in a fixed order: name, phone empty, phone format, email empty, email format,
        // password, country list, terms. The first failure shows its message and stops.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go thru all validation
                if (etUsername.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this,  R.string.name_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The blank check uses the raw text, while the format check below trims it first.
                if(mPhoneNumber.getText().toString().isEmpty()){
                    Toast.makeText(SignUpActivity.this,  R.string.phone_number_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!Validate.isPhoneValid(mPhoneNumber.getText().toString().trim())){
                    Toast.makeText(SignUpActivity.this,  R.string.phone_number_format_not_valid, Toast.LENGTH_SHORT).show();
                    return;
                }


                if (etEmail.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this,  R.string.email_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                // continue on email validation
                if (Validate.isEmailValid(etEmail.getText().toString())) {
                    // valid email go thru next validation
                } else{
                    Toast.makeText(SignUpActivity.this,  R.string.email_format_not_valid, Toast.LENGTH_SHORT).show();
                    etEmail.requestFocus();
                    // Puts the cursor at the end of the email text so the user can edit it
                    // straight away.
                    etEmail.setSelection(etEmail.getText().toString().length());
                    return; // pause for the user to fix the email
                }

                if (etPassword.getText().toString().isEmpty()) {
                    Toast.makeText(SignUpActivity.this,  R.string.password_cant_be_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                agreeTnc = chkTnc.isChecked();

                // Without the country list (its request failed) it is asked for again and nothing
                // is sent.
                if (countryInfos == null) {
                    getCountryList();
                } else if (agreeTnc) {
                    // The phone number sent is the phone code digits followed by the trimmed
                    // number, with no "+" or separator. For example, code 123 and "4567" give
                    // "1234567". The country id comes from the same selected position.
                    register(etEmail.getText().toString(), etPassword.getText().toString(), etUsername.getText().toString(), countryInfos.get(mCountryCode.getSelectedItemPosition()).getPhoneCode()+mPhoneNumber.getText().toString().trim(),countryInfos.get(mCountryCode.getSelectedItemPosition()).getId());
                } else if (!agreeTnc) {
                    // Unlike the toasts above, this message appears in the custom error dialog,
                    // which stays open until its button is pressed.
                    showErrorDialog("Please agree to terms & conditions");
                }
            }
        });

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the email verification dialog.
                verifyDialog.dismiss();
            }
        });

        btnErrorDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorMsgDialog.isShowing())
                    errorMsgDialog.dismiss();
            }
        });

        // Fetches the country list at start. The loading dialog covers the form until the response
        // or an error arrives.
        getCountryList();

    }

    /**
     * Builds four reusable dialogs. The loading and error dialogs get transparent window
     * backgrounds so only their layouts show. The dismiss buttons and the message view are looked
     * up inside each dialog's own content, not in the activity layout.
     */
    @Override
    public void initDialog() {
        loadingDialog = new Dialog(SignUpActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(R.layout.dialog_cloading);

        errorDialog = new Dialog(SignUpActivity.this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        errorDialog.setContentView(R.layout.dialog_error);

        verifyDialog = new Dialog(SignUpActivity.this);
        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verifyDialog.setContentView(R.layout.dialog_verifyemail);
        btnDismiss = (Button) verifyDialog.findViewById(R.id.btnDismiss);

        errorMsgDialog = new Dialog(SignUpActivity.this);
        errorMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorMsgDialog.setContentView(R.layout.dialog_error_msg);
        tvErrorMsg = (TextView) errorMsgDialog.findViewById(R.id.tv);
        btnErrorDismiss = (Button) errorMsgDialog.findViewById(R.id.btnDismiss);
    }

    /**
     * Reuses the single error dialog and replaces its text each time it is shown.
     */
    public void showErrorDialog(String msg) {
        tvErrorMsg.setText(msg);
        errorMsgDialog.show();
    }

    /**
     * Splits the network operator string into its first three digits and the rest, and returns
     * only the first part as a decimal string. For example, "123456" gives "123". Integer.parseInt
     * drops leading zeros. The result is null only when the operator string is null.
     */
    public String getCountryCode() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telManager.getNetworkOperator();
        String result = null;
        if (networkOperator != null) {
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            int mnc = Integer.parseInt(networkOperator.substring(3));
            result = mcc + "";
        }

        return result;
    }

    /**
     * If the model name already starts with the manufacturer name (case-sensitive), only the model
     * is returned. Otherwise the manufacturer is prefixed. For example, manufacturer "acme" with
     * model "acme X1" gives "Acme X1", and with model "X1" also gives "Acme X1".
     */
    public String getPhoneModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getOperatingSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uppercases only the first character and leaves the rest untouched. Null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public void switchToLogin() {
        // Pops the fragment back stack instead of starting a new screen.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows the loading dialog unless it is already up, then enqueues the country request on the
     * shared CustomHttpConnection. On error, the error code is shown as a toast and the loading
     * dialog is closed.
     */
    public void getCountryList() {


        if (!loadingDialog.isShowing())
            loadingDialog.show();

        RequestGetCountryList request = new RequestGetCountryList();

        request.setErrorListener(new ResponseBase.ErrorListener() {

            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(SignUpActivity.this, error.getErrorCode().toString(), Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

        request.setResponseListener(new ResponseBase.Listener<List<CountryInfo>>() {

            @Override
            public void onResponse(ResponseBase response, List<CountryInfo> countryInfoList) {
                // Setting this enables the register path on the next submit.
                countryInfos = countryInfoList;

                // Shows the first entry's code right away, before a spinner selection has been
                // made.
                mCountyCodeDisplay.setText("+"+countryInfos.get(0).getPhoneCode());

                int myPos=0;
                for (int i = 0; i < countryInfoList.size(); i++) {
                    countryCode.add(countryInfoList.get(i).getName()+"(+"+countryInfoList.get(i).getPhoneCode()+")");
                    // The loop does not stop at a match, so the last entry with ISO "MY" wins. If
                    // none matches, the first entry stays selected. The comparison is
                    // case-sensitive.
                    if(countryInfoList.get(i).getIso().equals("MY")){
                        myPos = i;
                    }
                }
                adapter.notifyDataSetChanged();
                // The selection is set after notifyDataSetChanged so the chosen position already
                // exists in the adapter.
                mCountryCode.setSelection(myPos);

                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * countryCode here is the CountryInfo id, an int, and it shadows the countryCode label-list
     * field inside this method.
     */
    public void register(String email, String password, String userName, String phoneNo, int countryCode) {
        if (!loadingDialog.isShowing())
            loadingDialog.show();

        RequestPostRegister request = new RequestPostRegister();
        request.setEmail(email);
        request.setPassword(password);
        request.setUserName(userName);
        request.setPhoneNo(phoneNo);
        request.setCountryCode(countryCode);

        request.setErrorListener(new ResponseBase.ErrorListener() {

            @Override
            public void onErrorResponse(ResponseError error) {
                // Unlike the country request, which shows an error code, the server's error
                // message is shown.
                Toast.makeText(SignUpActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

        request.setResponseListener(new ResponseBase.Listener<User>() {


            @Override
            public void onResponse(ResponseBase response, User user) {
                // On success the loading dialog gives way to the register dialog, and its OK
                // button closes the screen.
                if (!registerDialog.isShowing())
                    registerDialog.show();
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Built once in onCreate. Its positive button finishes the activity, which returns the user to
     * the previous screen.
     */
    AlertDialog registerSuccessDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.dialog_register_message);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return dialogBuilder.create();
    }

}
