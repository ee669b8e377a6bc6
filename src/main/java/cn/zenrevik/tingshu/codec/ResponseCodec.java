package cn.zenrevik.tingshu.codec;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.util.AppConstants;

import java.io.UnsupportedEncodingException;

/**
 * 书籍服务应答的编解码。应答是 UTF-8 的 JSON 对象，"code" 为应答码（缺省为 200），"sig" 为数据签名。
 * 缓存中保存的是同样的 JSON 文本。
 */
public class ResponseCodec {

	/**
	 * 不是 JSON 对象时返回 null
	 */
	public DecodedResponse decode(byte[] raw) {
		JSONObject json = (JSONObject) decodeCache(raw);
		if (json == null) {
			return null;
		}
		DecodedResponse response = new DecodedResponse();
		response.data = json;
		response.code = json.optInt("code", 200);
		response.signature = json.optString(AppConstants.FIELD_SIG, null);
		return response;
	}

	public Object decodeCache(byte[] raw) {
		try {
			return new JSONObject(new String(raw, AppConstants.ENCODING));
		} catch (JSONException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public byte[] encode(Object data) {
		try {
			return data.toString().getBytes(AppConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
