/*
 * Turns messages from download workers into calls on the DownloadManager, on this Handler's
 * looper. msg.what selects the MessageType and msg.obj holds the task snapshot; a message with no
 * task is ignored. An error while the network is down, or for lack of storage space, pauses the
 * task to wait instead of failing it.
 */
package cn.zenrevik.tingshu.download;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.TipUtil;

/**
 * 处理下载器发来的状态消息
 */
class DownloadHandler extends Handler {

	final DownloadManager manager;

	DownloadHandler(DownloadManager mgr) {
		manager = mgr;
	}

	/**
	 * 按消息类型转交给下载管理器
	 */
	@Override
	public void handleMessage(Message msg) {
		DownloadBean task = (DownloadBean) msg.obj;
		if (task != null) {
			// msg.what must be a MessageType ordinal as the worker sends it; a value out of range
			// throws here.
			MessageType type = MessageType.values()[msg.what];
			switch (type) {
			case ERROR:
				if (!NetworkStateUtil.isAvailable()) {
					// 断网时暂停任务
					manager.pauseWaiting(task.tableId);
					break;
				}
				// A bad error ordinal in arg1 is only logged, and the task is then marked FAILED
				// like any other error.
				try {
					DownloadError error = DownloadError.values()[msg.arg1];
					if (error == DownloadError.NOT_ENOUGH_SPACE) {
						// 提示存储空间不足
						if (!Player.getInstance().isCurrentTrack(task.rid)) {
							TipUtil.showTip(AppConstants.TIP_NO_SPACE);
						}
						manager.pauseWaiting(task.tableId);
						break;
					}
				} catch (Exception e) {
					Logger.error("下载", e);
				}

				manager.onTaskStateChanged(task,
						DownloadState.FAILED.ordinal());
				break;
			case STATE_CHANGED:
				manager.onTaskStateChanged(task, msg.arg1);
				break;
			case PROGRESS_REPORT:
				manager.notifyProgress(task);
				break;
			case FILELENGTH_REPORT:
				// arg1 carries the file length that the worker reported.
				manager.postProgress(task, msg.arg1);
			default:
				break;
			}
		}
	}

}
