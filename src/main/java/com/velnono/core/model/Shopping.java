package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

/**
 * A shop, in the shopping category named by "shoppingCategory".
 */
public class Shopping extends ExploreObject
{
	private String _categoryId;

	public Shopping(JSONObject json)
	{
		super(json, ExploreType.SHOPPING, R.drawable.pin_shopping);
		// Null when "shoppingCategory" is absent; it names a shopping category by id.
		_categoryId = json.getAsString("shoppingCategory");
	}

	public String getCategoryId()
	{
		return _categoryId;
	}
}
