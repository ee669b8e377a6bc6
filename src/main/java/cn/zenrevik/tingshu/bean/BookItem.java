package cn.zenrevik.tingshu.bean;

/**
 * 显示项
 * 
 */
public class BookItem extends BookInfo {
	// 名称
	public String name;
	// 艺人
	public String artist;
	// 图片地址
	public String imgUrl;
	// 简介
	public String summary;
	// 摘要
	public String digest;
	// 热度
	public int hot;
	// 更新序号
	public int updateIndex;
	// 下载任务数
	public int downloadCount;

}
