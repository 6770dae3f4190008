/*
 * Builds image URLs by joining a host root with a filename that encodes the image id, a size
 * scaled to 70% of the requested width and height, an optional cache token and an extension. The
 * host and the cache token come from DataManager when it has an instance; otherwise the root is
 * fixed and there is no token. imageFromJson and imageNodeFromJson find the image object inside an
 * "asset" entry that may be a single object or an array.
 */
package com.velnono.core.helper;

import com.velnono.core.model.Image;
import com.jayway.jsonpath.JsonPath;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class ImageUtil
{
    /**
     * Logger TAG
     */
    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * Scales requested sizes down, truncating to int; for example, 632x316 becomes 442x221.
     */
    private static final float MULTIPLIER = 0.7f;

    public static String getHost()
    {
        // DataManager's asset root gets a trailing slash added; the fixed fallback already ends in
        // one.
        return (DataManager.getInstance() != null ? DataManager.getInstance().getAssetRoot() + "/" :
                "http://cms.venueguide.example/assets/images/modified/");
    }

    public static String urlForSize(Image image)
    {
        return urlForSize(image, DisplayUtil.getInstance().getScreenWidth(), DisplayUtil.getInstance().getScreenHeight());
    }

    public static String urlForSize(Image image, int width, int height)
    {
        // A null Image gives an empty string rather than a URL.
        return image != null ? getHost() + filenameForSize(image.getId(), width, height, image.getExtension()) : "";
    }

    public static String urlForSize(String imageId)
    {
        return urlForSize(imageId, DisplayUtil.getInstance().getScreenWidth(), DisplayUtil.getInstance().getScreenHeight());
    }

    public static String urlForSize(String imageId, int width, int height)
    {
        return getHost() + filenameForSize(imageId, width, height);
    }

    public static String filenameForSize(String imageId, int width, int height)
    {
        // Callers with only an id get the jpeg extension; the Image overloads use the image's own
        // extension.
        return filenameForSize(imageId, width, height, "jpeg");
    }

    private static String filenameForSize(String imageId, int width, int height, String extension)
    {
        // With id "abc", a requested 632x316 and cache token "v2", the name becomes
        // "abc.442x221.v2.jpeg"; without a token it is "abc.442x221.jpeg".
        String imageFilename = imageId + "." + ((int)(width * MULTIPLIER)) + "x" + ((int)(height * MULTIPLIER));

        // When a cache manifest entry exists, it is inserted before the extension:
        // id.WxH.cache.ext. Without a DataManager there is no manifest.
        String cache = DataManager.getInstance() != null ? DataManager.getInstance().getCacheManifestForImageId(imageId) : null;

        if (cache != null)
        {
            imageFilename += "." + cache;
        }

        imageFilename += "." + extension;

        return imageFilename;
    }

    public static Image imageFromJson(JSONObject json)
    {
        JSONObject image = imageNodeFromJson(json);

        return image != null ? new Image(image) : null;
    }

    public static JSONObject imageNodeFromJson(JSONObject json)
    {
        JSONObject image = null;

        // An array takes the image from its first element. An object is used only if it has an
        // "image" key. Anything else, or no asset, gives null.
        if (json.containsKey("asset"))
        {
            Object asset = json.get("asset");

            if (asset instanceof JSONArray)
            {
                image = JsonPath.read(json, "$.asset[0].image");
            }
            else if (asset instanceof JSONObject && ((JSONObject)asset).containsKey("image"))
            {
                image = JsonPath.read(json, "$.asset.image");
            }
        }

        return image;
    }
}
