/*
 * Parses a neighborhood category: its id, and its name looked up by I18n in the i18n block.
 */
package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import net.minidev.json.JSONObject;

/**
 * {"_id": "...", "i18n": {"en": {"name": "..."}}}
 */
public class NeighborhoodCategory
{
	private String _id;
	private String _name;

	public NeighborhoodCategory(JSONObject json)
	{
		_id = json.getAsString("_id");
		_name = I18n.valueForKey("name", json, true);
	}

	public String getId()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}
}
