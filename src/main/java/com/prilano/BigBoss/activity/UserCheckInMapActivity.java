/*
 * Shows one user's position on a Google map and keeps it current. The user comes from the launch
 * intent, and every 5 seconds a timer sends a RequestPostGpsLocation with that user's email. Each
 * Success reply moves a single marker. The first placement builds the marker icon from a layout
 * showing the user name and zooms the camera to level 16; later placements only move the marker.
 */
package com.prilano.BigBoss.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostGpsLocation;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Location;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

public class UserCheckInMapActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Cancelled in onDestroy so the polling stops with the activity.
     */
    private Timer mTimer;

    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_check_in_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be present, because the timer task and the marker label both dereference it.
        user = (User) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        mTimer = new Timer();
        // Runs on the Timer's own thread, first at once and then every 5000 ms. Each run only
        // enqueues a request; the map is touched later in the response callback.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                gpsUpdate(user.email);
            }
        }, 0, 5000L);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.content_avatar_mark, null);
        TextView name = markerView.findViewById(R.id.userName);
        name.setText(user.getUserName());
    }

    /**
     * Measures the view with no size limit, lays it out at that measured size and returns its
     * drawing cache. This lets a view that was never attached to a window serve as a marker
     * bitmap.
     */
    Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }
    /**
     * Public and not assigned in this class. While it is null, addUserMark passes no icon, so an
     * existing marker keeps its icon.
     */
    public Bitmap avatarIsLoaded;
    /**
     * Null until the first placement; after that the same marker is moved instead of a new one
     * being added.
     */
    private Marker searchMarker;
    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if(user != null) {
            // A zero in either coordinate counts as no stored position. For example, latitude 0
            // with longitude 12.5 draws nothing until the first GPS reply.
            if (user.latitude != 0 && user.longitude != 0) {
                addUserMark(user.latitude, user.longitude);
            }
        }
    }

    public void gpsUpdate(String email) {
        RequestPostGpsLocation request = new RequestPostGpsLocation();
        request.setEmail(email);
        // Failures are ignored, and the timer sends the next request 5 seconds later.
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {

            }
        });
        request.setResponseListener(new ResponseBase.Listener<Location>() {
            @Override
            public void onResponse(ResponseBase responseBase, Location location) {
                // Only a Success code moves the marker once the map is ready; otherwise the next
                // tick tries again.
                if(mMap != null && responseBase.getResponseCode() == ResponseBase.Code.Success) {
                    addUserMark(location.latitude, location.longitude);
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(request);
    }

    /**
     * Add user mark.
     * @param latitude the latitude
     * @param longitude the longitude
     */
    void addUserMark(final double latitude, final double longitude){
        if(avatarIsLoaded == null){
            addSearchLocation(null, latitude, longitude);
        }else{
            addSearchLocation(avatarIsLoaded, latitude, longitude);
        }
    }

    /**
     * Add search location.
     * @param icon the icon
     * @param latitude the latitude
     * @param longitude the longitude
     */
    void addSearchLocation(Bitmap icon, final double latitude, final double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        // The first placement ignores icon and uses the name-layout bitmap. The camera zooms only
        // then, so later updates leave the camera where the user put it.
        if(searchMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(position);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View markerView = inflater.inflate(R.layout.content_avatar_mark, null);
            TextView name = markerView.findViewById(R.id.userName);
            name.setText(user.getUserName());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(markerView)));

            searchMarker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        }else {
            // A null icon leaves the current icon in place.
            if(icon!=null)
                searchMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
            searchMarker.setPosition(position);
        }
        // The tag always holds the latest position.
        searchMarker.setTag(position);
    }
}
