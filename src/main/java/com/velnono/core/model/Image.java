package com.velnono.core.model;

import java.io.Serializable;

import net.minidev.json.JSONObject;

/**
 * An image of the CMS: {"_id": "...", "extension": "png"}; the extension defaults to "jpeg".
 */
public class Image implements Serializable
{
	private String _id;
	private String _extension;

	public Image(JSONObject json)
	{
		_id = json.getAsString("_id");
		// Only an absent key defaults; a present null "extension" stays null.
		_extension = json.containsKey("extension") ? json.getAsString("extension") : "jpeg";
	}

	public String getId()
	{
		return _id;
	}

	public String getExtension()
	{
		return _extension;
	}
}
