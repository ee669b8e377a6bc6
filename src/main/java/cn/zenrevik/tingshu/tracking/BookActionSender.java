/*
 * Runnable started by UserActionTracker.logBookAction. It posts one book action as a form to
 * UserActionTracker.LOG_URL, carrying the app id, version name, device id and action, plus a data
 * field that packs the category, the book id, a count of 1 and the source.
 */
package cn.zenrevik.tingshu.tracking;

import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.HttpUtil;
import cn.zenrevik.tingshu.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class BookActionSender implements Runnable {
	private final String action;
	private final String catId;
	private final int bookId;
	private final String src;

	BookActionSender(String action, String categoryId, int bookId, String src) {
		this.action = action;
		this.catId = categoryId;
		this.bookId = bookId;
		this.src = src;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("appid", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("ver", AppInfo.VERSION_NAME));
		params.add(new BasicNameValuePair("uid", AppInfo.DEVICE_ID));
		params.add(new BasicNameValuePair("act", action));

		// For catId "5", bookId 12 and src "home", data is "cat:5|bid:12|cnt:1|src:home".
		String data = "cat:" + catId + "|bid:" + bookId + "|cnt:1|src:" + src;
		params.add(new BasicNameValuePair("data", data));

		Logger.info("UserActionTracker", params.toString());
		// The result of the post is ignored, so a failure is silent.
		HttpUtil.postForm(UserActionTracker.LOG_URL, params);

	}
}
