/*
 * Controller whose call casts the inherited observer to DownloadObserver and reports the tasks as
 * finished with the flags false and true.
 */
package cn.zenrevik.tingshu.view;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.DownloadObserver;

class RefreshTask extends BaseController {
	
	
		final MainActivity activity;
		/**
		 * @param activity
		 */
		RefreshTask(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void call() {
			((DownloadObserver)observer).onTasksFinished(false, true);
			
		}

	}
