/*
 * Runnable that posts an action and a JSON payload to the play-log endpoint and reports the result
 * to an optional listener. A successful post calls onStart and a failed one calls onStop. Any
 * exception is swallowed, and in that case the listener hears nothing.
 */
package cn.zenrevik.tingshu.tracking;

import cn.zenrevik.tingshu.callback.Listener;
import cn.zenrevik.tingshu.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class PlayLogSender implements Runnable {
	private final JSONObject data;
	private final String action;
	private final Listener listener;

	PlayLogSender(String action, JSONObject data, Listener l) {
		this.action = action;
		this.data = data;
		this.listener = l;
	}

	public void run() {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("act", action));
			// The whole JSON object is sent as text in a single "data" form field.
			params.add(new BasicNameValuePair("data", data.toString()));

			String url = "http://stats.example/log/playlog.php";
			boolean result = HttpUtil.postForm(url, params);
			if (result) {
				if (listener != null)
					listener.onStart();
			} else {
				if (listener != null)
					listener.onStop();
			}

		} catch (Exception e) {
		}
	}
}
