package com.velnono.core.helper;

import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;

/**
 * Lets callers read optional fields by testing for null instead of catching path exceptions.
 */
public class JsonPathExt
{
    /**
     * Logger TAG
     */
    private static final String TAG = JsonPathExt.class.getSimpleName();

    /**
     * JsonPath.read, or null when the path is missing or invalid (PathNotFoundException is an
     * InvalidPathException).
     */
    public static Object readOpt(Object json, String path)
    {
        try
        {
            return JsonPath.read(json, path);
        }
        catch (InvalidPathException e)
        {
            return null;
        }
    }
}
