/*
 * Models a hotel read from JSON, with contact details, address, localized body and gallery images.
 * Through MarkerOptionsProvider it supplies its map pin both as Google Maps MarkerOptions and as
 * an osmdroid OverlayItem.
 */
package com.velnono.core.model;

import android.content.Context;

import com.velnono.R;
import com.velnono.core.helper.I18n;
import com.velnono.core.helper.JsonPathExt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.osmdroid.views.overlay.OverlayItem;

public class Hotel implements MarkerOptionsProvider
{
	private static final String TAG = Hotel.class.getSimpleName();
	private String _name;
	private String _email;
	private String _phone;
	private Address _address;
	private String _body;
	private ArrayList<CaptionImage> _images;

	/**
	 * Expects a non-null object. Name and body are always read, but contact, address and gallery
	 * only when their keys exist, so those fields may stay null.
	 */
	public Hotel(JSONObject json)
	{
		_name = (String) json.get("name");

		if(json.containsKey("contact")) {
			_email = (String)JsonPathExt.readOpt(json, "$.contact.email");
			_phone = (String)JsonPathExt.readOpt(json, "$.contact.phone");
		}

		if (json.containsKey("address")) {
			_address = new Address((JSONObject) json.get("address"));
		}

		_body = I18n.valueForKey("body", json, true);

		if (json.containsKey("asset")) {
			JSONArray gallery = (JSONArray)JsonPathExt.readOpt(json, "$.asset.gallery");

			// An asset without a gallery leaves the image list null, not empty.
			if (gallery != null) {
				_images = new ArrayList<>(gallery.size());

				for (Object aGallery : gallery) {
					CaptionImage image = new CaptionImage((JSONObject) aGallery);
					_images.add(image);
				}
			}
		}
	}

	public Address getAddress()
	{
		return _address;
	}

	@Override
	public MarkerOptions getMarkerOptions(Address address)
	{
		// A null argument falls back to the hotel's own address, which must then be set for
		// getLatLng to work.
		if (address == null) {
			address = _address;
		}

		return new MarkerOptions()
			.position(address.getLatLng())
			.title(_name)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hotel));
	}

	@Override
	public ArrayList<MarkerOptions> getAllMarkersOptions()
	{
		ArrayList<MarkerOptions> markerOptionses = new ArrayList<>();
		// A hotel has one location, so the list holds exactly one marker.
		markerOptionses.add(getMarkerOptions(_address));

		return markerOptionses;
	}

	@Override
	public OverlayItem getOverlayItem(Context context)
	{
		OverlayItem item = new OverlayItem(getName(), _address.getAddress(), _address.getGeoPoint());
		// Anchors the pin's bottom centre on the geopoint, so its tip marks the spot.
		item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		item.setMarker(context.getResources().getDrawable(R.drawable.pin_hotel));

		return item;
	}

	public ArrayList<CaptionImage> getImages()
	{
		return _images;
	}

	public String getName()
	{
		return _name;
	}

	public String getEmail()
	{
		return _email;
	}

	public String getPhone()
	{
		return _phone;
	}

	public String getBody()
	{
		return _body;
	}
}
