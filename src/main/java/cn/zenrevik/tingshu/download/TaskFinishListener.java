/*
 * When the manager reports that all tasks are finished, retries the failed tasks of its current
 * group; other finish reports are ignored.
 */
package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.observer.DownloadListener;

/**
 * 任务结束监听器
 */
class TaskFinishListener extends DownloadListener {
	final DownloadManager manager;

	TaskFinishListener(DownloadManager mgr) {
		manager = mgr;
	}


	@Override
	public void onTasksFinished(boolean empty, boolean allFinished) {
		if (allFinished) {
			manager.retryFailed(manager.currentGroup);
		}
	}
}
