package cn.zenrevik.tingshu.observer;

/**
 * DownloadObserver 的空实现
 */
public class DownloadListener implements DownloadObserver {

	@Override
	public void onTasksFinished(boolean empty, boolean allFinished) {
	}
}
