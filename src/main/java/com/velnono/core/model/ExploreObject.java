package com.velnono.core.model;

import android.content.Context;

import com.velnono.core.helper.I18n;
import com.velnono.core.helper.ImageUtil;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * A place of the explore guide: {"_id": "...", "i18n": {"en": {"name": "...", "body": "..."}},
 * "asset": {"image": {...}}, "addresses": [{...}]}.
 */
public abstract class ExploreObject implements Serializable, MarkerOptionsProvider
{
	private String _id;
	private String _name;
	private String _body;
	private Image _image;
	private ArrayList<Address> _addresses = new ArrayList<>();
	private ExploreType _exploreType;
	private int _pinResId;

	/**
	 * pinResId is the drawable for this object's markers on both maps; each subclass fixes it
	 * together with the type.
	 */
	protected ExploreObject(JSONObject json, ExploreType exploreType, int pinResId)
	{
		_id = json.getAsString("_id");
		_name = I18n.valueForKey("name", json, true);
		_body = I18n.valueForKey("body", json, true);
		_image = ImageUtil.imageFromJson(json);
		_exploreType = exploreType;
		_pinResId = pinResId;

		// Every place has its addresses; an entry without them (such as a custom section's
		// reference to an object of the index) can't be built.
		for (Object address : (JSONArray) json.get("addresses")) {
			_addresses.add(new Address((JSONObject) address));
		}
	}

	public String getId()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public String getBody()
	{
		return _body;
	}

	public Image getImage()
	{
		return _image;
	}

	/**
	 * The first address, or null when there is none.
	 */
	public Address getAddress()
	{
		// The first address stands in wherever a single position is needed, such as the offline
		// overlay.
		return _addresses.isEmpty() ? null : _addresses.get(0);
	}

	public ArrayList<Address> getAddresses()
	{
		return _addresses;
	}

	public ExploreType getExploreType()
	{
		return _exploreType;
	}

	/**
	 * The type as the share links name it, e.g. "restaurant".
	 */
	public String getObjectType()
	{
		// Comes from the enum name, so renaming a constant changes this string, e.g. SIGHTSEEING
		// gives "sightseeing".
		return _exploreType.name().toLowerCase();
	}

	/**
	 * True for a null search, or when the name or the body holds it, ignoring case.
	 */
	public boolean contains(String search)
	{
		if (search == null) {
			return true;
		}
		String lowerSearch = search.toLowerCase();
		return (_name != null && _name.toLowerCase().contains(lowerSearch))
				|| (_body != null && _body.toLowerCase().contains(lowerSearch));
	}

	@Override
	public MarkerOptions getMarkerOptions(Address address)
	{
		// A null address means the first one; an object with no addresses then throws on
		// position().
		if (address == null) {
			address = getAddress();
		}

		return new MarkerOptions()
				.position(address.getLatLng())
				.title(_name)
				.snippet(address.getAddress())
				.icon(BitmapDescriptorFactory.fromResource(_pinResId));
	}

	@Override
	public ArrayList<MarkerOptions> getAllMarkersOptions()
	{
		ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
		// One marker per address, so a place with three addresses shows three pins.
		for (Address address : _addresses) {
			markerOptions.add(getMarkerOptions(address));
		}
		return markerOptions;
	}

	@Override
	public OverlayItem getOverlayItem(Context context)
	{
		// Only the first address appears on the offline map, unlike getAllMarkersOptions, which
		// covers every address.
		Address address = getAddress();
		OverlayItem item = new OverlayItem(_name, address.getAddress(), address.getGeoPoint());
		item.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		item.setMarker(context.getResources().getDrawable(_pinResId));

		return item;
	}
}
