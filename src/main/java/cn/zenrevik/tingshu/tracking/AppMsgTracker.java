/*
 * Adds device fields to tracking payloads and hands each one to PlayLogSender on a new thread, so
 * callers never block on the network. The map and JSON overloads add "ver" "2.1" and "uid". The
 * listener overload adds only "uid" and passes the listener on, so it can be told the outcome of
 * the post. Null payloads are ignored.
 */
package cn.zenrevik.tingshu.tracking;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenrevik.tingshu.callback.Listener;
import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.Logger;

public class AppMsgTracker {

	/**
	 * Adds the two fields to the caller's own map.
	 */
	public static void track(String action, HashMap content) {
		if (content != null) {
			content.put("ver", "2.1");
			content.put("uid", AppInfo.DEVICE_ID);
			JSONObject data = new JSONObject(content);
			send(action, data);
		}
	}

	public static void track(String action, HashMap content, Listener l) {
		if (content != null) {
			content.put("uid", AppInfo.DEVICE_ID);
			JSONObject data = new JSONObject(content);
			sendInBackground(action, data, l);
		}
	}

	public static void track(String action, JSONObject data) {
		if (data != null) {
			try {
				data.put("ver", "2.1");
				data.put("uid", AppInfo.DEVICE_ID);
			} catch (JSONException e) {
				Logger.error("AppMsgTracker", e);
				return;
			}
			send(action, data);
		}
	}

	private static void sendInBackground(String action, JSONObject data,
			Listener l) {
		Thread t = new Thread(new PlayLogSender(action, data, l));
		t.start();
	}

	private static void send(String action, JSONObject data) {
		sendInBackground(action, data, null);
	}
}
