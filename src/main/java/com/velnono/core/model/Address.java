/*
 * Parses one address entry and hands its position to both map libraries: getLatLng builds a Google
 * Maps LatLng and getGeoPoint an osmdroid GeoPoint. Each call makes a new object from the same
 * stored coordinates.
 */
package com.velnono.core.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import net.minidev.json.JSONObject;

import org.osmdroid.util.GeoPoint;

/**
 * A street address with its position: {"address": "...", "latitude": 25.2, "longitude": 55.3}.
 */
public class Address implements Serializable
{
	private String _address;
	private double _latitude;
	private double _longitude;

	public Address(JSONObject json)
	{
		_address = json.getAsString("address");
		// getAsNumber gives null for a missing key, so latitude and longitude are required;
		// without them doubleValue throws NullPointerException.
		_latitude = json.getAsNumber("latitude").doubleValue();
		_longitude = json.getAsNumber("longitude").doubleValue();
	}

	public String getAddress()
	{
		return _address;
	}

	public LatLng getLatLng()
	{
		return new LatLng(_latitude, _longitude);
	}

	public GeoPoint getGeoPoint()
	{
		return new GeoPoint(_latitude, _longitude);
	}
}
