/*
 * Plays online books from a local test server through the real player. Opening a pushed book shows
 * its chapters, a tap starts a chapter from the file its download caches, and next, previous,
 * pause, seek and track removal move the player along. A listener attached in open records every
 * player state in order. playing() waits until the expected track id and a PLAYING last state both
 * hold. Other tests check the styling of a failing track's row, and where chapters come from once
 * the server is gone: the cache, then stored XML, then an error string.
 */
package cn.zenrevik.tingshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.download.DownloadManager;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;
import cn.zenrevik.tingshu.listener.PlayerListenerAdapter;
import cn.zenrevik.tingshu.media.PlayerState;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

/** An online book from the main screen: its chapters list, a tap plays, the controls move along, a restart restores it. */
public class OnlineBookTest extends AppCase {
	/**
	 * Copy-on-write because the player may add states from another thread while test lambdas read
	 * the last entry.
	 */
	private final List<PlayerState> states = new CopyOnWriteArrayList<PlayerState>();

	/**
	 * Launches the main screen with a push intent for the book, waits up to ten seconds for
	 * chapters, and checks the title. Each call attaches one more listener; tests only ever read
	 * the newest recorded state.
	 */
	private ListView open(int id, String title) {
		ActivityController<MainActivity> controller = Host.launch(Host.pushIntent(book(id, title)));
		ListView list = (ListView) controller.get().findViewById(R.id.chapter_lv);
		assertTrue(Host.idleUntil(() -> list.getCount() > 0, 10000));
		assertEquals(title, ((TextView) controller.get().findViewById(R.id.chapter_title)).getText().toString());
		EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, new PlayerListenerAdapter() {
			@Override
			public void onStateChanged(PlayerState oldState, PlayerState newState) {
				states.add(newState);
			}
		});
		return list;
	}

	/** MediaPlayer's shadow plays the file the download caches for a chapter. */
	private static void playable(int rid, String format) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadManager.getInstance().getTempFilePath(rid, format)),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	/**
	 * True once the current track is rid and the newest recorded state is PLAYING; false after ten
	 * seconds otherwise.
	 */
	private boolean playing(int rid) {
		return Host.idleUntil(() -> Player.getInstance().getCurrentTrackId() == rid
				&& !states.isEmpty() && states.get(states.size() - 1) == PlayerState.PLAYING, 10000);
	}

	@Test
	public void listsPlaysAndRestoresOnlineBooks() throws Exception {
		startServer();
		Host.mountStorage();
		// Registers 10201 to 10203 as 10000 ms tracks with no preparation delay, each at the path
		// its aac download is cached to.
		for (int rid = 10201; rid <= 10203; rid++) {
			playable(rid, "aac");
		}
		ListView list = open(101, "三国演义");
		// Book 101 lists four chapters. Opening book 102 then replaces it, and its second chapter
		// is at position 1.
		assertEquals(4, list.getCount());
		list = open(102, "西游记");
		assertEquals("第2回 悟彻菩提真妙理", ((SongInfo) list.getItemAtPosition(1)).name);

		// Position 1 of book 102 is track 10202. Its cached file must be non-empty afterwards, so
		// the play went through the download.
		list.performItemClick(null, 1, 1);
		assertTrue(playing(10202));
		assertTrue(new File(DownloadManager.getInstance().getTempFilePath(10202, "aac")).length() > 0);
		// Slowed audio pieces make the next download lag. When 10202 ends during ten idle seconds,
		// the player moves to 10203 and waits while still reporting playing.
		server.audioPieceDelayMs = 200;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // 10202 plays to its end
		assertTrue(Host.idleUntil(() -> Player.getInstance().getCurrentTrackId() == 10203, 5000));
		assertTrue(Player.getInstance().isPlaying()); // waits for 10203, not stuck at the track's end
		server.audioPieceDelayMs = 0;
		assertTrue(playing(10203));
		// Previous, next and previous again check both directions between 10202 and 10203.
		Player.getInstance().previous();
		assertTrue(playing(10202));
		Player.getInstance().next();
		assertTrue(playing(10203));
		Player.getInstance().previous();
		assertTrue(playing(10202));
		Player.getInstance().playOrPause(); // pause
		assertTrue(Host.idleUntil(() -> states.get(states.size() - 1) == PlayerState.PAUSED, 5000));
		Player.getInstance().playOrPause(); // resume
		assertTrue(playing(10202));
		assertTrue(Player.getInstance().seekTo(3000)); // seek within the cached file
		assertTrue(playing(10202));
		// With 10203 removed from book 102, 10202 is last, so next() returns false. Previous then
		// next walks to 10201 and back to 10202.
		Player.getInstance().removeTrack(102, 10203);
		assertFalse(Player.getInstance().next()); // no next: the last chapter was removed
		Player.getInstance().previous();
		assertTrue(playing(10201));
		Player.getInstance().next(); // 10202, now the last chapter
		assertTrue(playing(10202));
		Player.getInstance().removeTrack(102, 10202); // removing the playing last chapter stops it
		assertTrue(Host.idleUntil(() -> states.get(states.size() - 1) == PlayerState.STOPPED, 5000));
		// After the stop the current track falls back to 10201, the only chapter left, and the
		// restart below restores that.
		assertEquals(10201, Player.getInstance().getCurrentTrackId());

		Host.service.destroy();
		TestApp.restart();
		open(101, "三国演义");
		// Opening a different book after the restart leaves the restored player alone: it still
		// holds book 102 at index 0, track 10201, until stopBook clears the track to -1.
		assertTrue(Host.idleUntil(() -> Player.getInstance().getCurrentTrackId() == 10201, 10000));
		assertEquals(102, Player.getInstance().getBookId());
		assertEquals(0, Player.getInstance().getCurrentIndex());
		Player.getInstance().stopBook(102);
		assertEquals(-1, Player.getInstance().getCurrentTrackId());
	}

	@Test
	public void marksTheRowOfATrackThatFails() throws Exception {
		startServer();
		Host.mountStorage();
		ListView list = open(101, "三国演义");
		// Points chapter index 2 of book 101 at a file the server lacks, so tapping row 2 (track
		// 10103) fails.
		server.book(101).getJSONArray("chapters").getJSONObject(2).put("file", "gone.mp3");
		list.performItemClick(null, 2, 2);
		assertTrue(Host.idleUntil(() -> Player.getInstance().hasError(10103), 10000));
		TextView name = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.chapter_load_name);
		assertEquals("第3回 议温明董卓叱丁原", name.getText().toString());
		// The failing row keeps its name but turns #ff9900; another row stays #333333 and shows no
		// playing sign.
		assertEquals(Color.parseColor("#ff9900"), name.getCurrentTextColor());
		TextView other = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_load_name);
		assertEquals(Color.parseColor("#333333"), other.getCurrentTextColor());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.chapter_playing_sign).getVisibility());
	}

	@Test
	public void handsOnCachedThenStoredChaptersThenAnErrorWithTheServiceDown() throws Exception {
		startServer();
		// Book 102 has three chapters. After the server stops and is set to null, the same call is
		// answered from the cache.
		assertEquals(3, ((List) loadChapters(book(102, "西游记"))).size());
		server.stop();
		server = null;
		// cached answer
		assertEquals(3, ((List) loadChapters(book(102, "西游记"))).size());
		// chapters stored as XML
		try (FileOutputStream out = new FileOutputStream(new File(AppDirectories.getDirectory(AppDirectories.KWDIR_XML), "103_chapter_V2.xml"))) {
			out.write(("<list><music name=\"第1回\" artist=\"曹雪芹\" duration=\"10\" rid=\"10301\"/>"
					+ "<music name=\"第2回\" rid=\"10302\"/></list>").getBytes("UTF-8"));
		}
		List stored = (List) loadChapters(book(103, "红楼梦"));
		assertEquals("第2回", ((SongInfo) stored.get(1)).name);
		assertEquals(2, ((SongInfo) stored.get(1)).index);
		// neither
		assertTrue(loadChapters(book(104, "无")) instanceof String);
	}
}
