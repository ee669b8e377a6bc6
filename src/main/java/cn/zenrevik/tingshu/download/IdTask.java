package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;

/**
 * 以任务id通知观察者
 */
class IdTask extends BaseController {
	final DownloadManager manager;
	private final int taskId;

	IdTask(DownloadManager mgr, int taskId) {
		manager = mgr;
		this.taskId = taskId;
	}

	/**
	 * Only the task id is sent; the observer must be a DownloadTaskObserver.
	 */
	@Override
	public void call() {
		((DownloadTaskObserver) observer).onFailed(taskId);
	}
}
