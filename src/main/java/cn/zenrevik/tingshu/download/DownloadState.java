package cn.zenrevik.tingshu.download;

/**
 * 下载器工作状态
 */
public enum DownloadState {

	// 定义了下载器工作状态的次序如下：等待、准备工作、下载完成、正在下载、失败
	WAITING,  // 已加入队列，等待
	PREPARING, // 开始,启动中
	COMPELETED, // 完成
	DOWNLODING, // 下载中
	/**
	 * FAILED.ordinal() is sent as an int state, so keep the order of these constants.
	 */
	FAILED, // 失败
	PAUSE,//暂停
	DELET;//删除（移除队列）
}
