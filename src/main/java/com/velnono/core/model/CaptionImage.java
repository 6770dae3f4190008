package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import net.minidev.json.JSONObject;

/**
 * A gallery image with its caption: {"image": {...}, "i18n": {"en": {"caption": "..."}}}.
 */
public class CaptionImage
{
	private Image _image;
	private String _caption;

	public CaptionImage(JSONObject json)
	{
		// "image" is required: without it Image's constructor reads from null and throws.
		_image = new Image((JSONObject) json.get("image"));
		_caption = I18n.valueForKey("caption", json, true);
	}

	public Image getImage()
	{
		return _image;
	}

	public String getCaption()
	{
		return _caption;
	}
}
