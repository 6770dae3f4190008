package com.velnono.core.model;

/**
 * Kinds of explore content and of explore hub sections. The names equal the JSON "category" and
 * "type" strings, ignoring case.
 */
public enum ExploreType
{
	/**
	 * The numbers are what getType and getExploreType(int) exchange, so they must stay unique;
	 * reordering the constants doesn't change them.
	 */
	RESTAURANT(0), NIGHTLIFE(1), SHOPPING(2), SIGHTSEEING(3), GALLERY(4), CUSTOM(5), NEIGHBORHOOD(6),
	GOODTOKNOW(7), FAVORITES(8), AROUNDME(9);

	private final int _type;

	ExploreType(int type)
	{
		_type = type;
	}

	public int getType()
	{
		return _type;
	}

	/**
	 * Returns null for a number that no type has.
	 */
	public static ExploreType getExploreType(int type)
	{
		for (ExploreType exploreType : values()) {
			if (exploreType._type == type) {
				return exploreType;
			}
		}
		return null;
	}

	/**
	 * Returns null for a null or unknown name.
	 */
	public static ExploreType getExploreType(String type)
	{
		for (ExploreType exploreType : values()) {
			if (exploreType.name().equalsIgnoreCase(type)) {
				return exploreType;
			}
		}
		return null;
	}
}
