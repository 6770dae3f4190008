/*
 * A nightlife place of the explore guide, drawn with the nightlife pin.
 */
package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

public class Nightlife extends ExploreObject
{
	public Nightlife(JSONObject json)
	{
		super(json, ExploreType.NIGHTLIFE, R.drawable.pin_nightlife);
	}
}
