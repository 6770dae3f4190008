/*
 * Parses the web radio that App reads from its optional webRadio key: the stream url as given, and
 * a title looked up by I18n.
 */
package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import net.minidev.json.JSONObject;

/**
 * {"url": "...", "i18n": {"en": {"title": "..."}}}
 */
public class WebRadio
{
	private String _url;
	private String _title;

	public WebRadio(JSONObject json)
	{
		_url = json.getAsString("url");
		_title = I18n.valueForKey("title", json, true);
	}

	public String getURL()
	{
		return _url;
	}

	public String getTitle()
	{
		return _title;
	}
}
