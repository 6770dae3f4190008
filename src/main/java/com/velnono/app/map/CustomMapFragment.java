/*
 * A SupportMapFragment that requests its GoogleMap once the activity is created and passes it on
 * to a MapCallback set by the caller.
 */
package com.velnono.app.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map section's online map: tells its MapCallback once the GoogleMap is ready.
 */
public class CustomMapFragment extends SupportMapFragment {

    public interface MapCallback {
        void onMapReady(GoogleMap googleMap);
    }

    private MapCallback _mapCallback;

    public static CustomMapFragment newInstance() {
        return new CustomMapFragment();
    }

    public void setMapCallback(MapCallback mapCallback) {
        _mapCallback = mapCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Read when the map arrives, so a callback set any time before then is used;
                // without one the map is dropped, and one set later is not called.
                if (_mapCallback != null) {
                    _mapCallback.onMapReady(googleMap);
                }
            }
        });
    }
}
