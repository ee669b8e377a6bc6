/*
 * Two-way conversion between a bean and a JSONObject, which JsonListParser applies to each list
 * element.
 */
package cn.zenrevik.tingshu.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConverter
{

	public abstract JSONObject toJson(Object object);

	public abstract Object fromJson(JSONObject json) throws JSONException;

}
