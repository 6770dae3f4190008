package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import java.io.Serializable;

import net.minidev.json.JSONObject;

/**
 * A room-service item that can be put in the cart. Two items are equal when their ids are, so the
 * cart counts an item once even when it was parsed again.
 */
public class Item implements Serializable
{
	private static final String TAG = Item.class.getSimpleName();
	/**
	 * Fixed so that serialized items stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _name;
	private String _price;
	private String _priceType;
	private String[] _features;

	/**
	 * price is kept as the text it is ("1,200" or "On request"); priceType is "numeric" or "text",
	 * "text" when absent.
	 */
	public Item(JSONObject json)
	{
		// A cast, not getAsString, so a non-string "_id" throws ClassCastException.
		_id = (String) json.get("_id");
		Object price = json.get("price");
		// toString keeps a number as Java prints it, e.g. 1200 gives "1200" and 12.5 gives "12.5".
		_price = price != null ? price.toString() : null;
		Object priceType = json.get("priceType");
		_priceType = priceType != null ? priceType.toString() : "text";
		_name = I18n.valueForKey("name", json, true);
		_features = I18n.tableValueForKey("features", json);
	}

	public String getId()
	{
		return _id;
	}

	public String getName()
	{
		return _name;
	}

	public String getPrice()
	{
		return _price;
	}

	public String getPriceType()
	{
		return _priceType;
	}

	public String[] getFeatures()
	{
		return _features;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof Item)) {
			return false;
		}
		Item other = (Item) o;
		// All items with a null id are equal to one another; hashCode gives them 0 to match.
		return _id != null ? _id.equals(other._id) : other._id == null;
	}

	@Override
	public int hashCode()
	{
		return _id != null ? _id.hashCode() : 0;
	}
}
