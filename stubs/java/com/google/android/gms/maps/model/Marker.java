/** Stand-in for Google Maps' Marker: a marker on the in-memory map, with its options and a visible flag. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean visible = true;

    public Marker(MarkerOptions options) { this.options = options; }

    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
}
