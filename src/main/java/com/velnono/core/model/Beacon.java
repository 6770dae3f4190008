package com.velnono.core.model;

import java.io.Serializable;

import net.minidev.json.JSONObject;

/**
 * A configured beacon: its iBeacon identity (uuid, major, minor) and what seeing it opens: "type"
 * ("poi" with an "itemID", or "url" with a "urlStr"), with the notification's "title" and
 * "message".
 */
public class Beacon implements Serializable
{
	private String _id;
	private String _uuid;
	private int _major;
	private int _minor;
	private String _type;
	private String _itemID;
	private String _urlStr;
	private String _title;
	private String _message;

	public Beacon(JSONObject json)
	{
		_id = json.getAsString("_id");
		_uuid = json.getAsString("uuid");
		// "major" and "minor" are required: getAsNumber gives null for a missing key and intValue
		// then throws. The other fields may be absent and stay null.
		_major = json.getAsNumber("major").intValue();
		_minor = json.getAsNumber("minor").intValue();
		_type = json.getAsString("type");
		_itemID = json.getAsString("itemID");
		_urlStr = json.getAsString("urlStr");
		_title = json.getAsString("title");
		_message = json.getAsString("message");
	}

	public String getId()
	{
		return _id;
	}

	public String getUuid()
	{
		return _uuid;
	}

	public int getMajor()
	{
		return _major;
	}

	public int getMinor()
	{
		return _minor;
	}

	public String getType()
	{
		return _type;
	}

	public String getItemID()
	{
		return _itemID;
	}

	public String getUrlStr()
	{
		return _urlStr;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getMessage()
	{
		return _message;
	}
}
