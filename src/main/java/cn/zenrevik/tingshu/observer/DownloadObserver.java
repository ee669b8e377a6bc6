package cn.zenrevik.tingshu.observer;

/**
 * 应用事件的观察者（EventType.OBSERVER_APP）
 */
public interface DownloadObserver {

	/**
	 * 下载任务都已结束；allFinished 时可以重试失败的任务
	 */
	void onTasksFinished(boolean empty, boolean allFinished);
}
