package cn.zenrevik.tingshu.view;

import cn.zenrevik.tingshu.download.DownloadObserver;
import cn.zenrevik.tingshu.task.BaseTask;

class RefreshTask extends BaseTask {
	
	
		final MainActivity activity;
		/**
		 * @param activity
		 */
		RefreshTask(MainActivity activity) {
			this.activity = activity;
		}

		/**
		 * The inherited observer must be a DownloadObserver, or this cast throws.
		 */
		@Override
		public void onRefresh() {
			((DownloadObserver)observer).update();
			
		}

	}
