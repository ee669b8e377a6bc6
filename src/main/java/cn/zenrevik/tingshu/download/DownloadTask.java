/*
 * Prepares and starts one download for the task of its DownloadWorker. It first checks the network
 * and free space, and on failure it reports an error and stops. When the task names a resource
 * file, it derives the format, the temp path, a corrected resume length and the resource URL. It
 * then marks the worker as downloading and either has the worker fetch a redirect URL when none is
 * set, or downloads straight to the temp path.
 */
package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.util.TipUtil;

/**
 * 下载线程
 * 
 */
class DownloadTask implements Runnable {

	/**
	 * 所在的下载器
	 */
	final DownloadWorker downloader;

	/**
	 * 构造方法
	 * 
	 * @param downloader
	 */
	DownloadTask(DownloadWorker downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		// 检查网络是否连接
		if (!NetworkStateUtil.isConnected()) {
			// 网络无连接。
			downloader.reportError(DownloadError.NETWORK_DISCONNECTED);
			return;
		}

		// 检查剩余存储空间，不足则停止下载
		if (TipUtil.getAvailableSpace() < 15) {
			downloader.reportError(DownloadError.NOT_ENOUGH_SPACE);
			return;
		}

		if (!StringUtil.isEmpty(downloader.task.fileName)) {
			// 有文件名时按资源文件下载
			downloader.task.bitrate=DownloadWorker.BUFFER_KB;

			int index = downloader.task.fileName.lastIndexOf(".");
			// A name like "a.mp3" gives "mp3"; with no dot the index is -1 and the format falls
			// back to "aac".
			if (index < downloader.task.fileName.length() && index >= 0) {
				downloader.task.format = downloader.task.fileName.substring(index + 1);
			} else {
				downloader.task.format = "aac";
			}

			// 相应的下载文件名
			downloader.task.tempPath = DownloadManager.getInstance().getTempFilePath(downloader.task.rid,
					downloader.task.format);

			//校正已下载长度
			downloader.task.downloadedLength = Math.min(downloader.task.downloadedLength, FileUtils.getFileLength(downloader.task.tempPath));

			//当前任务地址
			downloader.redirectUrl = ApiUrls.buildResourceUrl(downloader.task.tableId, downloader.task.fileName);
			Logger.log("下载", "url:" + downloader.redirectUrl);
		}

		downloader.notifyStateChanged(DownloadState.DOWNLODING);
		if (StringUtil.isEmpty(downloader.redirectUrl)) {
			downloader.fetchRedirectUrl();
		} else {
			downloader.download(downloader.redirectUrl, downloader.task.tempPath);
		}
	}
}
