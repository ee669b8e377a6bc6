package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;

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
	 * Runs with the registered observer, which must be a DownloadTaskObserver or this cast throws
	 * ClassCastException.
	 */
	@Override
	public void call() {
		((DownloadTaskObserver) observer).onStatusChanged(task, state);
	}
}
