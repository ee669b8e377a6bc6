package cn.zenrevik.tingshu.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zenrevik.tingshu.App;

/**
 * 应用数据库：最近播放、收藏、下载目录、下载任务和搜索记录五张表
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "tingshu.db";
	private static final String[] TABLES = { "android_recent_table", "android_favorite",
			"android_dir_load_table", "android_load_detail", "android_local_search_table" };

	public DatabaseHelper(int version) {
		super(App.getInstance(), DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE android_recent_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " recent_rid INTEGER, recent_tid INTEGER, recent_count INTEGER, recent_title TEXT,"
				+ " recent_artist TEXT, recent_summary TEXT, recent_position INTEGER,"
				+ " recent_played_count INTEGER, recent_book INTEGER, recent_img TEXT,"
				+ " recent_access_time INTEGER)");
		db.execSQL("CREATE TABLE android_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " favorite_book_id INTEGER, favorite_type INTEGER, favorite_count INTEGER,"
				+ " favorite_title TEXT, favorite_artist TEXT, favorite_listen INTEGER,"
				+ " favorite_imgurl TEXT, favorite_summary TEXT)");
		db.execSQL("CREATE TABLE android_dir_load_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " load_dir_name TEXT, load_dir_tid INTEGER, load_dir_artist TEXT, load_dir_img TEXT,"
				+ " load_dir_summary TEXT, load_dir_type INTEGER)");
		db.execSQL("CREATE TABLE android_load_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " load_detail_tid INTEGER, load_detail_dir TEXT, load_detail_rid INTEGER,"
				+ " load_detail_name TEXT, load_detail_loadlength INTEGER, load_detail_filelength INTEGER,"
				+ " load_detail_sig TEXT, load_detail_format TEXT, load_detail_artist TEXT,"
				+ " load_detail_duration INTEGER, load_detail_filepath TEXT, load_detail_cachepath TEXT,"
				+ " load_detail_status INTEGER, load_detail_dtype INTEGER, load_detail_index INTEGER,"
				+ " load_detail_bitrate INTEGER, load_detail_respath TEXT)");
		db.execSQL("CREATE TABLE android_local_search_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " local_search_keywords TEXT)");
	}

	/**
	 * 版本变化时重建所有表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
