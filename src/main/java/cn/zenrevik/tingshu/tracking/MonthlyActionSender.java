/*
 * Runnable started by UserActionTracker.logEvent. It posts an action and caller-supplied data to
 * UserActionTracker.LOG_URL, then shows a tip telling the user whether the submission went
 * through. The version field carries the current year and month instead of an app version.
 */
package cn.zenrevik.tingshu.tracking;

import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.HttpUtil;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.TipUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class MonthlyActionSender implements Runnable {
	private final String action;
	private final String data;

	MonthlyActionSender(String action, String data) {
		this.action = action;
		this.data = data;
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("appid", "YOUR_APP_ID_01"));
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		// Formatted with "yyyyMM", which gives six digits: the four-digit year followed by the
		// two-digit month.
		params.add(new BasicNameValuePair("ver", sdf.format(date)));
		params.add(new BasicNameValuePair("uid", AppInfo.DEVICE_ID));
		params.add(new BasicNameValuePair("act", action));
		params.add(new BasicNameValuePair("data", data));

		Logger.info("UserActionTracker", params.toString());
		boolean result = HttpUtil.postForm(UserActionTracker.LOG_URL, params);
		// The tip is shown from this background thread: a success message, or a failure message
		// asking the user to retry later.
		if (result)
			TipUtil.show("提交成功");
		else
			TipUtil.show("提交失败，请稍后重试！");
	}
}
