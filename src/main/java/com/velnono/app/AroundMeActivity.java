/*
 * Shows a map of points of interest that lie near the user's current location. When the map is
 * ready, location features are turned on at once if fine location is already granted, or after the
 * permission result arrives. The first fix, and any fix more than DISTANCE_MAX from the last
 * accepted one, recentres the camera and starts an AroundMeAsyncTask. That task scans the
 * restaurant, nightlife, sightseeing and shopping lists from DataManager on a background thread,
 * then adds the matching markers on the main thread. mCurrentLocation and mMarkers are shared
 * between the listeners, the task and checkAndAddPOI.
 */
package com.velnono.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnono.R;
import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.GFIStringUtil;
import com.velnono.core.helper.GeoHelper;
import com.velnono.core.model.Address;
import com.velnono.core.model.ExploreObject;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AroundMeActivity extends GFIActivity {


    private static final String TAG = AroundMeActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSION_LOCATION_CODE = 0;

    /**
     * Compared with GeoHelper.getDistance results in two places: to decide when a new fix starts a
     * fresh search, and to decide which addresses count as near.
     */
    private static final int DISTANCE_MAX = 500;

    private GoogleMap _googleMap;
    /**
     * The last accepted fix. It stays null until the first location change, and both listeners and
     * checkAndAddPOI read it.
     */
    private Location mCurrentLocation;

    /**
     * Replaced by a new list at the start of each task's background step, then filled by
     * checkAndAddPOI.
     */
    private ArrayList<MarkerOptions> mMarkers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity_layout);
        setTitle(GFIStringUtil.GFIgetString("aroundMeMapTitle"));
        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously, so _googleMap is usable only from this callback onward.
        // Permission is requested here, so setLocationEnabled is never reached before a map
        // exists.
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                _googleMap = googleMap;
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                if(ActivityCompat.checkSelfPermission(AroundMeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
                    AroundMeActivity.this.setLocationEnabled();
                } else {
                    ActivityCompat.requestPermissions(AroundMeActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_PERMISSION_LOCATION_CODE);
                }
            }

        });

        //Set layout of the my location button
        if (mapFragment.getView() != null) {
            // Skipped when the fragment has no view yet. Otherwise the button is looked up through
            // the fragment's view tree and its RelativeLayout rules are rewritten.
            View locationButton = ((View) mapFragment.getView().findViewById(1).getParent()).findViewById(2);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on left bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            // setMargins takes pixels, so this gap keeps the same pixel size on every screen
            // density.
            rlp.setMargins(30, 0, 0, 30);
        }
    }

    /**
     * Checks fine location again because it is called both from onMapReady and from the permission
     * result; without the grant nothing is enabled and no listener is set. With the grant, it
     * shows the user's location, listens for fixes, limits zoom-out, and starts the camera over
     * the hotel at zoom 12 until the first fix arrives.
     */
    private void setLocationEnabled() {
        if(ActivityCompat.checkSelfPermission(AroundMeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            _googleMap.setMyLocationEnabled(true);
            _googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {

                    // Example: the first fix always passes because mCurrentLocation is null. A
                    // later fix passes only when its distance from the last accepted fix is over
                    // 500, so small moves neither recentre the map nor search again.
                    if(mCurrentLocation == null || GeoHelper.getDistance(mCurrentLocation,location) > DISTANCE_MAX){

                        mCurrentLocation=location;

                        _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), 15f));


                        // A fresh task runs for each accepted fix and fills a new mMarkers list, so
                        // only that search's markers are added to the map.
                        AroundMeAsyncTask findClosePoiTask = new AroundMeAsyncTask();
                        findClosePoiTask.execute(_googleMap);
                    }

                }
            });

            _googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
            {
                @Override
                public void onCameraChange(CameraPosition position)
                {
                    // Keep the camera from zooming out too far around the current location
                    if (position.zoom < 15 && mCurrentLocation != null)
                    {
                        // Before the first fix, the hotel view at zoom 12 is allowed. Once a fix
                        // exists, any zoom below 15, such as 13, snaps back to 15 centred on that
                        // fix rather than on the current camera target.
                        _googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 15f));
                    }
                }
            });

            _googleMap.getUiSettings().setMyLocationButtonEnabled(true);

            _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    DataManager.getInstance().getHotel().getAddress().getLatLng(), 12f));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry is checked, which is fine location as requested in onMapReady. A
        // denial or an empty result, as when the request is interrupted, leaves the map without
        // location features.
        if(requestCode == REQUEST_PERMISSION_LOCATION_CODE && permissions.length > 0 && grantResults.length > 0)
        {
            if(permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setLocationEnabled();
                }
            }
        }
    }

    /**
     * Adds every marker of each POI that has at least one address within DISTANCE_MAX of
     * mCurrentLocation. The break stops at the first near address, so a POI's markers are added
     * once even when several of its addresses qualify. Null address lists and null addresses are
     * skipped.
     */
    private void checkAndAddPOI(ArrayList<? extends ExploreObject> list){

        for(ExploreObject poi : list){

            List<Address> addresses = poi.getAddresses();

            if(addresses != null){
                for(Address address : addresses) {
                    if (address != null && GeoHelper.getDistance(mCurrentLocation.getLatitude(),mCurrentLocation.getLongitude(),address.getGeoPoint().getLatitude(),address.getGeoPoint().getLongitude()) <= DISTANCE_MAX) {

                        this.mMarkers.addAll(poi.getAllMarkersOptions());
                        break;
                    }
                }
            }
        }

    }

    private class AroundMeAsyncTask extends AsyncTask<GoogleMap, Void, GoogleMap> {
        // This search's list, which a later search's background step no longer fills
        private ArrayList<MarkerOptions> mFound;

        @Override
        protected GoogleMap doInBackground(GoogleMap... params) {

            // Both fields point at the same new list; checkAndAddPOI fills it through mMarkers.
            mFound = mMarkers = new ArrayList<>();

            checkAndAddPOI(DataManager.getInstance().getRestaurants());
            checkAndAddPOI(DataManager.getInstance().getNightlife());
            checkAndAddPOI(DataManager.getInstance().getSightseeing());
            checkAndAddPOI(DataManager.getInstance().getShopping());

            // The map given to execute is handed on to onPostExecute, which runs on the main
            // thread, where Maps markers must be added.
            return params[0];
        }


        @Override
        protected void onPostExecute(GoogleMap googleMap) {
            super.onPostExecute(googleMap);

            for (MarkerOptions markerOptions : mFound){
                googleMap.addMarker(markerOptions);
            }

        }

    }
}
