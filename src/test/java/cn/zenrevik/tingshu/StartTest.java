/*
 * Launches the main screen with a pushed book through the real startup. It checks that the service
 * hands out the same player and downloader singletons, that the book's two chapters and title
 * show, and that the volume button reports the music stream level. Leaving the screen must keep
 * the chapter cache valid across a restart.
 */
package cn.zenrevik.tingshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.service.KwService;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

/** The start, as the README's start command runs it: MainActivity and the KwService it starts. */
public class StartTest extends AppCase {

	@Test
	public void showsThePushedBookAndTheVolume() throws Exception {
		startServer();
		Host.mountStorage();
		ActivityController<MainActivity> controller = Host.launch(Host.pushIntent(book(103, "红楼梦")));
		MainActivity activity = controller.get();
		// assertSame, not equals: the service must expose the very singleton instances.
		assertSame(KwService.getPlayer(), Player.getInstance());
		assertSame(KwService.getDownloadManager(), Downloader.getInstance());

		ListView list = (ListView) activity.findViewById(R.id.chapter_lv);
		assertTrue(Host.idleUntil(() -> list.getCount() == 2, 10000));
		assertEquals("红楼梦", ((TextView) activity.findViewById(R.id.chapter_title)).getText().toString());
		assertEquals("第1回 甄士隐梦幻识通灵", ((SongInfo) list.getItemAtPosition(0)).name);

		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		// The music stream was set to 7 just before, so the label read after the click must show
		// that level.
		activity.findViewById(R.id.volume_btn).performClick();
		assertEquals("音量 7", ((TextView) activity.findViewById(R.id.volume_text)).getText().toString());

		// leaving writes the cache index, so the chapters stay cached after a restart
		controller.pause().stop().destroy();
		TestApp.restart();
		assertFalse(DataCache.getInstance().isExpired("HTTP_CACHE", ApiUrls.buildDetailRequest(103).getUrl()));
	}
}
