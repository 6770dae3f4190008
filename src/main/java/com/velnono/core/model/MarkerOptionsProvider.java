package com.velnono.core.model;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * Something that can be drawn on the online (Google) and the offline (osmdroid) map.
 */
public interface MarkerOptionsProvider
{
	/**
	 * A null address means the provider's first one, as ExploreObject implements it.
	 */
	MarkerOptions getMarkerOptions(Address address);

	ArrayList<MarkerOptions> getAllMarkersOptions();

	OverlayItem getOverlayItem(Context context);
}
