package com.velnono.core.helper;

import android.location.Location;

/**
 * Distances in metres, both computed by android.location (WGS84 ellipsoid), so the two overloads
 * agree for the same points.
 */
public class GeoHelper
{
    /**
     * Logger TAG
     */
    private static final String TAG = GeoHelper.class.getSimpleName();

    public static float getDistance(Location from, Location to)
    {
        return from.distanceTo(to);
    }

    /**
     * distanceBetween reports through the array, so a one-element array is enough for the distance
     * in results[0].
     */
    public static float getDistance(double lat1, double lon1, double lat2, double lon2)
    {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }
}
