/*
 * Turns one JSON object with Name, Id and Type keys into a RankItem, through one shared instance
 * that JsonListParser can take as its JsonConverter.
 */
package cn.zenrevik.tingshu.parser;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.bean.RankItem;

public class CategoryParser implements JsonConverter
{

	private CategoryParser()
	{
		// singleton
	}

	private static CategoryParser instance = new CategoryParser();

	public static CategoryParser getInstance()
	{
		return instance;
	}

	@Override
	public Object fromJson(JSONObject json) throws JSONException
	{
		return parse(json);
	}

	/**
	 * A missing or mistyped key throws JSONException; inside JsonListParser that entry is skipped
	 * and the rest of the list still parses.
	 */
	public RankItem parse(JSONObject json) throws JSONException
	{
		RankItem item = new RankItem();
		item.name = json.getString("Name");
		item.bookId = json.getInt("Id");
		item.status = json.getInt("Type");
		return item;
	}

	public JSONObject toJson(RankItem item)
	{
		return null;
	}

	@Override
	public JSONObject toJson(Object object)
	{
		return toJson((RankItem) object);
	}

}
