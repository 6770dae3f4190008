/*
 * A gallery place of the explore guide, drawn with the sightseeing pin.
 */
package com.velnono.core.model;

import com.velnono.R;

import net.minidev.json.JSONObject;

public class GalleryItem extends ExploreObject
{
	public GalleryItem(JSONObject json)
	{
		super(json, ExploreType.GALLERY, R.drawable.pin_sightseeing);
	}
}
