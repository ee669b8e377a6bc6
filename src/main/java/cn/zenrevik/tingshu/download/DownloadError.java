package cn.zenrevik.tingshu.download;

/**
 * 下载失败的错误原因
 */
public enum DownloadError {

	/**
	 * Ordinals are sent in Message.arg1 and decoded by DownloadHandler, so add new values only at
	 * the end.
	 */
	NETWORK_DISCONNECTED, // 网络断开
	UNKOWN_FILE_LENGTH, // 未知文件长度
	PROTOCOL_ERROR, // 通讯协议错误
	URL_GET_ERROR, // 下载地址获取失败
	URL_PARSE_ERROR, // 下载地址解析错误
	OPEN_CONNECTION_ERROR, // 打开或创建连接错误
	DOWNLOAD_WEB_ERROR, // 下载网络错误
	FILE_IO_ERROR, // 文件IO错误
	DOWNLOAD_IO_ERROR, // 下载过程IO错误
	GET_NETSTREAM_ERROR, // 获取网络流错误
	FILE_NOT_FOUND, // 文件未找到
	PARAM_ERROR, // 参数错误
	NOT_ENOUGH_SPACE, // 存储空间不足
	NET_ERROR_404; // 404错误

}
