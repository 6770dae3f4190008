/*
 * Holds the feature switches read from a JSON object, each exposed through its own getter. Every
 * key is read only when present, so a missing key or a null object leaves booleans false and the
 * start page null.
 */
package com.velnono.core.model;

import net.minidev.json.JSONObject;

public class Flags
{
	private static final String TAG = Flags.class.getSimpleName();
	private boolean _sideMenu;
	private boolean _getStarted;
	private boolean _dynamicExplore;
	private boolean _urbanAirship;
	private boolean _statistics;
	private boolean _disableExploreBookButton;
	private String _startPage;
	private boolean mUber;
	private boolean mDisableToday;
	private boolean mAddBookNow;
	/**
	 * Set explicitly to false, which matches the default that every other boolean here gets.
	 */
	private boolean mBeaconEnabled = false;
	private boolean mKakaoSharing;
	private boolean mSecondaryHotelSection;
	private boolean mHideRequestToBook;

	/**
	 * Each if-block below copies one key into its field, so adding a switch needs a field, a block
	 * here and a getter.
	 */
	public Flags(JSONObject json)
	{
		if (json != null) {

			// A present key must hold a JSON boolean, or the cast throws ClassCastException; a
			// JSON null unboxes into a NullPointerException.
			if (json.containsKey("sideMenu")) {
				_sideMenu = (Boolean) json.get("sideMenu");
			}
			if (json.containsKey("getStarted")) {
				_getStarted = (Boolean) json.get("getStarted");
			}
			if (json.containsKey("dynamicExplore")) {
				_dynamicExplore = (Boolean) json.get("dynamicExplore");
			}
			if (json.containsKey("urbanAirship")) {
				_urbanAirship = (Boolean) json.get("urbanAirship");
			}
			if (json.containsKey("statistics")) {
				_statistics = (Boolean) json.get("statistics");
			}
			if (json.containsKey("disableExploreBookButton")) {
				_disableExploreBookButton = (Boolean) json.get("disableExploreBookButton");
			}
			// The only text setting, which stays null when absent.
			if (json.containsKey("startPage")) {
				_startPage = (String) json.get("startPage");
			}
			if (json.containsKey("uber")) {
				mUber = (Boolean) json.get("uber");
			}
			if (json.containsKey("disableToday")) {
				mDisableToday = (Boolean) json.get("disableToday");
			}
			if (json.containsKey("addBookNow")) {
				mAddBookNow = (Boolean) json.get("addBookNow");
			}
			// Read from the plural key "beaconsEnabled".
			if (json.containsKey("beaconsEnabled")) {
				mBeaconEnabled = (Boolean) json.get("beaconsEnabled");
			}
			if (json.containsKey("kakaoSharing")) {
				mKakaoSharing = (Boolean) json.get("kakaoSharing");
			}
			if (json.containsKey("secondaryHotelSection")) {
				mSecondaryHotelSection = (Boolean) json.get("secondaryHotelSection");
			}
			if (json.containsKey("hideRequestToBook")) {
				mHideRequestToBook = (Boolean) json.get("hideRequestToBook");
			}
		}
	}

	/**
	 * Getters return the parsed values unchanged, and with no setters the values are fixed after
	 * construction.
	 */
	public boolean getSideMenu()
	{
		return _sideMenu;
	}

	public boolean getGetStarted()
	{
		return _getStarted;
	}

	public boolean getDynamicExplore()
	{
		return _dynamicExplore;
	}

	public boolean getUrbanAirship()
	{
		return _urbanAirship;
	}

	public boolean getStatistics()
	{
		return _statistics;
	}

	public boolean getDisableExploreBookButton()
	{
		return _disableExploreBookButton;
	}

	public String getStartPage()
	{
		return _startPage;
	}

	public boolean getUber() {
		return mUber;
	}

	public boolean getDisableToday() {
		return mDisableToday;
	}

	public boolean getAddBookNow() {
		return mAddBookNow;
	}

	public boolean getBeaconsEnabled() {
		return mBeaconEnabled;
	}

	public boolean getKakaoSharing() {
		return mKakaoSharing;
	}

	public boolean getSecondaryHotelSection() {
		return mSecondaryHotelSection;
	}

	public boolean getHideRequestToBook() {
		return mHideRequestToBook;
	}
}
