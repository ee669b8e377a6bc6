package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;

/**
 * 通知观察者任务状态（以序号表示）
 */
class IndexedStateTask extends BaseController {
	final DownloadManager manager;
	private final DownloadBean task;
	private final int state;

	IndexedStateTask(DownloadManager mgr, DownloadBean item, int state) {
		manager = mgr;
		this.task = item;
		this.state = state;
	}

	/**
	 * The state is passed as a plain int; the observer must be a DownloadTaskObserver or the cast
	 * fails.
	 */
	@Override
	public void call() {
		((DownloadTaskObserver) observer).onFileLength(task, state);
	}
}
