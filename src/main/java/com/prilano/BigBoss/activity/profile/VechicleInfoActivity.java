/*
 * Shows the user's vehicle details and lets them edit the text fields and pick a new square photo.
 * onCreate fills the fields through getVehicleDetail, and tapping the avatar starts the cropper,
 * whose result is stored in mFile by onActivityResult. The update button runs a chain:
 * updateVehicleUpdate sends the text fields, and its response starts uploadVehiclePhoto, which
 * uploads mFile if there is one. loadingDialog is shared by both flows, and each branch at the end
 * of a chain dismisses it.
 */
package com.prilano.BigBoss.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestGetVehicleDetail;
import com.prilano.BigBoss.Request.RequestPostVehicleUpdate;
import com.prilano.BigBoss.Request.RequestVehiclePhotoUpload;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.model.VehicleInfo;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class VechicleInfoActivity extends BaseActivity {
    private SimpleDraweeView mAvatar;
    private EditText mManufacturer;
    private EditText mModel;
    private EditText mPlateNumber;
    private EditText mYear;
    private EditText mColor;
    /**
     * Cropped photo chosen on this screen. Null means no new photo, so uploadVehiclePhoto skips
     * the upload.
     */
    private File mFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vechicle_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAvatar=findViewById(R.id.avatar);
        mManufacturer=findViewById(R.id.manufacturer);
        mModel=findViewById(R.id.model);
        mPlateNumber=findViewById(R.id.plateNumber);
        mYear=findViewById(R.id.year);
        mColor=findViewById(R.id.color);
        getVehicleDetail();
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateVehicleUpdate();
            }
        });
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1:1 aspect ratio keeps the photo square, and the crop comes back to
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).
                        setAspectRatio(1,1)
                        .start(VechicleInfoActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled. An error result shows its message and leaves mFile as it
        // was, so an earlier crop would still be uploaded.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // Only the local path is kept, and nothing is sent until the update button is
                // tapped.
                mFile=new File(resultUri.getPath());
                mAvatar.setImageURI(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(VechicleInfoActivity.this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    void getVehicleDetail() {
        initDialog();
        RequestGetVehicleDetail request = new RequestGetVehicleDetail();
        request.setResponseListener(new ResponseBase.Listener<VehicleInfo>() {
            @Override
            public void onResponse(ResponseBase response, VehicleInfo info) {
                // A null field from the server leaves that EditText's text as it was, so each
                // field is checked separately.
                if(info.manufacturer!=null)
                    mManufacturer.setText(info.manufacturer);
                if(info.model!=null)
                    mModel.setText(info.model);
                if(info.registrationNumber!=null)
                    mPlateNumber.setText(info.registrationNumber);
                if(info.yearOfMade!=null)
                    mYear.setText(info.yearOfMade);
                if(info.color!=null)
                     mColor.setText(info.color);
                // The dialog is dismissed before the photo is set, so the text appears without
                // waiting for the image to load.
                loadingDialog.dismiss();
                if(info.vehiclePhoto!=null)
                    mAvatar.setImageURI(Uri.parse(BuildConfig.SERVER_URL + "/vehicle/photo/download/"+info.vehiclePhoto));

            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    void updateVehicleUpdate() {
        initDialog();
        RequestPostVehicleUpdate request = new RequestPostVehicleUpdate();
        request.setManufacturer(mManufacturer.getText().toString());
        request.setModel(mModel.getText().toString());
        request.setRegistrationNumber(mPlateNumber.getText().toString());
        // An empty year leaves yearOfMade unset. Text that Integer.valueOf can't parse, such as
        // "20x5" or " 2015", throws an exception that is caught, and the year is also left unset,
        // while "2015" sends 2015.
        if(mYear.getText().toString().length()!=0) {
            try {
                request.setYearOfMade(Integer.valueOf(mYear.getText().toString()));
            } catch (Exception ex) {
            }
        }
        request.setColor(mColor.getText().toString());
        request.setResponseListener(new ResponseBase.Listener<VehicleInfo>() {
            @Override
            public void onResponse(ResponseBase response, VehicleInfo vehicleInfo) {
                // The photo upload starts only from this response, so the text update is always
                // sent first. The response code is not checked before the upload continues.
                uploadVehiclePhoto();
            }
        });
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                Toast.makeText(VechicleInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }
    /**
     * mFile is not cleared after the upload, so a later tap on update sends the same file again.
     * With no photo picked, the update ends here with the success message.
     */
    void uploadVehiclePhoto() {
        if(mFile!=null) {
            RequestVehiclePhotoUpload request = new RequestVehiclePhotoUpload();
            request.addFile(mFile);
            request.setResponseListener(new ResponseBase.Listener<User>() {
                @Override
                public void onResponse(ResponseBase response, User data) {
                    // A response with any code other than Success shows the connection-failure
                    // message.
                    if (response.getResponseCode() == ResponseBase.Code.Success) {
                        Toast.makeText(VechicleInfoActivity.this, R.string.vehicle_information_updated, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VechicleInfoActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                }
            });
            request.setErrorListener(new ResponseBase.ErrorListener() {
                @Override
                public void onErrorResponse(ResponseError error) {
                    Toast.makeText(VechicleInfoActivity.this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            });
            CustomHttpConnection.getInstance().enqueue(request);
        }else {
            loadingDialog.dismiss();
            Toast.makeText(VechicleInfoActivity.this, R.string.vehicle_information_updated, Toast.LENGTH_SHORT).show();
        }
    }
}
