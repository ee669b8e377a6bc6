package cn.zenrevik.tingshu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import cn.zenrevik.tingshu.App;
import cn.zenrevik.tingshu.AppCase;
import cn.zenrevik.tingshu.Host;
import cn.zenrevik.tingshu.callback.Listener;
import cn.zenrevik.tingshu.media.CapabilityTester;
import cn.zenrevik.tingshu.tracking.AppMsgTracker;
import cn.zenrevik.tingshu.tracking.UserActionTracker;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.Preferences;
import stub.StandInServer;

/** Usage posts, IP authorization and audio format detection, as the start and the screens call them. */
public class UsageAndDeviceTest extends AppCase {
	private final String[] heard = new String[1];
	private final Listener listener = new Listener() {
		public void onStart() {
			heard[0] = "posted";
		}

		public void onStop() {
			heard[0] = "failed";
		}
	};

	@Before
	public void setUp() throws Exception {
		startServer();
		Host.mountStorage();
	}

	private StandInServer.Post post(int index) {
		assertTrue(Host.idleUntil(() -> server.posts().size() > index, 5000));
		return server.posts().get(index);
	}

	private static String tip() {
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void postsUsageToTheStatsServer() throws Exception {
		UserActionTracker.logBookAction("play", "5", 101, "Recent");
		StandInServer.Post action = post(0);
		assertEquals("/log/log.php", action.path);
		assertEquals("cat:5|bid:101|cnt:1|src:Recent", action.fields.get("data"));
		assertEquals(AppInfo.DEVICE_ID, action.fields.get("uid"));
		assertEquals("2.1", action.fields.get("ver"));

		UserActionTracker.logEvent("我想要的书", "红楼梦");
		assertEquals(new SimpleDateFormat("yyyyMM").format(new Date()), post(1).fields.get("ver"));
		assertEquals("提交成功", tip());

		HashMap content = new HashMap();
		content.put("stack", "x");
		AppMsgTracker.track("play", content, listener);
		assertEquals("/log/playlog.php", post(2).path);
		assertEquals(AppInfo.DEVICE_ID, new JSONObject(post(2).fields.get("data")).getString("uid"));
		assertTrue(Host.idleUntil(() -> "posted".equals(heard[0]), 5000));

		// the start's IP authorization posts the phone number once
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(Host.idleUntil(() -> Preferences.getBoolean(AppConstants.SP_HAS_POST_PHONENUM, false), 5000));
		activity.postPhoneNumber();
		Host.idleUntil(() -> false, 500);
		int phone = 0;
		for (StandInServer.Post p : server.posts()) {
			phone += "phonenum".equals(p.fields.get("act")) ? 1 : 0;
		}
		assertEquals(1, phone);

		server.stop();
		server = null;
		AppMsgTracker.track("play", new HashMap(), listener);
		assertTrue(Host.idleUntil(() -> "failed".equals(heard[0]), 5000));
		UserActionTracker.logEvent("我想要的书", "红楼梦");
		assertEquals("提交失败，请稍后重试！", tip());
	}

	@Test
	public void authorizesByIpAndKeepsTheSavedAnswerWithoutOne() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		Preferences.putBoolean(AppConstants.SP_HAS_POST_PHONENUM, true);
		new IpAuthorizeTask(activity).run();
		assertTrue(AppConstants.IP_AUTHORIZED);
		assertEquals("service.example", AppConstants.IP_DOMAIN);
		assertEquals("127.0.0.1", Preferences.getString(AppConstants.SP_IP_CLIENT_IP));

		server.data().getJSONObject("ipdomain").put("result", 0).put("domain", "other.example");
		new IpAuthorizeTask(activity).run();
		assertFalse(Preferences.getBoolean(AppConstants.SP_IP_AUTHORIZED, true));
		assertEquals("other.example", AppConstants.IP_DOMAIN);

		server.stop();
		server = null;
		AppConstants.IP_AUTHORIZED = true;
		AppConstants.IP_DOMAIN = "";
		new IpAuthorizeTask(activity).run();
		assertFalse(AppConstants.IP_AUTHORIZED);
		assertEquals("other.example", AppConstants.IP_DOMAIN);
		assertEquals("127.0.0.1", AppConstants.IP_CLIENT_IP);
	}

	@Test
	public void detectsThePlayableFormatOnlyWithStorageOncePerProcess() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)).get();
		Preferences.putString(AppConstants.SP_SUPPORT_FORMAT, "wma");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(CapabilityTester.detectCapabilities(activity));
		assertEquals("aac", Preferences.getString(AppConstants.SP_SUPPORT_FORMAT));
		assertEquals(AppConstants.TIP_NO_SDCARD_INIT, tip());

		Preferences.putString(AppConstants.SP_SUPPORT_BITRATE, "");
		Host.mountStorage();
		for (int start = 0; start < 2; start++) { // the second MainActivity of the process keeps the first's result
			Host.launch(new Intent(App.getInstance(), MainActivity.class));
			assertEquals("aac", Preferences.getString(AppConstants.SP_SUPPORT_FORMAT));
			assertEquals("24k", Preferences.getString(AppConstants.SP_SUPPORT_BITRATE));
			assertEquals(AppConstants.SUPPORT_AAC, Preferences.getInt(AppConstants.SP_SUPPORT_MEDIA, 0));
		}
		assertTrue(new File(AppDirectories.getDirectory(AppDirectories.KWDIR_PLAYCACHE), "test.aac").exists());
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable instanceof NullPointerException));
	}
}
