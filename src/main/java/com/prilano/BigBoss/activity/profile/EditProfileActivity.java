/*
 * Lets the current user edit their own profile. On creation it loads the country list, and that
 * request's response then loads the user's profile and fills the form. Pressing update checks the
 * phone and birthday fields, sends the form through RequestUpdateUser, and when that succeeds
 * uploads any cropped avatar held in mFile, then broadcasts the avatar-update action and closes.
 * The country spinner's strings in countryCode and the objects in countryInfos share indexes, so a
 * selected position maps straight to a country id. storePhoneNumber and storeCountryCode keep the
 * values last loaded from the server so the update can compare against them.
 */
package com.prilano.BigBoss.activity.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetCountryList;
import com.prilano.BigBoss.Request.RequestGetUser;
import com.prilano.BigBoss.Request.RequestUpdateUser;
import com.prilano.BigBoss.Request.RequestUploadProfilePic;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.activity.login.SetFakePinActivity;
import com.prilano.BigBoss.activity.login.SetPinActivity;
import com.prilano.BigBoss.dialog.DatePickerFragment;
import com.prilano.BigBoss.model.CountryInfo;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.object.Gender;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditProfileActivity extends BaseActivity {
    private SimpleDraweeView mAvatar;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mAddress;
    private EditText mAge;
    private EditText mWeight;
    private EditText mHeight;
    private EditText mHairColor;
    private ImageView mDeactivatePin;
    private ImageView mDeactivatePinFake;
    private Spinner mGender;
    private NestedScrollView mNestedScrollView;
    private Spinner mCountryCode;
    private TextView mCountyCodeDisplay;
    /**
     * Backed by the countryCode list, so strings added to that list appear in the spinner once
     * notifyDataSetChanged is called.
     */
    ArrayAdapter mPhoneadapter;
    private EditText mName;

    /**
     * Stays null until the country list arrives; index i matches spinner position i and
     * countryCode entry i.
     */
    List<CountryInfo> countryInfos;

    AlertDialog changeImageDialog;

    /**
     * Position 0 holds "Male" and position 1 holds "Female", matching how the gender spinner
     * position is read on update and set on load.
     */
    List<Gender> genders = new ArrayList<>();
    List<String> countryCode = new ArrayList<>();

    private String avatar;
    /**
     * Null until a crop succeeds; only a non-null file is uploaded after the profile update.
     */
    File mFile;

    /**
     * Phone number and country id as loaded from the server, used by updateUserInfo to tell
     * whether either was edited.
     */
    String storePhoneNumber;
    int storeCountryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        mEmail = (EditText) findViewById(R.id.email);
        mPhone = (EditText) findViewById(R.id.phone);
        mAddress = (EditText) findViewById(R.id.address);
        mAge = (EditText) findViewById(R.id.age);
        mGender = (Spinner) findViewById(R.id.genderSpinner);
        mWeight = (EditText) findViewById(R.id.weight);
        mHeight = (EditText) findViewById(R.id.height);
        mHairColor = (EditText) findViewById(R.id.hair_color);
        mDeactivatePin = (ImageView) findViewById(R.id.deactivatePin);
        mDeactivatePinFake = (ImageView) findViewById(R.id.deactivatePinFake);
        mNestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        mCountyCodeDisplay = (TextView) findViewById(R.id.countyCodeDisplay);
        mCountryCode = (Spinner) findViewById(R.id.county_code);
        mName = (EditText) findViewById(R.id.name);
        // Tints the country spinner's background with the squash colour; SRC_ATOP keeps the
        // drawable's shape and paints only over it.
        mCountryCode.getBackground().setColorFilter(getResources().getColor(R.color.squash), PorterDuff.Mode.SRC_ATOP);
        mCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows only the dialing code, so a country with phone code 56 displays "+56" next
                // to the phone field.
                mCountyCodeDisplay.setText("+"+countryInfos.get(position).getPhoneCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Starts empty and is filled when the country list response adds entries to countryCode.
        mPhoneadapter = new ArrayAdapter(getApplicationContext(),
                R.layout.simple_list_item_1, countryCode);
        mCountryCode.setAdapter(mPhoneadapter);
        mCountyCodeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the displayed code opens the country spinner's dropdown as if the
                // spinner itself were tapped.
                mCountryCode.performClick();
            }
        });
        // The stored value is a picture name, not a full URI; for a name abc.jpg the image loads
        // from SERVER_URL + "/user/profilePic/download/abc.jpg", and a null or empty name leaves
        // the layout's default image.
        avatar = SaveGame.getInstance().loadString(Extra.AVATAR_URI);
        if (avatar != null && !avatar.isEmpty()) {
            mAvatar.setImageURI(Uri.parse(BuildConfig.SERVER_URL + "/user/profilePic/download/" + avatar));
        }
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.gender_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        mGender.setAdapter(adapter);

        genders.add(new Gender("Male", "Male"));
        genders.add(new Gender("Female", "Female"));
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: phone, birthday, then the country list. Only the first failure
                // is shown, and nothing is sent.
                if (mPhone.getText().toString().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, R.string.error_phone_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else if (mAge.getText().toString().isEmpty()) {
                    Toast.makeText(EditProfileActivity.this, R.string.error_birthday_cant_be_empty, Toast.LENGTH_SHORT).show();
                } else if (countryInfos == null) {
                    // The country list failed to load, so there is no country to send.
                    Toast.makeText(EditProfileActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                } else {
                    int index = mCountryCode.getSelectedItemPosition();
                    // The country list has loaded, so the selected position is valid in
                    // countryInfos.
                    int countryId = countryInfos.get(index).getId();

                    // Sends the age field as the birthdate, passes null for dob, blood and
                    // postcode, and sets isSameBlood and all three privacy flags to true.
                    updateUserInfo(countryId, genders.get(mGender.getSelectedItemPosition()).value,
                            null,mPhone.getText().toString(), mName.getText().toString(), mAddress.getText().toString(), mAge.getText().toString(), mHeight.getText().toString(), mWeight.getText().toString(), mHairColor.getText().toString()
                            , null, true, null, true, true, true);
                }
            }
        });

        findViewById(R.id.textInputLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this view and changePinDisplay open the PIN screen with EXTRA_TYPE set to
                // true; the fake PIN views below do the same for SetFakePinActivity.
                Intent intent = new Intent(EditProfileActivity.this, SetPinActivity.class);
                intent.putExtra(Extra.EXTRA_TYPE, true);
                startActivity(intent);
            }
        });
        findViewById(R.id.changePinDisplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditProfileActivity.this, SetPinActivity.class);
                intent.putExtra(Extra.EXTRA_TYPE, true);
                startActivity(intent);
            }
        });
        findViewById(R.id.changeFakePinDisplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditProfileActivity.this, SetFakePinActivity.class);
                intent.putExtra(Extra.EXTRA_TYPE, true);
                startActivity(intent);
            }
        });
        findViewById(R.id.textInputLayout22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditProfileActivity.this, SetFakePinActivity.class);
                intent.putExtra(Extra.EXTRA_TYPE, true);
                startActivity(intent);
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the cropper with guidelines and a 1:1 aspect ratio; its result comes back
                // through onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(EditProfileActivity.this);
            }
        });
        mGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every gender selection turns off nested scrolling on the scroll view.
                mNestedScrollView.setNestedScrollingEnabled(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment dialog=null;
                try {
                    // Text such as "05-03-1990" parses to year 1990, month 3 - 1 = 2 and day 5 for
                    // the picker.
                    Date date = new SimpleDateFormat("dd-MM-yyyy")
                            .parse(mAge.getText().toString());
                    // the picker takes a zero-based month, like Calendar.MONTH
                    dialog = DatePickerFragment.newInstance(Integer.valueOf(new SimpleDateFormat("yyyy").format(date)), Integer.valueOf(new SimpleDateFormat("MM").format(date)) - 1, Integer.valueOf(new SimpleDateFormat("dd").format(date)));
                } catch (Exception e) {
                    // Any parse failure, including an empty field, opens the picker at today's
                    // date instead.
                    e.printStackTrace();
                    Calendar calendar = Calendar.getInstance();
                    dialog = DatePickerFragment.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
                dialog.setOnDateSetListener(new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The calendar starts at the current time and only the date fields are
                        // replaced, then the same "dd-MM-yyyy" pattern is written back so the next
                        // tap can parse it.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        mAge.setText(new SimpleDateFormat("dd-MM-yyyy").format(c.getTime()));
                    }
                });
                dialog.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // The profile is not requested here; it is fetched from the country list's response so
        // countryInfos is set before the form is filled.
        getCountryList();
    }


    /**
     * Reads countryInfos to choose the spinner position, so it must run after the country list has
     * loaded, as getCountryList's response does.
     */
    public void getProfileData() {
        RequestGetUser requestGetUser = new RequestGetUser();
        requestGetUser.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User user) {
                storePhoneNumber = user.phoneNumber;
                storeCountryCode = user.country.getId();

                if(user.getNickName()!=null){
                    mName.setText(user.getNickName());
                }
                if(user.email!=null){
                    mEmail.setText(user.email);
                }
                // The loop has no break, so if several entries share the id the last one is
                // selected; with no match the spinner keeps its current position.
                for (int i=0; i<countryInfos.size();i++){
                    if(countryInfos.get(i).getId()==user.country.getId()){
                        mCountryCode.setSelection(i);
                    }
                }
                if(user.phoneNumber!=null){
                    mPhone.setText(user.phoneNumber);
                }
                if(user.homeAddress!=null){
                    mAddress.setText(user.homeAddress);
                }
                if(user.birthdate!=null){
                    // The birthdate is shown through String.valueOf; if that text is not in
                    // "dd-MM-yyyy" form, the date picker opens at today.
                    mAge.setText(String.valueOf(user.birthdate));
                }
                // A null gender or "Male" selects position 0, and any other value, not only
                // "Female", selects position 1.
                if (user.gender != null && (!user.gender.equals("Male"))) {
                    mGender.setSelection(1);
                } else {
                    mGender.setSelection(0);
                }
                if(user.weight!=null){
                    mWeight.setText(user.weight);
                }
                if(user.height!=null){
                    mHeight.setText(user.height);
                }
                if(user.hairColor!=null){
                    mHairColor.setText(user.hairColor);
                }
                // The loading dialog stays up across both the country and profile requests and is
                // closed only here or in the error listener.
                loadingDialog.dismiss();
            }
        });
        requestGetUser.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetUser);
    }

    /**
     * Builds and enqueues the profile update; on success it saves the nickname and hands over to
     * uploadProfilePicture, which closes the loading dialog and the screen.
     */
    void updateUserInfo(int countryCode, String gender, String dob, String phone,
                        String nickname, String address, String age, String height, String weight, String hairColor, String blood,
                        boolean isSameBlood, String postcode, boolean isPrivatePrivacy, boolean isCommunityPrivacy, boolean isPublicPrivacy) {
        RequestUpdateUser requestUpdateUser = new RequestUpdateUser();
        requestUpdateUser.setGender(gender);
        requestUpdateUser.setNickName(nickname);
        requestUpdateUser.setHomeAddress(address);
        requestUpdateUser.setBirthdate(age);
        requestUpdateUser.setHeight(height);
        requestUpdateUser.setWeight(weight);
        requestUpdateUser.setHairColor(hairColor);
        requestUpdateUser.setEmergencyFamily(isPrivatePrivacy);
        requestUpdateUser.setEmergencyGroup(isCommunityPrivacy);
        requestUpdateUser.setEmergencyPublic(isPublicPrivacy);
        // the phone number and country are only sent when they changed
        if(!phone.equals(storePhoneNumber) || storeCountryCode != countryCode){
            requestUpdateUser.setPhoneNumber(phone);
            requestUpdateUser.setCountryCode(countryCode);
        }

        requestUpdateUser.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User user) {
                // The saved nickname lets other screens show the new name without another request.
                SaveGame.getInstance().saveString(Extra.PREF_NAME, user.getNickName());
                uploadProfilePicture();

            }
        });
        enqueueNInitDialog(requestUpdateUser);
    }

    /**
     * Runs only after the profile update succeeded, and either uploads the cropped image or
     * finishes straight away.
     */
    void uploadProfilePicture() {
        if (mFile != null) {
            RequestUploadProfilePic requestUploadProfilePic = new RequestUploadProfilePic();
            requestUploadProfilePic.addFile(mFile);
            requestUploadProfilePic.setResponseListener(new ResponseBase.Listener<User>() {
                @Override
                public void onResponse(ResponseBase response, User user) {
                    // A response whose code is not Success shows a connection failure and leaves
                    // the screen open, keeping mFile for another try.
                    if (response.getResponseCode() == ResponseBase.Code.Success) {
                        Intent intent = new Intent();
                        intent.setAction(Extra.ACTION_UPDATE_AVATAR);
                        sendBroadcast(intent);
                        // Stores the new picture name so the next load of this screen, which reads
                        // AVATAR_URI, shows the new avatar.
                        SaveGame.getInstance().saveString(Extra.AVATAR_URI, user.getProfilePictureName());
                        finish();
                        Toast.makeText(EditProfileActivity.this, R.string.personal_information_uploaded, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditProfileActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                }
            });
            requestUploadProfilePic.setErrorListener(new ResponseBase.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    Toast.makeText(EditProfileActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
            CustomHttpConnection.getInstance().enqueue(requestUploadProfilePic);
        } else {
            // With no new picture the avatar-update broadcast is still sent before the screen
            // closes.
            Intent intent = new Intent();
            intent.setAction(Extra.ACTION_UPDATE_AVATAR);
            sendBroadcast(intent);
            loadingDialog.dismiss();
            finish();
            Toast.makeText(EditProfileActivity.this, R.string.personal_information_uploaded, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only crop results are handled. Success keeps the file for the later upload and previews it,
     * and a crop error shows its message and changes nothing else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The file is only kept and previewed here; nothing is uploaded until update is
                // pressed and the profile request succeeds.
                mFile = new File(resultUri.getPath());
                mAvatar.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(EditProfileActivity.this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Starts the loading dialog, loads the countries and fills the spinner, then chains into
     * getProfileData.
     */
    public void getCountryList() {
        initDialog();
        RequestGetCountryList requestGetCountryList = new RequestGetCountryList();
        requestGetCountryList.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // On failure countryInfos stays null and the profile is never requested, so the
                // update button reports a connection failure instead of sending.
                Toast.makeText(EditProfileActivity.this, error.getErrorCode().toString(), Toast.LENGTH_SHORT).show();
                // Checks isShowing first, so dismissing is skipped when the dialog is not showing.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        requestGetCountryList.setResponseListener(new ResponseBase.Listener<List<CountryInfo>>() {
            @Override
            public void onResponse(ResponseBase response, List<CountryInfo> countryInfoList) {
                // Assigned before the strings are added, so once the spinner has items its
                // selection listener can look up countryInfos by position.
                countryInfos = countryInfoList;
                for(int i=0;i<countryInfoList.size();i++){
                    // Each entry is the name followed by the code in brackets, so Chile with phone
                    // code 56 becomes "Chile(+56)".
                    countryCode.add(countryInfoList.get(i).getName() + "(+"+countryInfoList.get(i).getPhoneCode() + ")");
                }
                mPhoneadapter.notifyDataSetChanged();
                getProfileData();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetCountryList);
    }
}
