package cn.zenrevik.tingshu.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import cn.zenrevik.tingshu.App;
import cn.zenrevik.tingshu.AppCase;
import cn.zenrevik.tingshu.Host;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.data.BookRepository;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

/** The push service tells of a book with new chapters, else of one of the latest, and opens it. */
public class PushTest extends AppCase {
	private MessageService service;

	@Before
	public void setUp() throws Exception {
		startServer();
		service = Robolectric.buildService(MessageService.class).create().get();
	}

	private static void favourite(int id, String title, int count) {
		BookInfo book = book(id, title);
		book.count = count;
		BookRepository.getInstance().isDownloaded(book);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void pushesABookWithNewChaptersThatOpensItsChapterList() throws Exception {
		favourite(102, "西游记", 3);
		favourite(101, "三国演义", 3);
		service.tryPush();
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals("【三国演义】更新啦！", text(notification));

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity activity = Host.launch(open).get();
		ListView list = (ListView) activity.findViewById(R.id.chapter_lv);
		assertTrue(Host.idleUntil(() -> list.getCount() == 4, 10000));
		assertTrue(Host.idleUntil(() -> server.posts().size() > 0, 5000));
		assertEquals("push", server.posts().get(0).fields.get("act"));

		MessageService.cancelNotification();
		assertEquals(0, notifications().size());
	}

	@Test
	public void pushesOneOfTheLatestBooksWhenNoneHasNewChapters() throws Exception {
		favourite(101, "三国演义", 4);
		service.tryPush();
		assertTrue(Host.idleUntil(() -> notifications().size() == 1, 5000));
		String text = text(notifications().get(0));
		assertTrue(text, Arrays.asList("【红楼梦】精彩内容马上收听！", "【西游记】精彩内容马上收听！", "【三国演义】精彩内容马上收听！")
				.contains(text));
	}

	@Test
	public void postsNothingWithTheSwitchOffAndFollowsBootAndShutdown() throws Exception {
		favourite(101, "三国演义", 3);
		Preferences.putBoolean(AppConstants.RUNNING_PUSH, false);
		service.tryPush();
		Host.idleUntil(() -> false, 500);
		assertEquals(0, notifications().size());

		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleUntil(() -> false, 200);
		assertNull(shadowOf(App.getInstance()).getNextStartedService());
		Preferences.putBoolean("sp_push_service_control", true);
		App.getInstance().sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		Host.idleUntil(() -> false, 200);
		assertTrue(Preferences.getBoolean(AppConstants.RUNNING_PUSH, false));
		App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleUntil(() -> false, 200);
		assertEquals(MessageService.class.getName(),
				shadowOf(App.getInstance()).getNextStartedService().getComponent().getClassName());
		Preferences.putBoolean("sp_push_service_control", false);
		App.getInstance().sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		Host.idleUntil(() -> false, 200);
		assertFalse(Preferences.getBoolean(AppConstants.RUNNING_PUSH, true));
	}
}
