package cn.zenrevik.tingshu.bean;

/**
 * 栏目类型
 * 
 * 
 */
public enum BookCategory {
	// 热门
	HOT,
	//  最新
	LATEST,
	// 周下载
	DLOAD_WEEK,
	// 月下载
	DLOAD_MONTH,
	// 周播放
	PLAY_WEEK,
	// 月播放
	PLAY_MONTH,
	// 私人推荐
	PRIVATE_REC,
	//编辑推荐
	EDITOR_REC;

}
