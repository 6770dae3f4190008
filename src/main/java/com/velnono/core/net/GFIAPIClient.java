/*
 * Builds the URLs of a content service and sends requests to them through the get, put, delete and
 * getPath calls inherited from RESTClient. A single lazily created instance holds three URLs built
 * once from string resources and a host: a build URL passed to the superclass as its base, a
 * "today" URL and a localized data feed URL. Like calls send the installation id as "udid" to one
 * per-object path, using PUT to add a like and DELETE to remove it, and they only log failures.
 */
package com.velnono.core.net;

import android.content.Context;
import android.util.Log;

import com.velnono.BuildConfig;
import com.velnono.R;
import com.velnono.core.helper.Installation;
import com.velnono.core.model.ExploreObject;

import java.util.HashMap;

public class GFIAPIClient extends RESTClient {

    private static final String TAG = GFIAPIClient.class.getSimpleName();

	/**
	 * Read from the system property "gfi.service.host" when the class loads, with the given host
	 * as the fallback; every URL built here starts with it.
	 */
	public final static String SERVICE_HOST = System.getProperty("gfi.service.host", "https://cms.appservice.example");
	/**
	 * Query string appended to the build and today URLs; it carries the version name compiled into
	 * BuildConfig.
	 */
	public final static String	PARAMS				= "?richText=true&appVersion=" + BuildConfig.VERSION_NAME + "&exploreVersion=3";
	private final static String RESOURCES			= "iphone";

	private static GFIAPIClient 	instance = null;				
    private static String baseUrl = null;

	private String _todayServiceURL;
	private String _appDataFeedURL;
	private Context _context;


	/**
	 * hotelURL becomes the RESTClient base that getHotelContent reaches through getPath. The today
	 * URL, for example, is host + "/collect/v2/today/" + key + "/iphone" + PARAMS, and the feed
	 * URL ends with the localized city string.
	 */
	protected GFIAPIClient(Context context, String hotelURL, String hotelKey) {
        super(hotelURL);
        this._todayServiceURL = SERVICE_HOST+"/collect/v2/today/" + hotelKey + "/" + RESOURCES + PARAMS;
        this._appDataFeedURL =  SERVICE_HOST+"/api/download/localized/" + context.getString(R.string.city);
        _context = context;

	}

	/**
	 * Only the first call reads the context, app id and base URL; later calls return the same
	 * instance and ignore the context they pass.
	 */
	public static GFIAPIClient getInstance(Context context) {
		if(instance == null) {
            String hotelKey = context.getString(R.string.gfi_app_id);
            baseUrl = SERVICE_HOST+"/collect/v2/build/"+ hotelKey + "/" + RESOURCES + PARAMS;
            instance = new GFIAPIClient(context, baseUrl, hotelKey);
		}
		return instance;
	}

    /**
     * Returns the static build URL that getInstance set before it created this instance.
     */
    public String getBaseUrl () {
        Log.i(TAG, "baseUrl = " + baseUrl);
        return baseUrl;
    }

	public void getHotelContent(HttpResultInterface result) {
		// An empty path with no parameters requests the base build URL given to the superclass.
		getPath("", null, result);
	}

	public void getTodayContent(HttpResultInterface result) {
		get(_todayServiceURL, null, result);
	}
    
    public void getAppDataFeedContent(HttpResultInterface result) {
        get(_appDataFeedURL, null, result);
    }

    public void getContentFromUrl(final String itemUrl, HttpResultInterface result) {
        get(itemUrl, null, result);
    }

    /**
     * Sends PUT to host + "/share/likes/" + object id with the installation id as "udid"; success
     * is ignored and failure is only logged.
     */
    public void addLike(ExploreObject exploreObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", Installation.id(this._context));
        String url = SERVICE_HOST + "/share/likes/" + exploreObject.getId();
        this.put(url, params, new HttpResult() {
            @Override
            public void onSuccess(HttpRequest request, int httpStatus, Object result) {

            }

            @Override
            public void onFailed(HttpRequest request, int httpStatus, Exception e) {
                Log.e(TAG, "Failed to add like", e);
            }
        });
    }

    /**
     * Uses the same path and "udid" parameter as addLike, but sends DELETE.
     */
    public void removeLike(ExploreObject exploreObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("udid", Installation.id(this._context));
        String url = SERVICE_HOST + "/share/likes/" + exploreObject.getId();
        this.delete(url, params, new HttpResult() {
            @Override
            public void onSuccess(HttpRequest request, int httpStatus, Object result) {

            }

            @Override
            public void onFailed(HttpRequest request, int httpStatus, Exception e) {
                Log.e(TAG, "Failed to remove like", e);
            }
        });
    }

}
