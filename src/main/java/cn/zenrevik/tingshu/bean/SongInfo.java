package cn.zenrevik.tingshu.bean;

/**
 * 章节
 * 
 * 
 */
public class SongInfo {
	//章节ID
	public int rid;
	public int songId;
	// 歌曲名称
	public String name;
	// 艺人
	public String artist;
	// 播放长度
	public int duration;
	//文件码率
	public int index;
	// 歌曲人气
	public int popularity;

	//章节当前状态
	public int loadStatus = -1;
	//本地文件位置
	public String localPath;

	/**
	 * 是否加载错误
	 */
	public boolean error = false;
	/**
	 * 是否正在播放
	 */
	public boolean playing = false;

	//来源
	public String source = "";

	/**
	 * Log text only. songId, index, localPath and source are left out, so different songs can
	 * print alike.
	 */
	@Override
	public final String toString() {
		return "name = " + name + "; artist = " + artist + "; duration = " + duration + "; rid = " + rid
				+ "; popularity = " + popularity + "; error = " + error + "; loadStatus = " + loadStatus
				+ "; playing = " + playing + " ;";
	}
}
