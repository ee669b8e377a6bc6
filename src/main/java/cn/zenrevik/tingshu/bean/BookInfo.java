/*
 * Serializable book record that BookDetail and BookItem extend and DownloadBean reads from. Its
 * type is compared with LOCAL to tell local books from network ones, and tableId is turned into
 * cache keys.
 */
package cn.zenrevik.tingshu.bean;

import cn.zenrevik.tingshu.util.StringUtil;

import java.io.Serializable;

/**
 * 书籍信息
 * 
 * 
 */
public class BookInfo implements Serializable {

    public static final int NETWORK = 1;
    public static final int LOCAL = 3;
	// 书籍ID
	public int tableId;
	// 书籍标题
	public String title;
	// 书籍简要信息
	public String subtitle;
	// 书籍描述
	public String description = "";
	// 书籍总数(章节数或专辑数）
	public int count;
	// 书籍热度
	public int popularity;
	// 书籍作者
	public String author = "佚名";
	// 封面，小图
	public String imageUrl;
	//书籍新章节更新量
	public int newChapter;

	//界面使用与显示的专辑的类型（网络、本地）
	public int type;
	//最近更新/章节更新的时间
	public int lastUpdate;

	/**
	 * Ids below 1000000 get the chapter suffix and others the song suffix, so 42 gives
	 * "42_chapter_V2" and 1000000 gives "1000000_song_V2".
	 */
	public final String getResourceKey() {
		if(tableId<1000000){
			return tableId+"_chapter_V2";
		}
		return tableId + "_song_V2";
	}

	/**
	 * Returns null unless type equals LOCAL, so callers must check for null with network books.
	 */
	public final String getLocalKey() {
		if (type != LOCAL) {
			return null;
		}

		return tableId + "_local";
	}

	public boolean isLocal() {
		return type == LOCAL;
	}


	/**
	 * An empty author shows the title alone, while the default "佚名" gives "title - 佚名".
	 */
	public final String getDisplayName() {
		if (StringUtil.isEmpty(author)) {
			return title;
		} else {
			return title + " - " + author;
		}
	}

	@Override
	public final String toString() {
		return "tableid = " + tableId + "; title = " + title + "; count = " + count + "; popularity = " + popularity
				+ "; imageurl = " + imageUrl + "; newchapter = " + newChapter + " ;";
	}
}
