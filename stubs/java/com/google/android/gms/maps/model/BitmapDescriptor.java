/** Stand-in for Google Maps' BitmapDescriptor: names the drawable resource a marker is drawn with. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }

    /** Host side: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() { return resourceId; }
}
