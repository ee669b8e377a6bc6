/*
 * Starts a new thread for each event, so callers never wait on the network. logEvent runs
 * MonthlyActionSender and logBookAction runs BookActionSender, and both post to LOG_URL.
 */
package cn.zenrevik.tingshu.tracking;

import cn.zenrevik.tingshu.util.Logger;

public final class UserActionTracker {
	static String LOG_URL = "http://stats.example/log/log.php";

	public static void logEvent(String action, String data) {
		Thread t = new Thread(new MonthlyActionSender(action, data));
		t.start();
	}

	public static void logBookAction(String action, String catId, int bookId,
			String src) {
		Logger.debug("hahha", "action:" + action + ",catid:" + catId
				+ ",bookId:" + bookId + ",src:" + src);
		Thread t = new Thread(new BookActionSender(action, catId, bookId, src));
		t.start();
	}
}
