package cn.zenrevik.tingshu.bean;

/**
 * 书籍详情
 * 
 */
public class BookDetail extends BookInfo {
	/**
	 * 分享次数
	 */
	public int shareCount;
	/**
	 * 收藏次数
	 */
	public int favoriteCount;

	/**
	 * 评论条数
	 */
	public int commentCount;
	/**
	 * 收听次数
	 */
	public int listenCount;

}
