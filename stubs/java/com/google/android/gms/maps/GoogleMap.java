/** Stand-in for the Google Maps Android API's GoogleMap (the real renderer needs the Play services app): keeps markers, camera and listeners in memory; its my-location layer takes the device's fixes from the LocationManager. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
    private final LocationListener fixes = this::onFix;
    /** Set by the fragment that shows the map. */
    Context context;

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
    public void setMapType(int type) {} // one look only
    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationListener = l; }

    /** While enabled, the layer takes each fix of the device's GPS and network providers. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(fixes);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (enabled && manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, fixes, Looper.getMainLooper());
            }
        }
    }

    /** The last fix, or null while the my-location layer is off or has no fix. */
    public Location getMyLocation() { return myLocationEnabled ? myLocation : null; }

    /** Host side: the markers added so far, in order. */
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }

    private void onFix(Location location) {
        myLocation = location;
        if (myLocationListener != null) {
            myLocationListener.onMyLocationChange(location);
        }
    }

    /** Host side: the user taps a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
    }
}
