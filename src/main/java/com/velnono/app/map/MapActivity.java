/*
 * Shows a Google map with markers chosen from the launching intent: an explore object plus the
 * hotel, a latitude/longitude pin plus the hotel, or the hotel alone. onCreate inflates the layout
 * and requests the map asynchronously; once it arrives it is stored in _map and the private
 * onMapReady logs any Play services problem, then picks a display path by which extras are
 * present. Camera moves are posted to the fragment's view so they run after layout, which
 * bounds-based camera updates need. In the hotel-only path a camera listener keeps the hotel
 * centred whenever the zoom changes.
 */
package com.velnono.app.map;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends GFIActivity {

    private MapFragment _mapFragment;
    /**
     * Null until the async callback fires, so every display method must only run from onMapReady.
     */
    private GoogleMap _map;
    /**
     * Kept as a field because the runnable posted in displayPinFromExploreSection reads it after
     * that method returns.
     */
    private ExploreObject _exploreObject;

    /**
     * Zoom for the first camera move in the hotel-only view.
     */
    private static final float INITIAL_ZOOM_LEVEL_HOTEL_LOCATION_SCREEN = 14f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited log tag used by the error logging in onMapReady.
        TAG = MapActivity.class.getSimpleName();

        FlurryAgent.logEvent("Online_Map_shown");
        setContentView(R.layout.map_activity_layout);

        // Must run after setContentView, since the fragment comes from the inflated layout, and
        // assumes R.id.map holds a MapFragment.
        _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                _map = map;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The qualification is needed because the callback's own onMapReady hides the
                // outer method of the same name.
                MapActivity.this.onMapReady();
            }
        });
    }

    private void onMapReady() {

        String googlePlayServicesErrors = null;
        // Problems are only logged; map setup continues either way, and success or any other code
        // falls to default silently.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)) {
            case ConnectionResult.SERVICE_DISABLED:
                googlePlayServicesErrors = "Failed to connect to google mapping service: Service Disabled. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
            case ConnectionResult.SERVICE_INVALID:
                googlePlayServicesErrors = "Failed to connect to google mapping service: Service Invalid. Possibly app is missing API key or is not a signed app permitted to use API key.";
                break;
            case ConnectionResult.SERVICE_MISSING:
                googlePlayServicesErrors = "Failed to connect to google mapping service: Service Missing";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googlePlayServicesErrors = "Failed to connect to google mapping service: Google Play services out of date. Service Version Update Required";
                break;
            default:
                break;
        }
        if (googlePlayServicesErrors != null) {
            Log.e(TAG, googlePlayServicesErrors);
        }

        // Explore extras win when both sets are present; the pin path needs all four extras,
        // otherwise only the hotel is shown.
        if (getIntent().hasExtra("exploreType") && getIntent().hasExtra("exploreObjectId")) {
            displayPinFromExploreSection();
        } else if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude") && getIntent().hasExtra("title") && getIntent().hasExtra("address")) {
            displayPinFromLongLat();
        } else {
            default_display();
        }
    }

    private void displayPinFromLongLat() {

        // Coordinates arrive as strings and are parsed below with Double.parseDouble, which throws
        // on non-numeric text.
        String latitude = getIntent().getStringExtra("latitude");
        String longitude = getIntent().getStringExtra("longitude");
        String title = getIntent().getStringExtra("title");
        String address = getIntent().getStringExtra("address");

        // Anchor (0.35, 1) places the point 35% across the icon's bottom edge on the coordinate.
        _map.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                .title(title)
                .snippet(address)
                .anchor(0.35f, 1)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_sightseeing)));

        // The hotel marker is added too so the camera fit below can frame both pins.
        _map.addMarker(DataManager.getInstance().getHotel().getMarkerOptions(null));

        // With no view yet the post is skipped and the camera stays where the map started.
        if (_mapFragment.getView() != null) {
            _mapFragment.getView().post(new Runnable() {
                @Override
                public void run() {

                    // Re-read from the intent because the outer locals are not final and so cannot
                    // be used in the runnable.
                    String latitude = getIntent().getStringExtra("latitude");
                    String longitude = getIntent().getStringExtra("longitude");

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                    builder.include(DataManager.getInstance().getHotel().getAddress().getLatLng());
                    // Fits the bounds of both points with 100 pixels of padding.
                    _map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
            });
        }
    }

    private void default_display() {
        _map.addMarker(DataManager.getInstance().getHotel().getMarkerOptions(null));

        final LatLng hotelLatLng = DataManager.getInstance().getHotel().getAddress().getLatLng();
        // Created now but registered only after the initial move has been posted, so registration
        // happens before the posted move runs.
        FocusLatLngWhenZoomChangesListener listener = new FocusLatLngWhenZoomChangesListener(hotelLatLng);
        if (_mapFragment.getView() != null) {
            _mapFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    moveCameraToRequestedLatLng(hotelLatLng, INITIAL_ZOOM_LEVEL_HOTEL_LOCATION_SCREEN);
                }
            });
        }
        _map.setOnCameraChangeListener(listener);
    }


    // Re-centres the camera on the hotel whenever the zoom level changes.
    private class FocusLatLngWhenZoomChangesListener implements GoogleMap.OnCameraChangeListener {

        final LatLng hotelLatLng;
        /**
         * Starts at -1 so the first callback never matches a real zoom and always recentres.
         */
        private float previousZoomLevel = -1;

        public FocusLatLngWhenZoomChangesListener(LatLng latLng) {
            this.hotelLatLng = latLng;
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

            // Example: panning at zoom 14 leaves the zoom unchanged and nothing moves; pinching to
            // 15 snaps the camera back to the hotel at 15.
            if (previousZoomLevel != cameraPosition.zoom) {
                moveCameraToRequestedLatLng(hotelLatLng, cameraPosition.zoom);
            }


            // Updated on every callback, pans included, so only a real zoom change triggers
            // recentring.
            previousZoomLevel = cameraPosition.zoom;
        }
    }


    /**
     * Moves instantly without animation, keeping the current bearing and tilt defaults of
     * newLatLngZoom.
     */
    private void moveCameraToRequestedLatLng(LatLng latLng, float zoomLevel) {
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel);
        _map.moveCamera(center);
    }

    private void displayPinFromExploreSection() {
        // Defaults to -1 when the extra is absent.
        int typeIndex = getIntent().getIntExtra("exploreType", -1);
        ExploreType exploreType = ExploreType.getExploreType(typeIndex);

        String exploreObjectId = getIntent().getStringExtra("exploreObjectId");
        // The object found by type and id supplies both its marker and the address used for the
        // bounds.
        _exploreObject = DataManager.getInstance().getExploreObjectForExploreType(exploreType, exploreObjectId);
        _map.addMarker(_exploreObject.getMarkerOptions(null));

        _map.addMarker(DataManager.getInstance().getHotel().getMarkerOptions(null));

        if (_mapFragment.getView() != null) {
            _mapFragment.getView().post(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(_exploreObject.getAddress().getLatLng());
                    builder.include(DataManager.getInstance().getHotel().getAddress().getLatLng());
                    // Same two-point fit as the pin path: explore object and hotel framed with 100
                    // pixels of padding.
                    _map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
            });
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home arrow closes this screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
