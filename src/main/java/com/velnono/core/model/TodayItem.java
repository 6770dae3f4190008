/*
 * Parses the fields shared by magazine entries. GoodToKnow and Offer reuse this constructor, and
 * Offer adds its shareUrl.
 */
package com.velnono.core.model;

import com.velnono.core.helper.I18n;
import com.velnono.core.helper.ImageUtil;

import net.minidev.json.JSONObject;

/**
 * An item of the today (magazine) content: {"_id": "...", "i18n": {"en": {"title": "...",
 * "body": "..."}}, "asset": {"image": {...}}}.
 */
public class TodayItem
{
	private String _id;
	private String _title;
	private String _body;
	private Image _image;

	public TodayItem(JSONObject json)
	{
		// A missing _id gives null rather than an error.
		_id = json.getAsString("_id");
		_title = I18n.valueForKey("title", json, true);
		_body = I18n.valueForKey("body", json, true);
		_image = ImageUtil.imageFromJson(json);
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

	public Image getImage()
	{
		return _image;
	}
}
