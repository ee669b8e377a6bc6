package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadObserver2;

/**
 * 通知观察者任务状态改变
 */
class StateChangeTask extends BaseController {
	final DownloadManager manager;
	private final DownloadBean task;
	private final DownloadState state;

	StateChangeTask(DownloadManager mgr, DownloadBean item, DownloadState state) {
		manager = mgr;
		this.task = item;
		this.state = state;
	}

	/**
	 * Runs with the registered observer, which must be a DownloadObserver2 or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void call() {
		((DownloadObserver2) observer).onStatusChanged(task, state);
	}
}
