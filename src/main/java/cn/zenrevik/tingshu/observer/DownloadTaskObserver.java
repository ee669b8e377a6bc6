package cn.zenrevik.tingshu.observer;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.download.DownloadState;

/**
 * 下载事件的观察者（EventType.OBSERVER_DOWNLOAD）
 */
public interface DownloadTaskObserver {

	/**
	 * 一本书的任务整体有变化，bookid 为 -1 时表示所有书
	 */
	void onFailed(int bookid);

	void onFileLength(DownloadBean task, int fileLength);

	void onStatusChanged(DownloadBean task, DownloadState state);

	void onProgress(DownloadBean task, int progress);
}
