package cn.zenrevik.tingshu.download;

/**
 * 用于通信的消息类型
 */
enum MessageType {
	// 报告状态修改
	STATE_CHANGED,
	// 报告进度
	PROGRESS_REPORT,
	//报告文件总长
	FILELENGTH_REPORT, 
	// 报告错误
	ERROR;
}
