package cn.zenrevik.tingshu.parser;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.util.AppConstants;

/**
 * 章节的 JSON 转换。Network 读书籍服务返回的章节；Local 读写本地书在缓存中保存的章节。
 */
public enum ChapterSource implements JsonConverter {
	Network {
		@Override
		public Object fromJson(JSONObject json) throws JSONException {
			SongInfo song = new SongInfo();
			song.rid = json.getInt(AppConstants.FIELD_RID);
			song.name = json.getString(AppConstants.FIELD_NAME);
			song.artist = json.optString(AppConstants.FIELD_AUTHOR, "");
			song.duration = json.optInt(AppConstants.FIELD_DUR);
			song.popularity = json.optInt(AppConstants.FIELD_POPU);
			song.source = json.optString(AppConstants.FIELD_PATH, "");
			return song;
		}

		@Override
		public JSONObject toJson(Object object) {
			return null;
		}
	},
	Local {
		@Override
		public Object fromJson(JSONObject json) throws JSONException {
			SongInfo song = new SongInfo();
			song.rid = json.getInt("rid");
			song.songId = json.optInt("songId");
			song.name = json.getString("name");
			song.artist = json.optString("artist", null);
			song.duration = json.optInt("duration");
			song.localPath = json.optString("localPath", null);
			return song;
		}

		@Override
		public JSONObject toJson(Object object) {
			SongInfo song = (SongInfo) object;
			JSONObject json = new JSONObject();
			try {
				json.put("rid", song.rid);
				json.put("songId", song.songId);
				json.put("name", song.name);
				json.put("artist", song.artist);
				json.put("duration", song.duration);
				json.put("localPath", song.localPath);
			} catch (JSONException e) {
				return null;
			}
			return json;
		}
	};
}
