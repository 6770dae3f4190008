package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import net.minidev.json.JSONObject;

/**
 * A "good to know" entry: {"_id": "...", "i18n": {"en": {"title": "...", "body": "..."}}}.
 */
public class GoodToKnow
{
	private String _id;
	private String _title;
	private String _body;

	public GoodToKnow(JSONObject json)
	{
		_id = json.getAsString("_id");
		_title = I18n.valueForKey("title", json, true);
		_body = I18n.valueForKey("body", json, true);
	}

	public String getId()
	{
		return _id;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getBody()
	{
		return _body;
	}
}
