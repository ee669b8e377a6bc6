package cn.zenrevik.tingshu.parser;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.util.AppConstants;

/**
 * 书籍的 JSON 转换。Network 读书籍服务返回的书；Local 读写本地书在缓存中保存的信息。
 */
public enum BookSource implements JsonConverter {
	Network {
		@Override
		public Object fromJson(JSONObject json) throws JSONException {
			BookInfo book = new BookInfo();
			book.type = BookInfo.NETWORK;
			book.tableId = json.getInt(AppConstants.FIELD_ID);
			book.title = json.getString(AppConstants.FIELD_NAME);
			book.author = json.optString(AppConstants.FIELD_AUTHOR, book.author);
			book.imageUrl = json.optString(AppConstants.FIELD_IMG, "");
			book.subtitle = json.optString(AppConstants.FIELD_DESCRIPTION, "");
			book.count = json.optInt(AppConstants.FIELD_COUNT);
			book.popularity = json.optInt(AppConstants.FIELD_POPU);
			return book;
		}

		@Override
		public JSONObject toJson(Object object) {
			return null;
		}
	},
	Local {
		@Override
		public Object fromJson(JSONObject json) throws JSONException {
			BookInfo book = new BookInfo();
			book.tableId = json.getInt("tableId");
			book.type = json.optInt("type", BookInfo.LOCAL);
			book.title = json.getString("title");
			book.description = json.optString("description", "");
			book.author = json.optString("author", null);
			book.count = json.optInt("count");
			return book;
		}

		@Override
		public JSONObject toJson(Object object) {
			BookInfo book = (BookInfo) object;
			JSONObject json = new JSONObject();
			try {
				json.put("tableId", book.tableId);
				json.put("type", book.type);
				json.put("title", book.title);
				json.put("description", book.description);
				json.put("author", book.author);
				json.put("count", book.count);
			} catch (JSONException e) {
				return null;
			}
			return json;
		}
	};
}
