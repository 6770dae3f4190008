/*
 * A neighborhood place of the explore guide, drawn with the neighborhood pin and tagged with a
 * category id.
 */
package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

/**
 * A neighborhood, in the category named by "neighborhoodCategory".
 */
public class Neighborhood extends ExploreObject
{
	private String _categoryId;

	public Neighborhood(JSONObject json)
	{
		super(json, ExploreType.NEIGHBORHOOD, R.drawable.pin_neighborhood);
		// Read after super, so a missing key only leaves the id null.
		_categoryId = json.getAsString("neighborhoodCategory");
	}

	public String getCategoryId()
	{
		return _categoryId;
	}
}
