/*
 * Builds and keeps one map marker for a user. onCreate reads the user and requests the map, and
 * when the map is ready addUserMark places a name-only marker at the user's stored coordinates,
 * then asks Fresco for the profile picture. On success the picture is cropped to a circle and laid
 * into the same avatar layout with the name. That layout is rendered to a bitmap on the UI thread
 * and swapped in as the marker icon; on failure the marker is only re-positioned. Every placement
 * or update also zooms the camera to level 16 on the marker.
 */
package com.prilano.BigBoss.activity.overrite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prilano.BigBoss.BuildConfig;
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

/**
 * Shows one user's position on a map, with a marker icon built from a name label and, once it has
 * loaded, the user's profile picture. The User arrives serialized under Extra.EXTRA_OBJECT.
 */
public class OverriteInfoActivity extends BaseActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    User user;
    Timer mTimer;
    private Marker searchMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_info);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry the User under Extra.EXTRA_OBJECT; it is dereferenced
        // right away for the title and later for coordinates and picture name.
        user = (User) getIntent().getSerializableExtra(Extra.EXTRA_OBJECT);
        getSupportActionBar().setTitle(user.getUserName());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady; mMap is null until then, so nothing that
        // touches the marker may run earlier.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        addUserMark();
    }


    /**
     * Queues a location request for the given email on the shared connection; neither callback
     * alters the map, the marker or the user, so the reply has no visible effect here.
     */
    public void gpsUpdate(String email) {

        RequestPostGpsLocation requestPostGpsLocation = new RequestPostGpsLocation();
        requestPostGpsLocation.setEmail(email);
        requestPostGpsLocation.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {

            }
        });
        requestPostGpsLocation.setResponseListener(new ResponseBase.Listener<Location>() {
            @Override
            public void onResponse(ResponseBase response, Location data) {
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(requestPostGpsLocation);

    }


    /**
     * The first call creates the marker with an icon rendered from the avatar layout showing only
     * the name, ignoring the bitmap argument. Later calls move the existing marker and swap its
     * icon when a bitmap is given, so a null bitmap only repositions it.
     */
    void addSearchLocation(Bitmap bitmap, double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);

        if (searchMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so it is never attached to a window and must be measured
            // and laid out by convertViewToBitmap before it can be drawn.
            View avatarMaker = inflater.inflate(R.layout.content_avatar_mark, null);
            ((TextView) avatarMaker.findViewById(R.id.userName)).setText(user.getUserName());

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(avatarMaker)));
            searchMarker = mMap.addMarker(markerOptions);


        } else {
            if (bitmap != null) {
                searchMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }
            searchMarker.setPosition(latLng);
        }
        // Zoom 16 is applied on every call, so each update recentres the camera on the marker.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }


    void addUserMark() {
        // Runs before the picture request so a marker exists even if the download fails or never
        // completes.
        addSearchLocation(null, user.latitude, user.longitude);


        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(BuildConfig.SERVER_URL + "/user/profilePic/download/" + user.getProfilePictureName()))
                .setProgressiveRenderingEnabled(true)
                .build();

        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(imageRequest, this);

        // CallerThreadExecutor runs these callbacks on whatever thread the pipeline finishes on,
        // which is why each one hops to the UI thread before touching the map.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // map calls must run on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addSearchLocation(null, user.latitude, user.longitude);
                    }
                });
            }

            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View avatarMaker = inflater.inflate(R.layout.content_avatar_mark, null);
                ((TextView) avatarMaker.findViewById(R.id.userName)).setText(user.getUserName());
                // The picture is copied here, while the pipeline still holds it.
                ((ImageView) avatarMaker.findViewById(R.id.avatar)).setImageBitmap(GetBitmapClippedCircle(bitmap));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = convertViewToBitmap(avatarMaker);
                        // A coordinate of exactly 0 on either axis skips the icon swap; for
                        // example latitude 0 with longitude 10 keeps the name-only marker, even
                        // though the first placement used those coordinates.
                        if (user.latitude != 0 && user.longitude != 0) {
                            addSearchLocation(bitmap, user.latitude, user.longitude);
                        }
                    }
                });

            }

        }, CallerThreadExecutor.getInstance());


    }

    Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural wrapped size; laying it out at
        // that size gives it bounds, without which it has zero width and height and nothing to
        // cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Draws the input into a new ARGB_8888 bitmap of the same size, clipped to a circle, so pixels
     * outside the circle stay transparent. For a 100x80 input the centre is (50, 40) and the
     * radius is min(50, 40) = 40. Centres use integer division, so a width of 101 also gives 50.
     */
    Bitmap GetBitmapClippedCircle(Bitmap bitmap) {

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Path path = new Path();
        path.addCircle(
                (float)(width/2)
                , (float)(height/2)
                , (float) Math.min((width/2), (height/2))
                , Path.Direction.CCW);

        final Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return outputBitmap;
    }
}
