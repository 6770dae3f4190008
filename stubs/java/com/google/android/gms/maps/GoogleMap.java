/** Stand-in for the Google Maps Android API's GoogleMap (the real renderer needs the Play services app): keeps markers, camera, listeners and my-location state in memory. */
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnInfoWindowClickListener infoWindowListener;
    private OnCameraChangeListener cameraListener;
    private OnMyLocationChangeListener myLocationListener;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The camera listener hears the move afterwards, on the main looper, as from a drawn frame. */
    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        final CameraPosition moved = camera;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraListener != null) cameraListener.onCameraChange(moved);
        });
    }

    /** No animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public CameraPosition getCameraPosition() { return camera; }
    public float getMaxZoomLevel() { return 21f; }
    public void setMapType(int type) {} // one look only
    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationListener = l; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    /** The last fix, or null while the my-location layer is off or has no fix. */
    public Location getMyLocation() { return myLocationEnabled ? myLocation : null; }

    /** Host side: the markers added so far, in order. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    /** Host side: a location fix arrives; the listener hears it when my-location is enabled. */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (myLocationEnabled && myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    /** Host side: the user taps a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
    }
}
