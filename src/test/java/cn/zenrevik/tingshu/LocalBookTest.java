/*
 * Drives local books end to end on mounted test storage: folders of audio files are scanned,
 * checked and saved as books, their chapters come back in numeric order, one plays and is restored
 * after restarts, and deleting every chapter removes its book. Each test starts from the storage
 * root read in setUp. Every asynchronous answer is awaited by idling the host until a flag
 * changes, for up to five seconds. Other tests check that the legacy XML index is migrated even
 * after a failed cache write, and which top-level folders the scan offers. A cancel made before an
 * import starts yields an empty result.
 */
package cn.zenrevik.tingshu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.bean.SortableFile;
import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.data.LocalBookManager;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.TaskExecutor;
import cn.zenrevik.tingshu.util.TaskPriority;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

/** Books made from the device's own folders: imported, listed in order, kept, played and deleted. */
public class LocalBookTest extends AppCase {
	/**
	 * Root of the emulated external storage, read after mounting; every file the tests create lies
	 * under it.
	 */
	private File sd;

	@Before
	public void setUp() {
		Host.mountStorage();
		sd = Environment.getExternalStorageDirectory();
	}

	/**
	 * Creates a file under the storage root, making missing parent folders first, and writes its
	 * own relative path as UTF-8 content, so each file is non-empty and distinct.
	 */
	private File file(String path) throws Exception {
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(path.getBytes("UTF-8"));
		}
		return f;
	}

	/** Waits until the books App.onCreate loads on the NORMAL queue are loaded. */
	private static void loaded() {
		// A one-element array carries the flag out of the lambda. The marker task goes on the same
		// NORMAL priority as the startup loads, and the assertion fails if it has not run within
		// five seconds.
		final boolean[] loaded = { false };
		TaskExecutor.execute(TaskPriority.NORMAL, () -> loaded[0] = true);
		assertTrue(Host.idleUntil(() -> loaded[0], 5000));
	}

	/** What a query answers, on the main thread or later. */
	private static Object query(boolean books, BookInfo book) {
		// The sentinel "none" means no answer yet. Either callback overload replaces it, with a
		// String from the message overload or any object from the other, so callers can tell the
		// two apart by type.
		final Object[] result = { "none" };
		ResultCallback callback = new ResultCallback() {
			public void onResult(String message) {
				result[0] = message;
			}

			public void onResult(Object o) {
				result[0] = o;
			}
		};
		// Book queries first wait for the startup load so the list is complete; chapter queries go
		// straight to the manager for the given book.
		if (books) {
			loaded();
			LocalBookManager.getInstance().queryBooks(callback);
		} else {
			LocalBookManager.getInstance().queryChapters(book, callback);
		}
		assertTrue(Host.idleUntil(() -> !"none".equals(result[0]), 5000));
		return result[0];
	}

	/**
	 * Unchecked cast: the caller must pass a list a chapter query answered. Names are collected in
	 * the list's own order, which is what the tests compare.
	 */
	private static List<String> names(Object chapters) {
		List<String> names = new ArrayList<String>();
		for (SongInfo chapter : (List<SongInfo>) chapters) {
			names.add(chapter.name);
		}
		return names;
	}

	/**
	 * Returns the first book whose title matches exactly, or null when none does; the deletion
	 * check relies on that null.
	 */
	private static BookInfo titled(Object books, String title) {
		for (BookInfo book : (List<BookInfo>) books) {
			if (book.title.equals(title)) {
				return book;
			}
		}
		return null;
	}

	@Test
	public void importsFoldersAsBooksThatListPlayAndGoWhenDeleted() throws Exception {
		// Files 2, 10 and 1 are created out of order, so the expected order 1, 2, 10 shows a
		// numeric sort rather than creation order or text order, which would put 10 before 2.
		File two = file("书A/2.mp3");
		file("书A/10.mp3");
		file("书A/1.mp3");
		file("书B/a.aac");
		file("书B/b.wma");
		loaded();
		// Only folders whose sort key starts with 书 are checked, so the two book folders are
		// imported and any other scanned folder is left out; the saved list therefore holds two
		// books.
		List<SortableFile> folders = LocalBookManager.getInstance().scanLocalFolders(sd);
		for (SortableFile folder : folders) {
			folder.isChecked = folder.sortKey.startsWith("书");
		}
		final Object[] saved = new Object[1];
		LocalBookManager.getInstance().saveBooksAsync(folders, new ResultCallback() {
			public void onResult(String message) {
			}

			public void onResult(Object books) {
				saved[0] = books;
			}
		});
		assertTrue(Host.idleUntil(() -> saved[0] != null, 5000));
		assertEquals(2, ((List) saved[0]).size());
		BookInfo a = titled(saved[0], "书A");
		assertEquals(BookInfo.LOCAL, a.type);
		assertEquals("[1.mp3, 2.mp3, 10.mp3]", names(query(false, a)).toString());

		// Restarting and relaunching shows that the book and its chapters were stored, not just
		// kept in memory.
		TestApp.restart();
		Host.launch(new Intent(App.getInstance(), MainActivity.class));
		a = titled(query(true, null), "书A");
		List chapters = (List) query(false, a);
		assertEquals("[1.mp3, 2.mp3, 10.mp3]", names(chapters).toString());
		assertEquals(two.getPath(), ((SongInfo) chapters.get(1)).localPath);
		// The media shadow only plays a source it has info for: here a 5000 ms track with no
		// preparation delay, at 2.mp3's path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(two.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Index 1 picks 2.mp3, the middle chapter after sorting.
		Player.getInstance().playIndex(a, chapters, 1);
		assertTrue(Host.idleUntil(() -> Player.getInstance().isPlaying(), 5000));

		// A second restart with the service destroyed checks that playback state survives: the
		// screen lists three chapters and the current track returns to 2.mp3's rid.
		Host.service.destroy();
		TestApp.restart();
		MainActivity activity = Host.launch(new Intent(App.getInstance(), MainActivity.class)).get();
		ListView list = (ListView) activity.findViewById(R.id.chapter_lv);
		assertTrue(Host.idleUntil(() -> list.getCount() == 3, 5000));
		assertTrue(Host.idleUntil(() -> Player.getInstance().getCurrentTrackId() == ((SongInfo) chapters.get(1)).rid, 5000));
		// Always clicks the delete button of the first row, once per remaining chapter, and waits
		// for the count to fall 3→2, 2→1, 1→0. The count is copied to a final local because the
		// lambda can't capture the changing loop variable.
		for (int left = 2; left >= 0; left--) {
			list.getAdapter().getView(0, null, list).findViewById(R.id.chapter_local_delete_btn).performClick();
			final int count = left;
			assertTrue(Host.idleUntil(() -> list.getCount() == count, 5000));
		}
		// With its last chapter gone the book itself drops out of the query; after another restart
		// only 书B remains, with a.aac and b.wma both imported.
		assertEquals(null, titled(query(true, null), "书A"));
		TestApp.restart();
		List books = (List) query(true, null);
		assertEquals(1, books.size());
		assertEquals("[a.aac, b.wma]", names(query(false, titled(books, "书B"))).toString());
	}

	@Test
	public void migratesTheOldXmlIndexOnce() throws Exception {
		// The startup load finishes before the legacy files are written, so migration only happens
		// on the restarts below.
		loaded();
		String xml = AppDirectories.getDirectory(AppDirectories.KWDIR_XML);
		try (FileOutputStream out = new FileOutputStream(new File(xml, "local_V2"))) {
			// The legacy index holds one folder book with id 7, and the chapter file named from
			// that id lists chapter 10 before chapter 9.
			out.write("<dirs><dir id=\"7\" title=\"旧书\" path=\"/sdcard/旧书\" musiccnt=\"2\" type=\"3\"></dir></dirs>".getBytes("UTF-8"));
		}
		try (FileOutputStream out = new FileOutputStream(new File(xml, "7_local.xml"))) {
			out.write(("<list><music name=\"第10章.mp3\" rid=\"72\" path=\"/sdcard/旧书/第10章.mp3\"/>"
					+ "<music name=\"第9章.mp3\" rid=\"71\" path=\"/sdcard/旧书/第9章.mp3\"/></list>").getBytes("UTF-8"));
		}
		// The stored preference and the cache folder are cleared before the first restart, so
		// migration starts without earlier results.
		Preferences.remove("Local_FXml_TJson");
		File cache = new File(AppDirectories.getDirectory(AppDirectories.KWDIR_CACHE), "Local");
		FileUtils.deleteRecursive(cache.getPath());
		assertTrue(cache.createNewFile()); // the cache can't be written: the migration is tried again
		TestApp.restart();
		// Even with the cache blocked the book is listed. Deleting the blocker lets the next
		// restart try again, and the migrated book then has the default author and chapters in 9,
		// 10 order.
		assertEquals("旧书", titled(query(true, null), "旧书").title);
		cache.delete();
		TestApp.restart();
		BookInfo old = titled(query(true, null), "旧书");
		assertEquals("本地资源", old.author);
		assertEquals("[第9章.mp3, 第10章.mp3]", names(query(false, old)).toString());

		// With the legacy index deleted, the restart must get the book from the migrated data,
		// with the same chapter order.
		new File(xml, "local_V2").delete();
		TestApp.restart();
		assertEquals("[第9章.mp3, 第10章.mp3]", names(query(false, titled(query(true, null), "旧书"))).toString());
	}

	@Test
	public void listsOnlyFoldersAUserMayImportAndStopsAfterCancel() throws Exception {
		// Hidden, system and media folders are created beside 有声 (a nested folder plus one mp3)
		// and Books. The expected list has only Books, 有声 and one folder already present on the
		// storage, in sort-key order.
		for (String dir : new String[] { ".thumbs", "LOST.DIR", "Android", "DCIM", "downloaded_rom", "有声/x", "Books" }) {
			new File(sd, dir).mkdirs();
		}
		file("有声/1.mp3");
		loaded();
		List<String> listed = new ArrayList<String>();
		List<SortableFile> folders = LocalBookManager.getInstance().scanLocalFolders(sd);
		for (SortableFile folder : folders) {
			listed.add(folder.sortKey);
			folder.isChecked = true;
		}
		assertEquals("[Books, KwTingShuHD, 有声]", listed.toString());

		final Object[] saved = new Object[1];
		ResultCallback callback = new ResultCallback() {
			public void onResult(String message) {
			}

			public void onResult(Object books) {
				saved[0] = books;
			}
		};
		// the import waits for the manager, so the cancel comes before its first folder
		synchronized (LocalBookManager.getInstance()) {
			// Both calls run while holding the manager's lock, so the cancel is recorded before
			// the import takes that lock for its first folder, and the answer is an empty list.
			LocalBookManager.getInstance().saveBooksAsync(folders, callback);
			LocalBookManager.getInstance().cancelSave();
		}
		assertTrue(Host.idleUntil(() -> saved[0] != null, 5000));
		assertEquals(0, ((List) saved[0]).size());
		// Resetting the slot lets the wait below see only the second, uncancelled import's answer.
		saved[0] = null;
		LocalBookManager.getInstance().saveBooksAsync(folders, callback);
		assertTrue(Host.idleUntil(() -> saved[0] != null, 5000));
		// Of the three checked folders only 有声 becomes a book.
		assertEquals("有声", ((BookInfo) ((List) saved[0]).get(0)).title);
		assertEquals(1, ((List) saved[0]).size());
	}
}
