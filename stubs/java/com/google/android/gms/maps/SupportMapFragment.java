/** Stand-in for Google Maps' SupportMapFragment (support-v4 fragment): one in-memory GoogleMap, handed out on the main thread. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {}

    public void getMapAsync(OnMapReadyCallback callback) { MapFragment.deliver(map, callback); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.context = inflater.getContext().getApplicationContext();
        return MapFragment.makeView(inflater.getContext());
    }
}
