/*
 * Shows a map of every point of interest in one category, chosen by the "exploreType" int extra,
 * with the hotel marked. When the map is ready, it marks the hotel, centres on it at zoom 12 and
 * starts an ExploreMapAsyncTask. That task collects the category's markers from DataManager in the
 * background and adds them on the main thread. Location display turns on only once fine location
 * is granted, either when the map loads or from the permission result. No distance filter applies
 * to the points shown.
 */
package com.velnono.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnono.R;
import com.velnono.app.city_guide.ExploreGridActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.Address;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreType;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ExploreMapActivity extends GFIActivity {


    private static final String TAG = ExploreMapActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSION_LOCATION_CODE = 0;

    private GoogleMap _googleMap;

    /**
     * Created by the task on its first run, then only appended to and never cleared.
     */
    private ArrayList<MarkerOptions> mMarkers;

    /**
     * Taken in onCreate from the int extra, or from 0 when the extra is absent; the task's switch
     * reads it.
     */
    private ExploreType exploreType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_activity_layout);

        // The title comes from the calling screen under the TITLE_CATEGORY key.
        String title = getIntent().getStringExtra(ExploreGridActivity.TITLE_CATEGORY);
        exploreType = ExploreType.getExploreType(getIntent().getIntExtra("exploreType", 0));

        setTitle(title);

        final MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {

                _googleMap = googleMap;
                _googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                if (ActivityCompat.checkSelfPermission(ExploreMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    ExploreMapActivity.this.setLocationEnabled();
                } else {
                    ActivityCompat.requestPermissions(ExploreMapActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            REQUEST_PERMISSION_LOCATION_CODE);
                }

                // The hotel marker and the camera are set whether or not location permission is
                // granted, so the hotel appears in either case.
                _googleMap.addMarker(DataManager.getInstance().getHotel().getMarkerOptions(DataManager.getInstance().getHotel().getAddress()));
                _googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        DataManager.getInstance().getHotel().getAddress().getLatLng(), 12f));

                // Started from this callback so the task always receives a map that is ready.
                ExploreMapAsyncTask exploreMapTask = new ExploreMapAsyncTask();
                exploreMapTask.execute(_googleMap);

            }

        });

        //Set layout of the my location button
        if (mapFragment.getView() != null) {
            View locationButton = ((View) mapFragment.getView().findViewById(1).getParent()).findViewById(2);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on left bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            rlp.setMargins(30, 0, 0, 30);
        }

    }

    /**
     * Only turns on the location layer and its button. No listener recentres the camera or limits
     * zoom here.
     */
    private void setLocationEnabled() {
        if(ActivityCompat.checkSelfPermission(ExploreMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            _googleMap.setMyLocationEnabled(true);
            _googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry, fine location, decides the result. A denial or an empty result
        // leaves location off, while the markers still load.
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
     * Adds all markers of each POI whose address list is non-null, even when the list is empty,
     * with no distance check. Whatever getAllMarkersOptions returns decides what appears on the
     * map.
     */
    private void checkAndAddPOI(ArrayList<? extends ExploreObject> list){

        for(ExploreObject poi : list){

            List<Address> addresses = poi.getAddresses();

            if(addresses != null){
                this.mMarkers.addAll(poi.getAllMarkersOptions());
            }
        }

    }

    private class ExploreMapAsyncTask extends AsyncTask<GoogleMap, Void, GoogleMap> {
        @Override
        protected GoogleMap doInBackground(GoogleMap... params) {

            // Created only when still null, so a list from an earlier run is kept and added to.
            if(mMarkers == null){
                mMarkers = new ArrayList<>();
            }

            // Only these four types add markers. Any other ExploreType leaves the list empty, and
            // the map shows just the hotel.
            switch (exploreType){

                case NIGHTLIFE:
                    checkAndAddPOI(DataManager.getInstance().getNightlife());
                    break;
                case RESTAURANT:
                    checkAndAddPOI(DataManager.getInstance().getRestaurants());
                    break;
                case SHOPPING:
                    checkAndAddPOI(DataManager.getInstance().getShopping());
                    break;
                case SIGHTSEEING:
                    checkAndAddPOI(DataManager.getInstance().getSightseeing());
                    break;
            }

            return params[0];
        }


        @Override
        protected void onPostExecute(GoogleMap googleMap) {
            super.onPostExecute(googleMap);

            // Runs on the main thread, where Maps markers must be added.
            for (MarkerOptions markerOptions : mMarkers){
                googleMap.addMarker(markerOptions);
            }

        }

    }
}
