/*
 * Keeps the app's content in memory as one published instance, built from three JSON files in the
 * app's files folder: build content, today items and strings. init loads them at start when the
 * build content file exists; getInstance(true) parses all three into a new instance that becomes
 * current only once its build content is parsed. Downloads through GFIAPIClient are saved over the
 * old file, parsed again into this instance, and reported to the caller on the main thread.
 * Parsing builds the explore objects first, then the shopping, neighborhood and other lists that
 * look those up.
 */
package com.velnono.core.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velnono.core.model.App;
import com.velnono.core.model.Beacon;
import com.velnono.core.model.ExploreObject;
import com.velnono.core.model.ExploreSection;
import com.velnono.core.model.ExploreType;
import com.velnono.core.model.GalleryItem;
import com.velnono.core.model.GoodToKnow;
import com.velnono.core.model.Hotel;
import com.velnono.core.model.Item;
import com.velnono.core.model.Neighborhood;
import com.velnono.core.model.NeighborhoodCategory;
import com.velnono.core.model.Nightlife;
import com.velnono.core.model.Offer;
import com.velnono.core.model.Restaurant;
import com.velnono.core.model.Shopping;
import com.velnono.core.model.Sightseeing;
import com.velnono.core.model.TodayItem;
import com.velnono.core.net.GFIAPIClient;
import com.velnono.core.net.HttpRequest;
import com.velnono.core.net.HttpResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import org.json.JSONException;

/**
 * Holds the content of the CMS: the build content (app, hotel, explore guide), the today content
 * and the localized strings. Each is saved in a file of getFilesDir() and parsed under the current
 * Locale, so a reset re-reads it in a new language.
 */
public class DataManager
{
	/**
	 * Logger TAG
	 */
	private static final String TAG = DataManager.class.getSimpleName();

	/**
	 * Names of the saved files inside getFilesDir(); downloads are first written under the same
	 * name with a "tmp_" prefix.
	 */
	public static final String CONTENT_FILE = "content_vi.json";
	public static final String TODAY_FILE = "today_vi.json";
	public static final String STRINGS_FILE = "strings_vi.json";

	/**
	 * The application context, set by init; readFile and the reload results need it, so init must
	 * run before any load.
	 */
	private static Context sContext;
	/**
	 * The current instance; replaced only when a build content file has been parsed.
	 */
	private static DataManager sInstance;

	private App _app;
	private Hotel _hotel;
	private String _assetRoot;
	private String _generalReservationURL;
	private JSONObject _cacheManifest;
	/**
	 * One list and one id index per explore type, built together so they hold the same objects.
	 */
	private HashMap<ExploreType, ArrayList<ExploreObject>> _exploreObjects;
	private HashMap<ExploreType, HashMap<String, ExploreObject>> _exploreIndexes;
	private LinkedHashMap<String, NeighborhoodCategory> _neighborhoodCategoryIndex;
	private HashMap<String, ArrayList<Neighborhood>> _neighborhoodsByCategory;
	private ArrayList<ArrayList<Shopping>> _shoppingByCategoryIndex;
	private ArrayList<NeighborhoodCategory> _shoppingCategories;
	private ArrayList<GoodToKnow> _goodToKnow;
	private ArrayList<Beacon> _beacons;
	private ArrayList<Item> _roomService;
	private ArrayList<Offer> _offers;
	private ExploreSection _exploreSection;
	/**
	 * Starts empty, so callers get an empty list until a today file has been read.
	 */
	private ArrayList<TodayItem> _todayItems = new ArrayList<>();
	/**
	 * Null until a strings file has been read.
	 */
	private JSONObject _strings;

	public interface OnReloadFinishedCallback
	{
		void reloadFinished();
	}

	/**
	 * Called when the application starts: keeps the context and loads the saved content, if any.
	 */
	public static void init(Context context)
	{
		sContext = context.getApplicationContext();
		// With no saved build content nothing is parsed, and getInstance() stays null until a
		// download.
		if (new File(sContext.getFilesDir(), CONTENT_FILE).exists()) {
			getInstance(true);
		}
	}

	/**
	 * Null until content has been loaded.
	 */
	public static DataManager getInstance()
	{
		return sInstance;
	}

	/**
	 * Parses the saved files again under the current Locale when reload is true (or when nothing
	 * is loaded yet); null when there is no saved content.
	 */
	public static synchronized DataManager getInstance(boolean reload)
	{
		// Example: when the build content file is missing, resetHotelData returns early, the new
		// instance is never published, and the previous instance (or null) is returned. A parse
		// error raised before publication is logged and ends the same way.
		if (reload || sInstance == null) {
			DataManager dataManager = new DataManager();
			try {
				// Strings and today items are read before the build content, so the instance is
				// complete when resetHotelData publishes it.
				dataManager.resetStringsData();
				dataManager.resetTodayData();
				dataManager.resetHotelData();
			} catch (IOException | ParseException | JSONException e) {
				Log.e(TAG, "The saved content could not be loaded", e);
			}
		}
		return sInstance;
	}

	public static void writeFile(Context context, String name, String content)
	{
		// Overwrites any file of that name; a failure is only logged.
		try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e(TAG, "writeFile " + name, e);
		}
	}

	public static void rename(Context context, String from, String to)
	{
		new File(context.getFilesDir(), from).renameTo(new File(context.getFilesDir(), to));
	}

	/**
	 * The parsed file, or null when it has not been saved yet.
	 */
	private static JSONObject readFile(String name) throws IOException, ParseException
	{
		File file = new File(sContext.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		// The whole file is read at once; readFully throws if fewer bytes than its length can be
		// read.
		byte[] bytes = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(bytes);
		}
		// The permissive parser is used, and the top level must be a JSON object.
		return (JSONObject) new JSONParser(JSONParser.MODE_PERMISSIVE).parse(new String(bytes, StandardCharsets.UTF_8));
	}

	//===============================
	// Parsing
	//===============================

	/**
	 * Parses the build content. The explore objects and their indexes are built before this
	 * instance is published, since the explore sections look their custom lists up through
	 * getInstance() while they are parsed.
	 */
	public void resetHotelData() throws IOException, ParseException, JSONException
	{
		JSONObject content = readFile(CONTENT_FILE);
		if (content == null) {
			return;
		}

		_app = new App((JSONObject) content.get("app"));
		_hotel = new Hotel((JSONObject) content.get("hotel"));
		// getAsString gives null for a missing key.
		_assetRoot = content.getAsString("assetRoot");
		_generalReservationURL = content.getAsString("generalReservationURL");
		_cacheManifest = (JSONObject) content.get("cacheManifest");

		JSONObject explore = (JSONObject) content.get("explore");
		_exploreObjects = new HashMap<>();
		_exploreIndexes = new HashMap<>();
		for (ExploreType exploreType : ExploreType.values()) {
			ArrayList<ExploreObject> objects = new ArrayList<>();
			HashMap<String, ExploreObject> index = new HashMap<>();
			// The key is the type's enum name in lower case, e.g. RESTAURANT reads "restaurant"; a
			// type missing from the content gets an empty list and index.
			JSONArray array = (JSONArray) explore.get(exploreType.name().toLowerCase());
			if (array != null) {
				for (Object json : array) {
					ExploreObject exploreObject = newExploreObject(exploreType, (JSONObject) json);
					// Types without a model class yield null and are skipped, so their list stays
					// empty.
					if (exploreObject != null) {
						objects.add(exploreObject);
						// Objects sharing an id both stay in the list, but only the later one
						// stays in the index.
						index.put(exploreObject.getId(), exploreObject);
					}
				}
			}
			_exploreObjects.put(exploreType, objects);
			_exploreIndexes.put(exploreType, index);
		}

		_shoppingByCategoryIndex = new ArrayList<>();
		_shoppingCategories = new ArrayList<>();
		// getShopping() already holds this content's shops, since the explore lists were built
		// above. Each category gets its list, empty when no shop matches, so position i of both
		// lists always describes the same category.
		for (JSONObject category : jsonObjects(content, "shoppingCategories")) {
			_shoppingCategories.add(new NeighborhoodCategory(category));
			ArrayList<Shopping> shops = new ArrayList<>();
			for (Shopping shopping : getShopping()) {
				// The category's "_id" is compared with each shop's category id; a shop that
				// matches no category appears in no list.
				if (category.getAsString("_id").equals(shopping.getCategoryId())) {
					shops.add(shopping);
				}
			}
			_shoppingByCategoryIndex.add(shops);
		}

		_neighborhoodCategoryIndex = new LinkedHashMap<>();
		_neighborhoodsByCategory = new HashMap<>();
		for (JSONObject json : jsonObjects(content, "neighborhoodCategories")) {
			NeighborhoodCategory category = new NeighborhoodCategory(json);
			_neighborhoodCategoryIndex.put(category.getId(), category);
			// An empty list per category comes first, so a category with no neighborhoods still
			// maps to a list.
			_neighborhoodsByCategory.put(category.getId(), new ArrayList<Neighborhood>());
		}
		for (Neighborhood neighborhood : getNeighborhoods()) {
			ArrayList<Neighborhood> neighborhoods = _neighborhoodsByCategory.get(neighborhood.getCategoryId());
			// Neighborhoods whose category is not listed are left out of the map.
			if (neighborhoods != null) {
				neighborhoods.add(neighborhood);
			}
		}

		_goodToKnow = new ArrayList<>();
		for (JSONObject json : jsonObjects(content, "goodToKnow")) {
			_goodToKnow.add(new GoodToKnow(json));
		}
		_beacons = new ArrayList<>();
		for (JSONObject json : jsonObjects(content, "beacons")) {
			_beacons.add(new Beacon(json));
		}
		_roomService = new ArrayList<>();
		for (JSONObject json : jsonObjects(content, "roomService")) {
			_roomService.add(new Item(json));
		}
		_offers = new ArrayList<>();
		for (JSONObject json : jsonObjects(content, "offers")) {
			_offers.add(new Offer(json));
		}

		// From here on getInstance() returns this instance.
		sInstance = this;
		_exploreSection = new ExploreSection((JSONObject) content.get("exploreSections"), explore);
	}

	public void resetTodayData() throws IOException, ParseException, JSONException
	{
		JSONObject today = readFile(TODAY_FILE);
		// Without a today file the items already held stay in place; the strings below behave the
		// same way.
		if (today != null) {
			ArrayList<TodayItem> todayItems = new ArrayList<>();
			for (JSONObject json : jsonObjects(today, "items")) {
				todayItems.add(new TodayItem(json));
			}
			_todayItems = todayItems;
		}
	}

	public void resetStringsData() throws IOException, ParseException, JSONException
	{
		JSONObject strings = readFile(STRINGS_FILE);
		if (strings != null) {
			_strings = strings;
		}
	}

	private static ArrayList<JSONObject> jsonObjects(JSONObject json, String key)
	{
		ArrayList<JSONObject> objects = new ArrayList<>();
		// A missing key gives an empty list.
		JSONArray array = (JSONArray) json.get(key);
		if (array != null) {
			for (Object object : array) {
				objects.add((JSONObject) object);
			}
		}
		return objects;
	}

	/**
	 * Null for the types that have no objects of their own (hub sections).
	 */
	private static ExploreObject newExploreObject(ExploreType exploreType, JSONObject json)
	{
		switch (exploreType) {
			case RESTAURANT:
				return new Restaurant(json);
			case NIGHTLIFE:
				return new Nightlife(json);
			case SHOPPING:
				return new Shopping(json);
			case SIGHTSEEING:
				return new Sightseeing(json);
			case GALLERY:
				return new GalleryItem(json);
			case NEIGHBORHOOD:
				return new Neighborhood(json);
			default:
				return null;
		}
	}

	//===============================
	// Downloads
	//===============================

	public void reloadHotelContent(Context context, OnReloadFinishedCallback callback)
	{
		GFIAPIClient.getInstance(context).getHotelContent(new ReloadResult(CONTENT_FILE, callback));
	}

	public void reloadTodayContent(Context context, OnReloadFinishedCallback callback)
	{
		GFIAPIClient.getInstance(context).getTodayContent(new ReloadResult(TODAY_FILE, callback));
	}

	public void reloadStringsContent(Context context, OnReloadFinishedCallback callback)
	{
		GFIAPIClient.getInstance(context).getAppDataFeedContent(new ReloadResult(STRINGS_FILE, callback));
	}

	/**
	 * Saves a downloaded content through a temporary file, parses it again and calls the callback
	 * back on the main thread.
	 */
	private class ReloadResult extends HttpResult
	{
		private final String _fileName;
		private final OnReloadFinishedCallback _callback;

		ReloadResult(String fileName, OnReloadFinishedCallback callback)
		{
			_fileName = fileName;
			_callback = callback;
		}

		@Override
		public void onSuccess(HttpRequest request, int httpStatus, Object result)
		{
			// Writing to a temporary name and then renaming keeps the real file from ever being
			// read half written.
			writeFile(sContext, "tmp_" + _fileName, (String) result);
			rename(sContext, "tmp_" + _fileName, _fileName);
			try {
				// The file name decides which part is parsed again; any name other than the
				// content and today files is treated as strings.
				if (CONTENT_FILE.equals(_fileName)) {
					resetHotelData();
				} else if (TODAY_FILE.equals(_fileName)) {
					resetTodayData();
				} else {
					resetStringsData();
				}
			} catch (IOException | ParseException | JSONException e) {
				Log.e(TAG, "The downloaded " + _fileName + " could not be parsed", e);
			}
			// The callback runs on the main thread even when parsing failed, so callers can
			// refresh the UI from it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run()
				{
					_callback.reloadFinished();
				}
			});
		}

		@Override
		public void onFailed(HttpRequest request, int httpStatus, Exception e)
		{
			// A failed download is only logged; the callback is not called and the saved file is
			// left as it was.
			Log.e(TAG, "Failed to reload " + _fileName, e);
		}
	}

	//===============================
	// Getters
	//===============================

	public App getApp()
	{
		return _app;
	}

	public Hotel getHotel()
	{
		return _hotel;
	}

	public ArrayList<Beacon> getBeacons()
	{
		return _beacons;
	}

	public ArrayList<ExploreObject> getExploreObjectsForExploreType(ExploreType exploreType)
	{
		return _exploreObjects.get(exploreType);
	}

	public ExploreObject getExploreObjectForExploreType(ExploreType exploreType, String id)
	{
		return getExploreObjectIndexForExploreType(exploreType).get(id);
	}

	/**
	 * Id to object; empty for a type without objects.
	 */
	public HashMap<String, ExploreObject> getExploreObjectIndexForExploreType(ExploreType exploreType)
	{
		HashMap<String, ExploreObject> index = _exploreIndexes.get(exploreType);
		// A fresh empty map is returned for a type with no index, so lookups give null instead of
		// failing.
		return index != null ? index : new HashMap<String, ExploreObject>();
	}

	@SuppressWarnings("unchecked")
	private <T extends ExploreObject> ArrayList<T> objects(ExploreType exploreType)
	{
		// The cast is unchecked; it holds because newExploreObject creates one model class per
		// type, e.g. the SHOPPING list holds only Shopping objects.
		return (ArrayList<T>) _exploreObjects.get(exploreType);
	}

	public ArrayList<Restaurant> getRestaurants()
	{
		return objects(ExploreType.RESTAURANT);
	}

	public ArrayList<Nightlife> getNightlife()
	{
		return objects(ExploreType.NIGHTLIFE);
	}

	public ArrayList<Sightseeing> getSightseeing()
	{
		return objects(ExploreType.SIGHTSEEING);
	}

	public ArrayList<Shopping> getShopping()
	{
		return objects(ExploreType.SHOPPING);
	}

	public ArrayList<Neighborhood> getNeighborhoods()
	{
		return objects(ExploreType.NEIGHBORHOOD);
	}

	/**
	 * One list of shops per shopping category, in the order of the categories.
	 */
	public ArrayList<ArrayList<Shopping>> getShoppingByCategoryIndex()
	{
		return _shoppingByCategoryIndex;
	}

	/**
	 * The shopping categories (id and name), in the order of getShoppingByCategoryIndex().
	 */
	public ArrayList<NeighborhoodCategory> getShoppingCategories()
	{
		return _shoppingCategories;
	}

	public LinkedHashMap<String, NeighborhoodCategory> getNeighborhoodCategoryIndex()
	{
		return _neighborhoodCategoryIndex;
	}

	public HashMap<String, ArrayList<Neighborhood>> getNeighborhoodsByCategory()
	{
		return _neighborhoodsByCategory;
	}

	public ArrayList<GoodToKnow> getGoodToKnow()
	{
		return _goodToKnow;
	}

	public ArrayList<Item> getRoomService()
	{
		return _roomService;
	}

	public ArrayList<Offer> getOffers()
	{
		return _offers;
	}

	public ExploreSection getExploreSection()
	{
		return _exploreSection;
	}

	public ArrayList<TodayItem> getTodayItems()
	{
		return _todayItems;
	}

	public JSONObject getStrings()
	{
		return _strings;
	}

	public String getGeneralReservationURL()
	{
		return _generalReservationURL;
	}

	public String getAssetRoot()
	{
		return _assetRoot;
	}

	/**
	 * The cache tag of an image, or null when the manifest has none.
	 */
	public String getCacheManifestForImageId(String imageId)
	{
		// Also null before any build content has been parsed, since _cacheManifest is only set
		// there.
		return _cacheManifest != null ? _cacheManifest.getAsString(imageId) : null;
	}
}
