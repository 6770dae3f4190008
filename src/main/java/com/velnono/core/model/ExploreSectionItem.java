/*
 * Models one explore section parsed from JSON: id, image, slot, type and localized title and
 * subtitle. For custom and nightlife sections, setCustomList turns an array of object references
 * into an ordered ExploreObject list. Objects whose category has a known model class are built
 * from the JSON through reflection, and the rest come from the DataManager index for their
 * category.
 */
package com.velnono.core.model;

import com.velnono.core.helper.DataManager;
import com.velnono.core.helper.I18n;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class ExploreSectionItem
{

	/**
	 * Stays null until setCustomList receives an array with at least one categorized entry.
	 */
	private ArrayList<ExploreObject> customList = null;
	private boolean _isDefault;
	private String _id;
	private String _title;
	private String _subtitle;
	private String _extension;
	/**
	 * Greedy match up to the last slash, then captures up to any '?', so "sections/custom?x=1"
	 * becomes "custom". A string without a slash does not match and is kept whole.
	 */
	private static final String LAST_PATH_COMPONENT_REGEXP = ".*/([^/?]+).*";

	public String getId()
	{
		return _id;
	}

	public ArrayList<ExploreObject> getCustomList()
	{
		return customList;
	}

	public void setCustomList(ArrayList<ExploreObject> customList)
	{
		this.customList = customList;
	}

	private ExploreType _type;
	private int _slot;
	private String _image;

	/**
	 * Mandatory fields for custom explore section :
	 * "$.exploreSectionItems" :
	 * (
	 * {
	 * "image": "5518f9449bb7af85ae6ff20d" or "http://domain.com/image.png"
	 * }
	 * )
	 * <p/>
	 * "$.explore"
	 * {
	 * "custom":
	 * (
	 * {
	 * "_id": "55d2781a9bb7afd407b7da1d",
	 * "order": 0,
	 * "category": "sightseeing"
	 * }
	 * )
	 * }
	 *
	 * @param json
	 */
	public ExploreSectionItem(JSONObject json)
	{
		if (json != null) {
			if(json.containsKey("isDefault")) {
				_isDefault = (Boolean)json.get("isDefault");
			}else{
				_isDefault = false;
			}
			// Default sections keep only the last path component of their id, while others keep
			// the id as given.
			_id = _isDefault ? ((String) json.get("_id")).replaceFirst(LAST_PATH_COMPONENT_REGEXP, "$1"): (String)json.get("_id");
			if (json.containsKey("image")) {
				_image =  (String) json.get("image");
			}else if(json.containsKey("defaultImage")){
				String defaultImage = json.getAsString("defaultImage");
				// Keeps the text from the last slash on, slash included, so "img/a/b.png" gives
				// "/b.png". With no slash, lastIndexOf returns -1 and Math.max keeps the whole
				// string.
				_image = defaultImage.substring(Math.max(defaultImage.lastIndexOf('/'), 0));
			}

			// Without a slot the value stays 0.
			if (json.containsKey("slot")) {
				_slot = (Integer) json.get("slot");
			}

			_type = ExploreType.getExploreType((String) json.get("type"));
			_title = I18n.valueForKey("title", json, true);
			_subtitle = I18n.valueForKey("subtitle", json, true);
			_extension = "jpeg";
		}
	}

	public String getExtension()
	{
		return _extension;
	}

	public boolean isDefault()
	{
		return _isDefault;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getSubtitle()
	{
		return _subtitle;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public ExploreType get_type()
	{
		return _type;
	}

	public void set_type(ExploreType _type)
	{
		this._type = _type;
	}

	public int get_slot()
	{
		return _slot;
	}

	public void set_slot(int _slot)
	{
		this._slot = _slot;
	}

	public String get_image()
	{
		return _image;
	}

	public void set_image(String _image)
	{
		this._image = _image;
	}

	/**
	 * One reference from the custom array, holding the object id, its category and its position.
	 * It is used only inside setCustomList.
	 */
	private class CustomExploreSectionItems {
		private String id;
		private ExploreType category;
		private int order = 0;

		public CustomExploreSectionItems(JSONObject obj) {
			id = (String)obj.get("_id");
			category = ExploreType.getExploreType((String)obj.get("category"));
			order = obj.getAsNumber("order").intValue();
		}

		private String getId() {
			return id;
		}

		private void setId(String id) {
			this.id = id;
		}

		private ExploreType getCategory() {
			return category;
		}

		private void setCategory(ExploreType category) {
			this.category = category;
		}

		private int getOrder() {
			return order;
		}
	}

	public void setCustomList(JSONArray objects) {
		// Null input leaves the current list untouched.
		if (objects != null) {
			List<CustomExploreSectionItems> itemsList = new ArrayList<>();
			for (Object obj : objects) {
				JSONObject json = (JSONObject)obj;
				// Only entries with a category take a place in the result.
				if (null != json.get("category")) {
					itemsList.add(new CustomExploreSectionItems(json));
				}
			}
			List<ExploreObject> sourceObjects = new ArrayList<>();
			// Builds model objects straight from the JSON for every type that getConstructor maps,
			// matching the entry's category text to the type's toString ignoring case. Types
			// without a constructor add nothing here.
			for (ExploreType exploreType : ExploreType.values()) {
				List<JSONObject> jsonObjects = new ArrayList<>();
				for (Object obj : objects) {
					JSONObject o = (JSONObject) obj;
					if(exploreType.toString().equalsIgnoreCase(o.getAsString("category")))
						jsonObjects.add(o);
				}
				Constructor constructor = getConstructor(exploreType);
				if (null != constructor) {
					for (JSONObject o : jsonObjects) {
						try {
							sourceObjects.add((ExploreObject)constructor.newInstance(o));
						}catch (Exception e){}
					}
				}
			}
			ExploreObject[] customArray = new ExploreObject[itemsList.size()];
			CustomExploreSectionItems[] items = itemsList.toArray(new CustomExploreSectionItems[itemsList.size()]);
			// Sorts by ascending "order", and ties keep array order because this sort is stable.
			Arrays.sort(items, new Comparator<CustomExploreSectionItems>() {
				@Override
				public int compare(CustomExploreSectionItems lhs, CustomExploreSectionItems rhs) {
					return lhs.getOrder() - rhs.getOrder();
				}
			});
			if (items.length > 0) {
				Set<ExploreType> categories = new HashSet<>();
				for (CustomExploreSectionItems item : items) {
					categories.add(item.category);
				}
				HashMap<String, ExploreObject> exploreObjects = new HashMap<>();
				// Starts from the DataManager index of every category present, keyed by id.
				for (ExploreType exploreType : categories) {
					exploreObjects.putAll(DataManager.getInstance().getExploreObjectIndexForExploreType(exploreType));
				}
				// Objects built from the array are put after the index, so on a shared id they
				// replace the indexed one.
				for (ExploreObject exploreObject : sourceObjects) {
					exploreObjects.put(exploreObject.getId(), exploreObject);
				}
				int index = 0;
				for (int j = 0, itemsLength = items.length; j < itemsLength; j++) {
					// Each position gets the object whose id matches the reference, and an id
					// found in neither source leaves null there.
					customArray[index] = exploreObjects.get(items[j].getId());
					index++;
				}
				customList = new ArrayList<>(Arrays.asList(customArray));
			}
		}
	}

	/**
	 * Maps the five types that have a JSON-built model class to that class's one-argument
	 * JSONObject constructor. Any other type, or a class lacking that constructor, gives null.
	 */
	private Constructor getConstructor(ExploreType exploreType) {
		Constructor constructor = null;
		try {
			switch (exploreType) {
				case RESTAURANT:
					constructor = Restaurant.class.getConstructor(JSONObject.class);
					break;
				case SHOPPING:
					constructor = Shopping.class.getConstructor(JSONObject.class);
					break;
				case SIGHTSEEING:
					constructor = Sightseeing.class.getConstructor(JSONObject.class);
					break;
				case GALLERY:
					constructor = GalleryItem.class.getConstructor(JSONObject.class);
					break;
				case NIGHTLIFE:
					constructor = Nightlife.class.getConstructor(JSONObject.class);
					break;
			}
		}catch (NoSuchMethodException e){}
		return constructor;
	}

}
