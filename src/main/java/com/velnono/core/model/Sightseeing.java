/*
 * A sightseeing place of the explore guide, drawn with the sightseeing pin, as gallery items are.
 */
package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

public class Sightseeing extends ExploreObject
{
	public Sightseeing(JSONObject json)
	{
		super(json, ExploreType.SIGHTSEEING, R.drawable.pin_sightseeing);
	}
}
