/*
 * Converts between JSON arrays and Java lists, handing each element to a JsonConverter.
 * parseFilteredList reads the array under a key and keeps each converted object that is non-null
 * and passes the optional Filter; toListObject goes the other way, wrapping converted items under
 * a "list" key.
 */
package cn.zenrevik.tingshu.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.callback.Filter;

public class JsonListParser
{
	public static List parseList(JSONObject parent, String name, JsonConverter converter)
	{
		return parseFilteredList(parent, name, converter, null);
	}

	public static List parseFilteredList(JSONObject parent, String name, JsonConverter converter, Filter filter)
	{
		List list = null;

		JSONArray array = null;
		list = new ArrayList();
		try
		{
			array = parent.getJSONArray(name);
		}
		catch (JSONException e)
		{

		}

		// A missing or non-array key gives null, not an empty list, so callers can tell an absent
		// array from an empty one; an element that fails conversion is dropped alone.
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
				try
				{
					Object object = converter.fromJson(array.getJSONObject(i));
					if (object != null)
					{
						if (filter == null)
							list.add(object);
						else if (filter.accept(object))
							list.add(object);
					}
				}
				catch (JSONException e)
				{

				}
		}
		else
		{
			list = null;
		}

		return list;
	}

	public static JSONObject toListObject(List objects, JsonConverter converter)
	{
		JSONObject listObject = null;
		listObject = new JSONObject();
		JSONArray array = new JSONArray();
		for (Object object : objects)
		{
			// Items the converter maps to null are left out, so the array can be shorter than
			// objects.
			JSONObject jsonObject = converter.toJson(object);
			if (jsonObject != null)
			{
				array.put(jsonObject);
			}
		}

		try
		{
			listObject.put("list", array);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return listObject;
	}

}
