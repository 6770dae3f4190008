/*
 * Parses the slots, then sorts them ascending by slot number. ignoreGetStartedSlot removes type 1
 * entries in place from the same list that getSlots returns.
 */
package com.velnono.core.model;

import com.velnono.core.helper.I18n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * The home menu: {"slots": [{"type": 4, "slot": 0, "i18n": {"en": {"title": "..."}}}, ...]},
 * kept in slot order. Types: 0 reservation, 1 get started, 2 and 3 hotel, 4 explore, 5 map,
 * 6 magazine.
 */
public class FrontPage
{
	public static final int TYPE_GET_STARTED = 1;

	private ArrayList<Slot> _slots = new ArrayList<>();

	public FrontPage(JSONObject json)
	{
		// A null frontPage object or a missing slots array leaves the list empty.
		JSONArray slots = json != null ? (JSONArray) json.get("slots") : null;
		if (slots != null) {
			for (Object slot : slots) {
				_slots.add(new Slot((JSONObject) slot));
			}
		}
		Collections.sort(_slots, new Comparator<Slot>() {
			@Override
			public int compare(Slot lhs, Slot rhs)
			{
				// Slots numbered 2, 0, 1 come out as 0, 1, 2. Collections.sort is stable, so equal
				// slot numbers keep their JSON order.
				return lhs._slot - rhs._slot;
			}
		});
	}

	public ArrayList<Slot> getSlots()
	{
		return _slots;
	}

	public void ignoreGetStartedSlot()
	{
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		// Every get-started slot is removed, not just the first.
		for (int i = _slots.size() - 1; i >= 0; i--) {
			if (_slots.get(i).getType() == TYPE_GET_STARTED) {
				_slots.remove(i);
			}
		}
	}

	public static class Slot
	{
		private int _type;
		private int _slot;
		private String _title;

		public Slot(JSONObject json)
		{
			_type = json.getAsNumber("type").intValue();
			// A slot without a number is treated as 0, so it sorts before slots 1 and up.
			_slot = json.containsKey("slot") ? json.getAsNumber("slot").intValue() : 0;
			_title = I18n.valueForKey("title", json, true);
		}

		public int getType()
		{
			return _type;
		}

		public String getTitle()
		{
			return _title;
		}
	}
}
