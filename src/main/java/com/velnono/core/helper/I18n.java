/*
 * Reads translated values from a JSON model whose "i18n" object holds one object per language
 * code, trying the device's default language first and English as the fallback. valueForKey and
 * imageIdValueForJSONObject look values up with JsonPath expressions and treat any lookup error as
 * null. tableValueForKey walks the maps directly to build a string array. A missing key gives null
 * rather than an exception, so callers must handle null.
 */
package com.velnono.core.helper;

import com.jayway.jsonpath.JsonPath;

import java.util.Locale;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class I18n
{
    /**
     * Logger TAG
     */
    private static final String TAG = I18n.class.getSimpleName();

    public static String valueForKey(String key, JSONObject model, boolean englishDefault)
    {
        String returnValue = null;
        // The language code becomes a path segment: "fr" with key "title" reads $.i18n.fr.title,
        // and a dotted key reaches deeper nodes.
        String lang = Locale.getDefault().getLanguage();

        try
        {
            returnValue = JsonPath.read(model, "$.i18n." + lang + "." + key);
        }
        catch (Exception e)
        {
            // Return null if there is no i18n value for the key
        }

        // English is tried only when the caller asks for it and the first lookup gave null or an
        // empty string; an empty English value is returned as is.
        if (englishDefault && (returnValue == null || returnValue.isEmpty()))
        {
            try
            {
                returnValue = JsonPath.read(model, "$.i18n.en." + key);
            }
            catch (Exception e)
            {
                // Return null if there is no i18n value for the key
            }
        }

        return returnValue;
    }

    public static String imageIdValueForJSONObject(JSONObject model)
    {
        String returnValue = null;
        String lang = Locale.getDefault().getLanguage();

        try
        {
            returnValue = JsonPath.read(model, "$.i18n." + lang + ".asset.image._id");
        }
        catch (Exception e)
        {
            // Return null if there is no i18n value for the key
        }

        // The same fallback as valueForKey, but always on: with "fr" it reads
        // $.i18n.fr.asset.image._id, then $.i18n.en.asset.image._id.
        if (returnValue == null || returnValue.isEmpty())
        {
            try
            {
                returnValue = JsonPath.read(model, "$.i18n.en.asset.image._id");
            }
            catch (Exception e)
            {
                // Return null if there is no i18n value for the key
            }
        }

        return returnValue;
    }

    public static String[] tableValueForKey(String key, JSONObject model)
    {
        String []returnedValue = null;

        // Without an "i18n" entry the result is null.
        if (model.containsKey("i18n"))
        {
            JSONObject i18n = (JSONObject) model.get("i18n");
            JSONObject inCurrentLang;

            String lang = Locale.getDefault().getLanguage();

            // Unlike the other two methods, English is used only when the current language is
            // absent as a whole; if the language exists but lacks the key, the result is null with
            // no English retry.
            if (i18n.containsKey(lang))
            {
                inCurrentLang = (JSONObject) i18n.get(lang);
            }
            else
            {
                if (i18n.containsKey("en"))
                {
                    inCurrentLang = (JSONObject) i18n.get("en");
                }
                else
                {
                    return null;
                }
            }

            try
            {
                // A missing key or a non-array value leaves null. A non-string element stops the
                // copy, and the array is returned with that slot and later ones null.
                JSONArray values = (JSONArray) inCurrentLang.get(key);
                returnedValue = new String[values.size()];
                for (int i = 0 ; i < values.size() ; i++)
                {
                    returnedValue[i] = (String) values.get(i);
                }
            }
            catch (Exception ignored)
            {

            }
        }

        return returnedValue;
    }
}
