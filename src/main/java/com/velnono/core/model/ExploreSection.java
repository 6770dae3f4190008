/*
 * Turns a JSON "items" array into ExploreSectionItem objects sorted by ascending slot. Custom and
 * nightlife sections also get their entries from the second object, under the key equal to the
 * section's id.
 */
package com.velnono.core.model;

import java.util.Arrays;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class ExploreSection
{
	private ExploreSectionItem[] _sections;

	public ExploreSection(JSONObject exploreSections, JSONObject explore)
	{
		JSONArray items = (JSONArray) exploreSections.get("items");

		// Without an "items" array the sections stay null rather than empty.
		if (items != null) {
			_sections = new ExploreSectionItem[items.size()];

			int index = 0;

			for (Object section : items) {
				ExploreSectionItem item = new ExploreSectionItem((JSONObject) section);
				_sections[index++] = item;

				if (item.get_type() == ExploreType.CUSTOM || item.get_type() == ExploreType.NIGHTLIFE) {
					item.setCustomList((JSONArray) explore.get(item.getId()));
				}
			}

			// Sections with equal slots keep their JSON order, since this object sort is stable.
			Arrays.sort(_sections, new Comparator<ExploreSectionItem>() {
				@Override
				public int compare(ExploreSectionItem lhs, ExploreSectionItem rhs)
				{
					return lhs.get_slot() - rhs.get_slot();
				}
			});
		}
	}

	public ExploreSectionItem[] get_sections()
	{
		return _sections;
	}

	public void set_sections(ExploreSectionItem[] _sections)
	{
		this._sections = _sections;
	}
}
