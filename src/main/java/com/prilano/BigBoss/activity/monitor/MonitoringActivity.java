/*
 * Shows a running case on a map. The case comes in the launching intent, the map loads
 * asynchronously, and onMapReady places the owner's avatar marker, plus a target marker when the
 * case has a monitor destination. A receiver moves the avatar marker to each case position
 * broadcast under EXTRA_UPDATE_GPS_CASE. Updates that arrive before the map is ready are dropped,
 * because the marker is still null then.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.BaseActivity;
import com.prilano.BigBoss.util.Extra;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map of the user's own running case: the owner's position and, for a monitored trip, its
 * destination. The owner marker follows the case updates the GPS stream broadcasts.
 */
public class MonitoringActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private Case caseData;
    /**
     * The marker is set only in onMapReady, and the receiver reads it to move the avatar.
     */
    Marker currentMarker;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the position of the broadcast case is used. The other markers and the camera
            // stay as they are.
            Case myCase = (Case) intent.getSerializableExtra(Extra.EXTRA_OBJECT);
            // The marker is null until the map is ready, so early updates are skipped, not queued.
            if (currentMarker != null) {
                currentMarker.setPosition(new LatLng(myCase.latitude, myCase.longitude));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The case is read before getMapAsync, so onMapReady always finds it set.
        caseData = (Case) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        try {
            // Registration happens on each resume, but unregistration happens only in onDestroy.
            registerReceiver(broadcastReceiver, new IntentFilter(Extra.EXTRA_UPDATE_GPS_CASE));
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The camera and the avatar both start at the case's first position. Later updates move
        // the marker but never the camera.
        LatLng position = new LatLng(caseData.latitude, caseData.longitude);
        currentMarker = mMap.addMarker(new MarkerOptions().position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(R.layout.content_avatar_mark))));
        // A case without a monitor destination gets only the avatar marker.
        if (caseData.monitorDestination != null) {
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(caseData.monitorDestination.latitude, caseData.monitorDestination.longitude))
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap(R.layout.content_target_mark))));
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }

    /**
     * Renders a marker layout into a bitmap. It inflates the layout, fills in the owner's name for
     * the avatar layout, measures it with UNSPECIFIED so it takes its natural size, lays it out at
     * that size, and returns the drawing cache.
     */
    Bitmap markerBitmap(int layout) {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
        // Only the avatar layout has a name label. A case without an owner keeps the layout's
        // default text.
        if (layout == R.layout.content_avatar_mark && caseData.owner != null) {
            ((TextView) view.findViewById(R.id.userName)).setText(caseData.owner.getUserName());
        }
        // A detached view has no size until it is measured and laid out, so without these two
        // steps the cache would hold nothing to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The drawing cache has to be built before getDrawingCache can return the rendered view.
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
