/** Stand-in for Google Maps' MapFragment (platform fragment): one in-memory GoogleMap, handed out on the main thread. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) { deliver(map, callback); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.context = inflater.getContext().getApplicationContext();
        return makeView(inflater.getContext());
    }

    static void deliver(GoogleMap map, OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** A RelativeLayout holding a view of id 1 and, beside it, the my-location button of id 2. */
    static View makeView(Context context) {
        RelativeLayout root = new RelativeLayout(context);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int id = 1; id <= 2; id++) {
            View child = new View(context);
            child.setId(id);
            root.addView(child, new RelativeLayout.LayoutParams(wrap, wrap));
        }
        return root;
    }
}
