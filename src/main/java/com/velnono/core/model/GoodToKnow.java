package com.velnono.core.model;

import net.minidev.json.JSONObject;

/**
 * A "good to know" entry: {"_id": "...", "i18n": {"en": {"title": "...", "body": "..."}}}.
 */
public class GoodToKnow extends TodayItem
{
	/**
	 * Same fields as TodayItem; the subclass only gives this content its own type.
	 */
	public GoodToKnow(JSONObject json)
	{
		super(json);
	}
}
