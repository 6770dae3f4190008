package com.velnono.core.model;

import net.minidev.json.JSONObject;

/**
 * A hotel offer: a today-shaped item with the link that its share sends, "shareUrl".
 */
public class Offer extends TodayItem
{
	private String _shareUrl;

	public Offer(JSONObject json)
	{
		super(json);
		// Null when "shareUrl" is absent; the other fields come from TodayItem.
		_shareUrl = json.getAsString("shareUrl");
	}

	public String getShareUrl()
	{
		return _shareUrl;
	}
}
