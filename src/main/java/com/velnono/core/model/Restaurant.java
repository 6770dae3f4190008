/*
 * A restaurant of the explore guide, drawn with the restaurant pin.
 */
package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

public class Restaurant extends ExploreObject
{
	public Restaurant(JSONObject json)
	{
		super(json, ExploreType.RESTAURANT, R.drawable.pin_restaurant);
	}
}
