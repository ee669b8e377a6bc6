/*
 * Keeps per-request signatures in Preferences, keyed by the request's cache-key URL. Saving skips
 * an empty URL or signature, and removing skips an empty URL.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.StringUtil;

public class SignatureCache {
	public static String getSignature(String url) {
		return Preferences.getString(url);
	}
	
	public static void saveSignature(String url, String signature) {
		if (!StringUtil.isEmpty(url) && !StringUtil.isEmpty(signature)) {
			Preferences.putString(url, signature);
		}
	}

	public static void removeSignature(String url) {
		if (!StringUtil.isEmpty(url)) {
			Preferences.remove(url);
		}
	}
}
