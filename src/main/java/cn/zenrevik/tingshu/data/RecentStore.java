package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.database.DatabaseManager;

import java.util.List;

/**
 * 最近播放的书，保存在数据库的最近播放表中
 */
public class RecentStore {
	private static RecentStore instance = new RecentStore();

	public static RecentStore getInstance() {
		return instance;
	}

	/**
	 * 保存一本书的播放记录；updateAccessTime 为 true 时它成为最近访问的一本
	 */
	public boolean save(BookDetail book, boolean updateAccessTime) {
		return DatabaseManager.getInstance().saveRecent(book, updateAccessTime);
	}

	/**
	 * 按访问时间从近到远，没有时为 null
	 */
	public List getBooks() {
		return DatabaseManager.getInstance().getRecents();
	}
}
