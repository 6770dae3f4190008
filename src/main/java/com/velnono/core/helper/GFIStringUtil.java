package com.velnono.core.helper;

/**
 * Localized UI strings, read from the strings content ({"i18n": {"en": {"key": "text"}}}) in the
 * current language, English otherwise.
 */
public class GFIStringUtil
{
	/**
	 * Logger TAG
	 */
	private static final String TAG = GFIStringUtil.class.getSimpleName();

	/**
	 * "" for a key that the strings content lacks, or before it is loaded.
	 */
	public static String GFIgetString(String key)
	{
		DataManager dataManager = DataManager.getInstance();
		// Both null checks come first, so a call before the strings are loaded answers "" instead
		// of failing.
		String value = dataManager != null && dataManager.getStrings() != null ? I18n.valueForKey(key, dataManager.getStrings(), true) : null;
		return value != null ? value : "";
	}
}
