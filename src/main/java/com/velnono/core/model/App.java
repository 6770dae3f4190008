/*
 * Built from one JSONObject: plain keys are read directly, and the three asset images are read
 * through JSON paths under $.asset. Nested objects go to the Flags, FrontPage, Image and WebRadio
 * constructors. Missing parts are handled differently: no languages array gives an empty list, a
 * missing image or webRadio gives null, a missing disableCart gives false, and a missing frontPage
 * gives a FrontPage with no slots.
 */
package com.velnono.core.model;

import com.velnono.core.helper.I18n;
import com.velnono.core.helper.JsonPathExt;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The app's settings in the build content: id, languages, flags, images, home menu, currency,
 * metro and bus documents, web radio and cart switch.
 */
public class App
{
	private String _id;
	private ArrayList<String> _languages = new ArrayList<>();
	private Flags _flags;
	private Image _logo;
	private Image _sideMenuBackground;
	private Image _backgroundBlur;
	private FrontPage _frontPage;
	private String _currency;
	private String _metro;
	private String _bus;
	private String _homeMapButton;
	private WebRadio _webRadio;
	private boolean _disableCart;

	public App(JSONObject json)
	{
		_id = json.getAsString("_id");
		JSONArray languages = (JSONArray) json.get("languages");
		if (languages != null) {
			for (Object language : languages) {
				// Each entry is cast to String, so a language that is not a string throws
				// ClassCastException.
				_languages.add((String) language);
			}
		}
		_flags = new Flags((JSONObject) json.get("flags"));
		_logo = image(json, "$.asset.logo");
		_sideMenuBackground = image(json, "$.asset.sideMenuBackground");
		_backgroundBlur = image(json, "$.asset.backgroundBlur");
		_frontPage = new FrontPage((JSONObject) json.get("frontPage"));
		_currency = json.getAsString("currency");
		_metro = json.getAsString("metro");
		_bus = json.getAsString("bus");
		_homeMapButton = I18n.valueForKey("homeMapButton", json, true);
		if (json.get("webRadio") != null) {
			_webRadio = new WebRadio((JSONObject) json.get("webRadio"));
		}
		// Only a JSON boolean true counts. A string "true" or a missing key leaves the cart
		// enabled.
		_disableCart = Boolean.TRUE.equals(json.get("disableCart"));
	}

	private static Image image(JSONObject json, String path)
	{
		// readOpt answers null for a missing path, so an app without that asset gets a null image
		// rather than an exception.
		JSONObject image = (JSONObject) JsonPathExt.readOpt(json, path);
		return image != null ? new Image(image) : null;
	}

	public String getId()
	{
		return _id;
	}

	public ArrayList<String> getLanguages()
	{
		// This returns the live list, not a copy, so a caller's changes show in later calls.
		return _languages;
	}

	public Flags getFlags()
	{
		return _flags;
	}

	public Image getLogo()
	{
		return _logo;
	}

	public Image getSideMenuBackground()
	{
		return _sideMenuBackground;
	}

	public Image getBackgroundBlur()
	{
		return _backgroundBlur;
	}

	public FrontPage getFrontPage()
	{
		return _frontPage;
	}

	public String getCurrency()
	{
		return _currency;
	}

	public String getMetro()
	{
		return _metro;
	}

	public String getBus()
	{
		return _bus;
	}

	public String getHomeMapButton()
	{
		return _homeMapButton;
	}

	public WebRadio getWebRadio()
	{
		return _webRadio;
	}

	public boolean getDisableCart()
	{
		return _disableCart;
	}
}
