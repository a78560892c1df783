/*
 * Shows the profile and vehicle details of the owner of an emergency case, read-only. The Case
 * arrives in the intent under EXTRA_OBJECT, its id is used to request the owner's details, and the
 * response fills the text and image views. Fields that come back null keep whatever the layout
 * shows, vehicle fields are read only when a vehicle is present, and the loading dialog is
 * dismissed whether the request succeeds or fails.
 */
package com.prilano.BigBoss.activity.profile;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetEmergencyCaseOwnerDetail;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.StringUtil;

public class PublicProfileActivity extends BaseActivity {
    private SimpleDraweeView mAvatar;
    private TextView mPhone;
    private TextView mGender;
    private TextView mWeight;
    private TextView mHeight;
    private TextView mHairColor;
    private SimpleDraweeView mCarPicture;
    private TextView mManufacturer;
    private TextView mModel;
    private TextView mPlateNumber;
    private TextView mYearManufactured;
    private TextView mColor;
    /**
     * Read from the starting intent; a Case must be passed, since its id is read when the request
     * is built.
     */
    Case caseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        mAvatar = findViewById(R.id.avatar);
        mPhone = findViewById(R.id.phone);
        mGender = findViewById(R.id.gender);
        mWeight = findViewById(R.id.weight);
        mHeight= findViewById(R.id.height);
       mHairColor= findViewById(R.id.hairColor);
        mCarPicture= findViewById(R.id.carPicture);
        mManufacturer= findViewById(R.id.manufacturer);
        mModel= findViewById(R.id.model);
        mPlateNumber= findViewById(R.id.plate_number);
        mYearManufactured= findViewById(R.id.yearManufactured);
        mColor= findViewById(R.id.color);
        emergencyCaseOwnerDetail(caseData);
    }

    /**
     * Opens the loading dialog, enqueues the request for the given case's owner and fills the
     * views from the returned User.
     */
    void emergencyCaseOwnerDetail(Case data) {
        initDialog();
        RequestGetEmergencyCaseOwnerDetail requestGetEmergencyCaseOwnerDetail = new RequestGetEmergencyCaseOwnerDetail(data.id);
        requestGetEmergencyCaseOwnerDetail.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User user) {
                // Picture names are turned into full URLs by StringUtil.imageUrl, and the car
                // photo uses imageVehicleUrl instead.
                if (user.getProfilePictureName() != null) {
                    mAvatar.setImageURI(Uri.parse(StringUtil.imageUrl(user.getProfilePictureName())));
                }
                if (user.phoneNumber != null) {
                    mPhone.setText(user.phoneNumber);
                }
                if (user.gender != null) {
                   mGender.setText(user.gender);
                }
                if (user.weight != null) {
                    mWeight.setText(user.weight);
                }
                if (user.height != null) {
                    mHeight.setText(user.height);
                }
                if (user.hairColor != null) {
                    mHairColor.setText(user.hairColor);
                }
                // When the owner has no vehicle, every car field keeps its layout default.
                if(user.vehicle!=null){
                    if(user.vehicle.vehiclePhoto!=null){
                        mCarPicture.setImageURI(Uri.parse(StringUtil.imageVehicleUrl(user.vehicle.vehiclePhoto)));
                    }
                    if(user.vehicle.manufacturer!=null){
                        mManufacturer.setText(user.vehicle.manufacturer);
                    }
                    if(user.vehicle.model!=null){
                       mModel.setText(user.vehicle.model);
                    }
                    if(user.vehicle.registrationNumber!=null){
                       mPlateNumber.setText(user.vehicle.registrationNumber);
                    }
                    if(user.vehicle.yearOfMade!=null){
                       mYearManufactured.setText(user.vehicle.yearOfMade);
                    }
                    if(user.vehicle.color!=null){
                       mColor.setText(user.vehicle.color);
                    }
                }
                loadingDialog.dismiss();
            }
        });
        requestGetEmergencyCaseOwnerDetail.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // On error nothing is filled; only the loading dialog is closed and the screen
                // stays open.
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestGetEmergencyCaseOwnerDetail);
    }
}
