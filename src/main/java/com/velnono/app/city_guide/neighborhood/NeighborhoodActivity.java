/*
 * Shows on a Google Map the neighborhoods of the category whose id arrives in the "neighborhoodId"
 * intent extra, together with the hotel, then moves the camera so every marker fits. All of this
 * waits for getMapAsync to deliver the map. The camera move is posted to the map fragment's view
 * so it runs after layout, since a bounds update needs the map's size. The Up button closes the
 * activity.
 */
package com.velnono.app.city_guide.neighborhood;

import android.os.Bundle;
import android.view.MenuItem;

import com.velnono.R;
import com.velnono.app.GFIActivity;
import com.velnono.core.helper.DataManager;
import com.velnono.core.model.Address;
import com.velnono.core.model.Neighborhood;
import com.velnono.core.model.NeighborhoodCategory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class NeighborhoodActivity extends GFIActivity {

    ArrayList<Neighborhood> _neighborhoods;
    NeighborhoodCategory _neighborhoodCategory;
    private ArrayList<Marker> mMarkers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        setContentView(R.layout.neighborhood_activity_layout);

        final MapFragment _mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        _mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                String neighborhoodId = getIntent().getStringExtra("neighborhoodId");

                // If no category matches the extra, _neighborhoods stays null and only the hotel
                // marker is drawn.
                _neighborhoodCategory = DataManager.getInstance().getNeighborhoodCategoryIndex().get(neighborhoodId);
                // load the neighborhoods of the category
                if (_neighborhoodCategory != null && _neighborhoodCategory.getId() != null) {
                    _neighborhoods = DataManager.getInstance().getNeighborhoodsByCategory().get(_neighborhoodCategory.getId());
                }

                mMarkers = new ArrayList<Marker>();
                if (_neighborhoods != null) {
                    for (Neighborhood n : _neighborhoods) {
                        // One marker is added per address, so a neighborhood with three addresses
                        // contributes three markers.
                        for (Address address : n.getAddresses())
                            mMarkers.add(googleMap.addMarker(n.getMarkerOptions(address)));
                    }
                }

                // The hotel marker is added in every case, so the bounds below always include at
                // least one point and build() has something to work with.
                mMarkers.add(googleMap.addMarker(DataManager.getInstance().getHotel().getMarkerOptions(null)));

                // If the fragment has no view yet, nothing is posted and the camera keeps its
                // default position.
                if (_mapFragment.getView() != null) { // move the camera once the map view has been laid out
                    _mapFragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (Marker marker : mMarkers)
                                builder.include(marker.getPosition());

                            builder.include(DataManager.getInstance().getHotel().getAddress().getLatLng());

                            // Fits the bounds of all markers and the hotel, leaving 200 pixels of
                            // padding around the edges.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result;

        // Up/home finishes the activity and reports the item as handled; any other item is passed
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
