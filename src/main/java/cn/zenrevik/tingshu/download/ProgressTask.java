/*
 * Tells an observer of a task's progress by passing the task and its current progress value; the
 * observer must be a DownloadTaskObserver.
 */
package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;

/**
 * 通知观察者下载进度
 */
class ProgressTask extends BaseController {
	final DownloadManager manager;
	private final DownloadBean task;

	ProgressTask(DownloadManager mgr, DownloadBean item) {
		manager = mgr;
		this.task = item;
	}

	@Override
	public void call() {
		((DownloadTaskObserver) observer).onProgress(task, task.progress);
	}
}
