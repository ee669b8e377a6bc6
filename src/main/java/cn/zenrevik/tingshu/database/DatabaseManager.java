/*
 * Stores the app's local SQLite data: recently played books, favorites, search history, and
 * download tasks grouped under download directory rows. Paired toValues/fromCursor helpers convert
 * between the beans and table columns, and each public method runs its query on the shared
 * helper's writable database. Failures are printed and reported as false or null. Every list
 * getter returns null, not an empty list, when nothing matches. Each public method synchronizes on
 * this instance and, directly or through a private method, on the shared helper, so nested calls
 * such as deleteLoadDetail calling getLoadDetailsByDir re-enter monitors the thread already holds.
 * Saving a download detail first ensures its directory row, and deleting the last detail of a
 * directory also deletes that directory row.
 */
package cn.zenrevik.tingshu.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.BookItem;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.download.DownloadMode;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.util.Preferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DatabaseManager {
	/**
	 * Shared by every method as both the database source and the second lock; it is created only
	 * inside getInstance, so getInstance must run before any instance method touches it.
	 */
	private static DatabaseHelper helper;
	/**
	 * Lazily created singleton; it is only created together with helper, when both are still null.
	 */
	private static DatabaseManager instance;
	/**
	 * Schema version passed to the DatabaseHelper constructor when the helper is first built.
	 */
	public static final int DB_VERSION = 11;

	public static synchronized DatabaseManager getInstance() {
		// Both fields are assigned together under the class lock, so after the first call every
		// later call skips this block and returns the same instance.
		if (instance == null && helper == null) {
			helper = new DatabaseHelper(DB_VERSION);
			instance = new DatabaseManager();
			// Only the flag is set here; nothing else in this method reads or acts on it.
			if (!Preferences.getBoolean("DB_HAS_IMPORT", false)) {
				Preferences.putBoolean("DB_HAS_IMPORT", true);
			}
		}
		return instance;
	}

	// 注意：recentTable的添加修改等操作，使用synchronized
	public synchronized boolean saveRecent(BookDetail book, boolean updateAccessTime) {
		// A null book writes nothing and reports false.
		if (book == null) return false;
		boolean result = false;
		// The instance lock is already held by the synchronized method; locking helper as well
		// serialises this write against every other method of the class, all of which lock the
		// same helper.
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				Cursor cursor = null;
				cursor = db.query("android_recent_table", null, "recent_tid="
						+ book.tableId, null, null, null, null);
				// An existing row keeps its title, artist, summary and image; only the counters,
				// position, type, rid and (optionally) the access time are refreshed. The mapping
				// matches recentToValues, e.g. commentCount goes to recent_played_count and
				// shareCount to recent_position.
				if (cursor != null && (cursor.getCount() >= 1)) {
					// update
					String whereClause = "recent_tid=" + book.tableId;
					ContentValues values = new ContentValues();
					values.put("recent_count", book.count);
					values.put("recent_played_count", book.commentCount);
					values.put("recent_position", book.shareCount);
					values.put("recent_book", book.type);
					values.put("recent_rid", book.listenCount);
					// When false, the row keeps its old access time, so its place in the
					// getRecents order (newest access first) does not change.
					if (updateAccessTime)
						values.put("recent_access_time", currentTimeSeconds());
					db.update("android_recent_table", values, whereClause, null);
					cursor.close();
				} else {
					// A new row always gets the current time through recentToValues, whatever
					// updateAccessTime says.
					db.insert("android_recent_table", null, recentToValues(book));
					cursor.close();
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 获取所有下载目录，没有时返回null
	 */
	public final synchronized List getLoadDirs() {
		// Rows come back newest first because of the descending _id order.
		synchronized (helper) {
			Cursor cursor = null;
			SQLiteDatabase db = null;
			List loadDirs = null;
			try {
				db = helper.getWritableDatabase();
				cursor = db.query("android_dir_load_table", null, null,
						null, null, null, " _id DESC");
				// No directory rows means a null result rather than an empty list.
				if (cursor == null || cursor.getCount() < 1) {
					cursor.close();
					cursor = null;
					return null;
				}
				loadDirs = new ArrayList();
				while (cursor.moveToNext()) {
					BookItem item = loadDirFromCursor(cursor);
					loadDirs.add(item);
				}
				cursor.close();
				cursor = null;
				return loadDirs;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	// if tid == 0 , return false
	private synchronized boolean deleteLoadDir(int tid) {
		// A tid of 0 is rejected before any database work.
		if (tid == 0) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Removes only the directory row; callers delete the detail rows themselves.
				db.delete("android_dir_load_table", "load_dir_tid=" + tid, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	// --------------------load Super table query help function --------------
	// ContentValues
	private ContentValues recentToValues(BookDetail book) {
		// Full row for a first insert; recent_access_time is stamped with the current time in
		// seconds.
		ContentValues values = new ContentValues();
		values.put("recent_rid", book.listenCount);
		values.put("recent_tid", book.tableId);
		values.put("recent_count", book.count);
		values.put("recent_title", book.title);
		values.put("recent_artist", book.author);
		values.put("recent_summary", book.subtitle);
		values.put("recent_position", book.shareCount);
		values.put("recent_played_count", book.commentCount);
		values.put("recent_book", book.type);
		values.put("recent_img", book.imageUrl);
		values.put("recent_access_time", currentTimeSeconds());
		return values;
	}

	/**
	 * Reverses recentToValues column by column, with one extra mapping: the stored access time
	 * lands in book.favoriteCount.
	 */
	private BookDetail recentFromCursor(Cursor cursor) {
		BookDetail book = new BookDetail();
		book.listenCount = readColumnInt(cursor, "recent_rid");
		book.tableId = readColumnInt(cursor, "recent_tid");
		book.count = readColumnInt(cursor, "recent_count");
		book.title = readColumnString(cursor, "recent_title");
		book.shareCount = readColumnInt(cursor, "recent_position");
		book.commentCount = readColumnInt(cursor, "recent_played_count");
		book.type = readColumnInt(cursor, "recent_book");
		book.author = readColumnString(cursor, "recent_artist");
		book.subtitle = readColumnString(cursor, "recent_summary");
		book.imageUrl = readColumnString(cursor, "recent_img");
		// Seconds since the epoch, the same unit that currentTimeSeconds writes and that
		// getRecents sorts on.
		book.favoriteCount = readColumnInt(cursor, "recent_access_time");
		return book;
	}

	// ContentValues
	private ContentValues favoriteToValues(BookInfo book) {
		// Keyed by favorite_book_id, which saveFavorite, deleteFavorite and isFavorite all match
		// on; popularity is stored under favorite_listen.
		ContentValues values = new ContentValues();
		values.put("favorite_book_id", book.tableId);
		values.put("favorite_type", book.type);
		values.put("favorite_count", book.count);
		values.put("favorite_title", book.title);
		values.put("favorite_artist", book.author);
		values.put("favorite_listen", book.popularity);
		values.put("favorite_imgurl", book.imageUrl);
		values.put("favorite_summary", book.subtitle);
		return values;
	}

	private BookInfo favoriteFromCursor(Cursor cursor) {
		BookInfo book = new BookInfo();
		book.tableId = readColumnInt(cursor, "favorite_book_id");
		book.type = readColumnInt(cursor, "favorite_type");
		book.title = readColumnString(cursor, "favorite_title");
		book.author = readColumnString(cursor, "favorite_artist");
		book.subtitle = readColumnString(cursor, "favorite_summary");
		book.imageUrl = readColumnString(cursor, "favorite_imgurl");
		book.popularity = readColumnInt(cursor, "favorite_listen");
		book.count = readColumnInt(cursor, "favorite_count");
		return book;
	}

	/**
	 * Row for android_load_detail; the rid column is the key every update and delete matches on,
	 * and the tid column ties the row to its directory row.
	 */
	private ContentValues loadDetailToValues(DownloadBean detail) {
		ContentValues values = new ContentValues();
		values.put("load_detail_tid", detail.tableId);
		values.put("load_detail_dir", detail.directory);
		values.put("load_detail_rid", detail.rid);
		values.put("load_detail_name", detail.name);
		// 已下载长度不超过文件长度
		if (detail.downloadedLength >= detail.fileLength) {
			values.put("load_detail_loadlength", detail.fileLength);
		} else {
			values.put("load_detail_loadlength", detail.downloadedLength);
		}
		values.put("load_detail_filelength", detail.fileLength);
		values.put("load_detail_sig", detail.sig);
		values.put("load_detail_format", detail.format);
		values.put("load_detail_artist", detail.artist);
		values.put("load_detail_duration", detail.duration);
		values.put("load_detail_filepath", detail.filePath);
		values.put("load_detail_cachepath", detail.tempPath);
		// Status is saved as the enum ordinal and loader as its getValue(); loadDetailFromCursor
		// reverses both.
		values.put("load_detail_status", detail.status.ordinal());
		values.put("load_detail_dtype", detail.loader.getValue());
		values.put("load_detail_index", detail.index);
		values.put("load_detail_bitrate", detail.bitrate);
		values.put("load_detail_respath", detail.fileName);
		return values;
	}

	private DownloadBean loadDetailFromCursor(Cursor cursor) {
		DownloadBean detail = new DownloadBean();
		detail.directory = readColumnString(cursor, "load_detail_dir");
		detail.tableId = readColumnInt(cursor, "load_detail_tid");
		detail.rid = readColumnInt(cursor, "load_detail_rid");
		detail.name = readColumnString(cursor, "load_detail_name");

		// Only a completed state survives a reload; any other stored state, such as one written
		// mid-download, comes back as PAUSE.
		int status = readColumnInt(cursor, "load_detail_status");
		if (status == DownloadState.COMPELETED.ordinal())
			detail.status = DownloadState.COMPELETED;
		else
			detail.status = DownloadState.PAUSE;
		detail.downloadedLength = readColumnInt(cursor, "load_detail_loadlength");
		detail.fileLength = readColumnInt(cursor, "load_detail_filelength");

		detail.sig = readColumnString(cursor, "load_detail_sig");
		detail.format = readColumnString(cursor, "load_detail_format");
		detail.artist = readColumnString(cursor, "load_detail_artist");
		detail.duration = readColumnInt(cursor, "load_detail_duration");

		detail.filePath = readColumnString(cursor, "load_detail_filepath");
		detail.tempPath = readColumnString(cursor, "load_detail_cachepath");
		detail.bitrate = readColumnInt(cursor, "load_detail_bitrate");
		// A stored 0 is read as DownloadMode.Download; any other value goes through
		// DownloadMode.fromValue.
		if (readColumnInt(cursor, "load_detail_dtype") == 0)
			detail.loader = DownloadMode.Download;
		else
			detail.loader = DownloadMode.fromValue(readColumnInt(cursor, "load_detail_dtype"));
		detail.index = readColumnInt(cursor, "load_detail_index");
		detail.fileName = readColumnString(cursor, "load_detail_respath");
		return detail;
	}

	private ContentValues loadDirToValues(BookItem item) {
		ContentValues values = new ContentValues();
		values.put("load_dir_name", item.name);
		values.put("load_dir_tid", item.tableId);
		values.put("load_dir_artist", item.artist);
		values.put("load_dir_img", item.imgUrl);
		values.put("load_dir_summary", item.summary);
		values.put("load_dir_type", item.type);
		return values;
	}

	/**
	 * Digest, count, hot and updateindex are read here but never written by loadDirToValues. If
	 * such a column is absent from the cursor, readColumnInt yields -1 and readColumnString yields
	 * null.
	 */
	private BookItem loadDirFromCursor(Cursor cursor) {
		BookItem item = new BookItem();
		item.tableId = readColumnInt(cursor, "load_dir_tid");
		item.name = readColumnString(cursor, "load_dir_name");
		item.artist = readColumnString(cursor, "load_dir_artist");
		item.imgUrl = readColumnString(cursor, "load_dir_img");
		item.digest = readColumnString(cursor, "load_dir_digest");
		item.count = readColumnInt(cursor, "load_dir_count");
		item.hot = readColumnInt(cursor, "load_dir_hot");
		item.type = readColumnInt(cursor, "load_dir_type");
		item.summary = readColumnString(cursor, "load_dir_summary");
		item.updateIndex = readColumnInt(cursor, "load_dir_updateindex");
		return item;
	}

	/**
	 * Millisecond time divided by 1000 and cast to int.
	 */
	private int currentTimeSeconds() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	/**
	 * Returns 0 for a null cursor, -1 when the column is not in the cursor, otherwise the int
	 * value of the current row.
	 */
	private int readColumnInt(Cursor c, String key) {
		if (c == null) return 0;
		int idx = c.getColumnIndex(key);
		if (idx != -1)
			return c.getInt(idx);
		else
			return -1;

	}

	/**
	 * Returns an empty string for a null cursor, null when the column is not in the cursor,
	 * otherwise the current row's string.
	 */
	private static String readColumnString(Cursor c, String key) {
		if (c == null) return "";
		String result = null;
		int idx = c.getColumnIndex(key);
		if (idx != -1)
			result = c.getString(idx);
		return result;
	}

	// --------------------各表的方法--------------------------

	/**
	 * 保存一个目录下的多个下载任务，已存在的rid不再插入
	 */
	public final synchronized boolean saveLoadDetails(List list) {
		// A null or empty list writes nothing and reports false.
		if (list == null || list.size() <= 0) return false;
		boolean result = false;
		synchronized (helper) {
			// The whole batch is filed under the directory of the first element, so every item is
			// expected to share that tableId.
			int dirTid = ((DownloadBean) list.get(0)).tableId;
			ensureLoadDir((DownloadBean) list.get(0));
			SQLiteDatabase db = helper.getWritableDatabase();
			// Integer set
			String selection = "load_detail_tid=" + dirTid;
			// Existing rids are looked up once, before the loop, and only within this directory.
			HashSet allSet = queryLoadDetailRids(db, selection);
			db.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					DownloadBean detail = (DownloadBean) list.get(i);
					// The set is not updated inside the loop, so two list items with the same rid
					// are both inserted.
					boolean ret = allSet.contains(detail.rid);
					if (!ret) {
						db.insert("android_load_detail", null,
								loadDetailToValues(detail));
					}
				}
				// All inserts commit together; an exception skips this, endTransaction rolls the
				// batch back, and the method returns false. The directory row from ensureLoadDir
				// was written before the transaction and is not rolled back.
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Collects load_detail_rid values of rows matching selection. A failed query yields an empty
	 * set, so the caller then treats every item as new.
	 */
	private HashSet queryLoadDetailRids(SQLiteDatabase db, String selection) {
		HashSet allSet = new HashSet();
		Cursor cursor = null;
		try {
			cursor = db.query("android_load_detail", null, selection, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					allSet.add(readColumnInt(cursor, "load_detail_rid"));
				}
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return allSet;
	}

	/**
	 * Builds the directory row from the detail: directory becomes the name, and the summary is
	 * kept.
	 */
	private void ensureLoadDir(DownloadBean detail) {
		// saveLoadDir inserts this row only when no row with the same tid exists, so the first
		// detail saved for a directory decides its stored name, artist, image and summary.
		BookItem item = new BookItem();
		item.name = detail.directory;
		item.tableId = detail.tableId;
		item.artist = detail.artist;
		item.imgUrl = detail.imageUrl;
		item.summary = detail.summary;
		saveLoadDir(item);
	}

	/**
	 * Insert-if-absent on load_dir_tid; an existing row is left unchanged and the result is still
	 * true.
	 */
	private synchronized boolean saveLoadDir(BookItem item) {
		if (item == null) return false;
		Cursor cursor = null;
		synchronized (helper) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				cursor = db.query("android_dir_load_table", null, "load_dir_tid="
						+ item.tableId, null, null, null, null);
				// Empty branch: a directory that already exists needs no write.
				if (cursor != null && (cursor.getCount() > 0)) {
				} else {
					// 目录不存在时插入
					db.insert("android_dir_load_table", null, loadDirToValues(item));
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return result;
		}
	}

	/**
	 * 把下载任务插入数据库中：已存在则不处理，否则插入下载表，并将下载目录也插入
	 */
	public final synchronized boolean saveLoadDetail(DownloadBean detail) {
		// A null detail writes nothing and reports false.
		if (detail == null) return false;
		synchronized (helper) {
			Cursor cursor = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			boolean result = false;
			try {
				// The duplicate check here matches rid across all directories, unlike
				// saveLoadDetails, which only checks inside one directory.
				cursor = db.query("android_load_detail", null, "load_detail_rid="
						+ detail.rid, null, null, null, null);
				if (cursor != null && (cursor.getCount() > 0)) {
					result = true;
				} else {
					// The directory row is ensured before the detail row is inserted, so a new
					// detail always has a directory row to belong to.
					ensureLoadDir(detail);
					result = true;
					db.insert("android_load_detail", null, loadDetailToValues(detail));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
			return result;
		}
	}

	/**
	 * 更新一个下载任务
	 */
	public final synchronized boolean updateLoadDetail(DownloadBean detail) {
		boolean result = false;
		// rid 0 is rejected because every update is matched by rid.
		if (detail == null || detail.rid == 0) return result;
		ContentValues values = loadDetailToValues(detail);
		// Overwrites every column of the matching row, including the clamped downloaded length.
		result = updateDetailValues(detail.rid, values);
		return result;
	}

	private synchronized boolean updateDetailValues(int rid, ContentValues values) {
		boolean result = false;
		// Returns true whenever the update runs without an exception, even if no row had this rid.
		if (rid == 0 || values == null) return false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.update("android_load_detail", values, "load_detail_rid=" + rid, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	public final synchronized boolean updateFileLength(int rid, long length) {
		boolean result = false;
		if (rid == 0) return false;
		ContentValues values = new ContentValues();
		// Only the file length changes; the stored downloaded length is not re-clamped against the
		// new value.
		values.put("load_detail_filelength", length);
		result = updateDetailValues(rid, values);
		return result;
	}

	/**
	 * 更新多个下载任务
	 */
	public final synchronized void updateLoadDetails(List list) {
		// Each item is updated by its rid inside one transaction, so one exception rolls back
		// every update in the list. There is no return value to show whether the batch committed.
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = null;
			DownloadBean detail = null;
			String where = "load_detail_rid=";
			db.beginTransaction();
			try {
				for (int i = 0; i < list.size(); i++) {
					detail = (DownloadBean) list.get(i);
					values = loadDetailToValues(detail);
					db.update("android_load_detail", values, where + detail.rid, null);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 获取某个下载任务
	 */
	public final synchronized DownloadBean getLoadDetailByRid(int rid) {
		// rid 0 never matches and returns null without a query.
		if (rid == 0) return null;
		synchronized (helper) {
			DownloadBean detail = null;
			Cursor cursor = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				cursor = db.query("android_load_detail", null, "load_detail_rid=" + rid,
						null, null, null, " _id ASC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				} else {
					if (cursor.moveToNext())
						detail = loadDetailFromCursor(cursor);
					cursor.close();
					cursor = null;
					return detail;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * 获取固定目录下的所有下载任务
	 */
	public final synchronized List getLoadDetailsByDir(int dirTid) {
		// A directory tid of 0 returns null without a query.
		if (dirTid == 0) return null;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;
			List loadDetails = null;
			try {
				cursor = db.query("android_load_detail", null, "load_detail_tid="
						+ dirTid, null, null, null, " _id ASC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				} else {
					loadDetails = new ArrayList();
					while (cursor.moveToNext()) {
						loadDetails.add(loadDetailFromCursor(cursor));
					}
					cursor.close();
					cursor = null;
					return loadDetails;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * 获取所有下载任务
	 */
	public final synchronized List getAllLoadDetails() {
		// Every detail across all directories, oldest insert first; null when the table is empty.
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;
			List loadDetails = null;
			try {
				cursor = db.query("android_load_detail", null, null, null, null, null,
						" _id ASC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return null;
				} else {
					loadDetails = new ArrayList();
					while (cursor.moveToNext()) {
						loadDetails.add(loadDetailFromCursor(cursor));
					}
					cursor.close();
					cursor = null;
					return loadDetails;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	/**
	 * 删除多个下载任务
	 */
	public final synchronized boolean deleteLoadDetails(List dels) {
		// Nothing to delete counts as success, so a null or empty list returns true.
		if (dels == null || dels.size() <= 0) return true;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Deletes by rid one item at a time in one transaction; any exception rolls back the
			// whole batch and returns false.
			db.beginTransaction();
			try {
				for (Iterator iter = dels.iterator(); iter.hasNext();) {
					DownloadBean detail = (DownloadBean) iter.next();
					db.delete("android_load_detail", "load_detail_rid=" + detail.rid, null);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * 删除某个下载目录及其下的所有下载任务
	 */
	public final synchronized boolean deleteLoadDetailsByDir(int dirTid) {
		// A tid of 0 is rejected before any database work.
		if (dirTid == 0) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("android_load_detail", "load_detail_tid=" + dirTid, null);
				// deleteLoadDir catches its own errors and returns false, and that result is
				// ignored here, so only a failure of the detail delete rolls back the transaction.
				deleteLoadDir(dirTid);
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * 删除一个下载任务
	 */
	public final synchronized boolean deleteLoadDetail(int rid) {
		if (rid == 0) return false;
		boolean result = false;
		synchronized (helper) {
			// The row is read first to learn which directory it belongs to; an unknown rid returns
			// false without changes.
			DownloadBean detail = getLoadDetailByRid(rid);
			if (detail == null) return false;
			int dirTid = detail.tableId;
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete("android_load_detail", "load_detail_rid=" + rid, null);
				// This query runs on the same thread inside the open transaction, so it already
				// sees the delete above. Example: directory 7 holds rids 101 and 102; deleting 101
				// leaves 102, so the directory stays; deleting 102 then finds no details and
				// removes directory 7.
				List loadDetails = getLoadDetailsByDir(dirTid);
				// 删除某一个下载任务后，判断它所在的下载目录是否还有下载任务，如果有则不删除
				if (loadDetails == null || loadDetails.size() == 0)
					deleteLoadDir(dirTid);
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * 获取最后播放
	 */
	public final synchronized BookDetail getLastRecent() {
		// getRecents sorts by access time descending, so element 0 is the most recently accessed
		// book; null when there are none.
		List recentList = getRecents();
		if (recentList == null || recentList.size() == 0) return null;
		BookDetail item = (BookDetail) recentList.get(0);
		return item;
	}

	/**
	 * 得到recent的列表，时间顺序大的为最近访问的<br/>
	 * If no recent, return null
	 */
	public final synchronized List getRecents() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;
			List list = null;
			try {
				// Newest access first, since saveRecent and recentToValues stamp
				// recent_access_time in seconds.
				cursor = db.query("android_recent_table", null, null, null, null, null,
						"recent_access_time" + " DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null)
						cursor.close();
					return null;
				} else {
					list = new ArrayList();
					while (cursor.moveToNext()) {
						BookDetail item = recentFromCursor(cursor);
						list.add(item);
					}
					cursor.close();
					cursor = null;
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * 清空最近播放，成功返回true
	 * 
	 * @return boolean
	 */
	public final synchronized boolean clearRecent() {
		// Deletes every recent row; true means the delete raised no exception.
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("android_recent_table", null, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除一个recentPlayed<br/>
	 */
	public final synchronized boolean deleteRecent(int tid) {
		// A tid of 0 is rejected; otherwise every recent row with that tid is removed.
		if (tid == 0) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("android_recent_table", "recent_tid=" + tid, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 根据tid获取最近播放
	 */
	public final synchronized BookDetail getRecentByTid(int tid) {
		// A tid of 0 returns null without a query; otherwise the first matching row is returned.
		if (tid == 0) return null;
		synchronized (helper) {
			Cursor cursor = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			BookDetail result = null;
			try {
				cursor = db.query("android_recent_table", null, "recent_tid=" + tid,
						null, null, null, null);
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null)
						cursor.close();
					return null;
				} else {
					if (cursor.moveToNext()) {
						result = recentFromCursor(cursor);
					}
					cursor.close();
					cursor = null;
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	// 注意：searchKeyword的存储，可能会连续调用，使用synchronized
	public final synchronized boolean saveSearchKeyword(String keyword) {
		// Null or empty keywords are rejected before any database work.
		if (keyword == null || keyword.equals("")) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			Cursor cursor = null;
			try {
				// The keyword is bound as an argument rather than joined into the SQL text, so
				// quotes inside it need no escaping.
				cursor = db.query("android_local_search_table", null,
						"local_search_keywords=?", new String[] { keyword }, null, null, null);
				if (cursor != null && (cursor.getCount() > 0)) {
					// 先删除该词再保存，用来操作保证时间体现在最后面
					deleteSearchKeyword(keyword);
				}
				ContentValues values = new ContentValues();
				values.put("local_search_keywords", keyword);
				db.insert("android_local_search_table", null, values);
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips the trim below; endTransaction in finally still runs and
				// rolls back the delete and insert.
				return false;
			} finally {
				db.endTransaction();
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		// 存完后，考虑是否要清理最后一个
		trimSearchHistory();
		return result;
	}

	// 搜索记录最多保留10条，删除最旧的
	private void trimSearchHistory() {
		// getSearchKeywords is newest first, so the last element is the oldest keyword.
		List shs = getSearchKeywords();
		if (shs == null) return;
		int x = shs.size();
		// Removes the oldest keyword until ten remain and re-reads the list after each delete.
		// Example: 12 keywords delete index 11, then re-read 11 and delete index 10, leaving 10.
		while (x > 10) {
			deleteSearchKeyword((String) shs.get(x - 1));
			shs = getSearchKeywords();
			x = shs.size();
		}
	}

	/** 清空搜索记录，成功返回true */
	public final synchronized boolean clearSearchHistory() {
		// Deletes every stored keyword; true means the delete raised no exception.
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("android_local_search_table", null, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除一个searchKeyword<br/>
	 */
	public final synchronized boolean deleteSearchKeyword(String keyword) {
		// Null or empty keywords are rejected; otherwise every row with exactly this text is
		// removed.
		if (keyword == null || keyword.equals("")) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("android_local_search_table",
						"local_search_keywords=?", new String[] { keyword });
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * get all searchKeyword, and time From near to old <br/>
	 * If no any keyword,null
	 */
	public final synchronized List getSearchKeywords() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;
			List list = null;
			try {
				// Descending _id gives the latest saved keyword first.
				cursor = db.query("android_local_search_table", null, null, null, null, null,
						" _id DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null)
						cursor.close();
					return null;
				} else {
					list = new ArrayList();
					while (cursor.moveToNext()) {
						String item = readColumnString(cursor, "local_search_keywords");
						list.add(item);
					}
					cursor.close();
					cursor = null;
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	// --------------------favorite table Method------------------------------

	/**
	 * 添加一个收藏，如果已存在则不处理
	 */
	public final synchronized boolean saveFavorite(BookInfo book) {
		// A null book writes nothing and reports false.
		if (book == null) return false;
		Cursor cursor = null;
		synchronized (helper) {
			boolean result = false;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Insert-if-absent on favorite_book_id; an existing favorite is not updated and
				// the result is still true.
				cursor = db.query("android_favorite", null, "favorite_book_id="
						+ book.tableId, null, null, null, null);
				if (cursor != null && (cursor.getCount() > 0)) {
				} else {
					// 收藏不存在时插入
					db.insert("android_favorite", null, favoriteToValues(book));
				}
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
			return result;
		}
	}

	/**
	 * 删除一个收藏<br/>
	 */
	public final synchronized boolean deleteFavorite(int tid) {
		// A tid of 0 is rejected; otherwise every favorite row with that book id is removed.
		if (tid == 0) return false;
		boolean result = false;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.delete("android_favorite", "favorite_book_id=" + tid, null);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 获取收藏的专辑 If no favorite, return null
	 */
	public final synchronized List getFavorites() {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = null;
			List list = null;
			try {
				// Descending _id lists the most recently added favorite first.
				cursor = db.query("android_favorite", null, null, null, null, null,
						" _id DESC");
				if (cursor == null || cursor.getCount() < 1) {
					if (cursor != null)
						cursor.close();
					return null;
				} else {
					list = new ArrayList();
					while (cursor.moveToNext()) {
						BookInfo item = favoriteFromCursor(cursor);
						list.add(item);
					}
					cursor.close();
					cursor = null;
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * 某专辑是否收藏<br/>
	 */
	public final synchronized boolean isFavorite(int tid) {
		// Unlike the delete methods, this accepts a tid of 0 and simply queries for it.
		Cursor cursor = null;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				cursor = db.query("android_favorite", null, "favorite_book_id=" + tid,
						null, null, null, null);
				if (cursor != null) {
					// True only when at least one row matches; a query error falls through to
					// false.
					if (cursor.getCount() > 0) return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		return false;
	}
}
