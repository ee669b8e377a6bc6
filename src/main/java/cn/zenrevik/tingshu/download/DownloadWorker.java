/*
 * Downloads one task's audio into a local file with resume support and reports each step to a
 * Handler. fetchRedirectUrl reads a key=value reply holding the real URL. download then opens the
 * cache file at the resume offset, opens an HTTP connection (a Range request, or a fresh length
 * check), and copies the stream in buffer-sized writes. The volatile idle flag is shared between
 * the download thread and the start, pause, resume and stop callers, and the read loop stops once
 * it is true. Each report copies the task into progressInfo, posts it as a MessageType message and
 * saves it to the database, with progress writes throttled.
 */
package cn.zenrevik.tingshu.download;

import android.os.Handler;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.database.DatabaseManager;
import cn.zenrevik.tingshu.tag.CodedText;
import cn.zenrevik.tingshu.tag.HttpClient;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.IoUtil;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.PushLog;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.util.TimeUtil;
import cn.zenrevik.tingshu.util.TipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 下载器处理器
 */
public class DownloadWorker {

	private static String logPrefix = "";
	// 防盗链Url
	String redirectUrl;
	DownloadBean task;
	/**
	 * Every message and database write carries this one object, refreshed by copyFrom just before
	 * each report.
	 */
	private DownloadBean progressInfo = new DownloadBean();
	/**
	 * Also the stop flag: the read loop checks it on every pass and leaves once it becomes true,
	 * with PAUSE unless stop() has set DELET.
	 */
	private volatile boolean idle = true;
	/**
	 * Reset to 0 after each buffer write, so it counts retries since the last progress; retry
	 * allows at most 3.
	 */
	private int retryCount = 0;// (重)连接次数
	/**
	 * Reset only in start, so one run allows at most 10 retries overall.
	 */
	private int totalAttempts = 0;// 总重试次数
	private int bufferSize; // 下载缓存的大小
	/**
	 * Set only by pauseWaiting; notifyStateChanged uses it up to turn a repeated PAUSE into
	 * WAITING.
	 */
	private boolean pauseRequested = false; // 是否要求了暂停，暂停后进入等待状态
	/**
	 * Rerun by retry on the calling thread, and started on a new thread by start.
	 */
	private Runnable downloadRunnable = new DownloadTask(this);
	private Handler handler;
	static int BUFFER_KB = 32;

	public DownloadWorker(DownloadBean item, Handler listener) {
		this.handler = listener;
		this.task = item;
		// Cache-mode tasks read through a 32 KB buffer, all others (a null item too) through 64
		// KB.
		if (item != null && item.loader == DownloadMode.Cache) {
			bufferSize = 32 * 1024;
		} else {
			bufferSize = 64 * 1024;
		}
	}

	/**
	 * Timer key for TimeUtil; updateProgress passes 5000 ms with it to limit how often progress
	 * reaches the database.
	 */
	private static String PROGRESS_REPORT_KEY = "db_report_progress_func";



	/**
	 * 打开缓存文件并定位到续传位置
	 * 
	 * @param cacheFilePath
	 */
	private RandomAccessFile openCacheFile(String cacheFilePath) {
		RandomAccessFile os = null;

		try {

			long fileSize = FileUtils.getFileLength(cacheFilePath);
			// The resume point is the smaller of the recorded length and the bytes on disk; e.g.
			// recorded 500 with an 800-byte file gives 500.
			long minSize = Math.min(this.task.downloadedLength, fileSize);

			// This branch returns null, so download stops after COMPELETED has been published
			// here.
			if (minSize == this.task.fileLength && minSize != 0) {
				// 文件已存在
				this.task.downloadedLength = this.task.fileLength;
				this.task.progress = 100;
				notifyStateChanged(DownloadState.COMPELETED);

			} else {
				File cacheFile = new File(cacheFilePath);
				// Mode rwd writes each change to the file content straight to the storage device.
				os = new RandomAccessFile(cacheFile, "rwd");

				// 丢弃缓存大小大于文件大小的情况
				if (minSize > this.task.fileLength
						&& this.task.fileLength > 0 || this.task.fileLength <= 0) {
					// filesize改成0，打开连接时会更新filesize
					this.task.fileLength = 0;
					// The reset happens when fileLength is 0 or less, or when the resume point is
					// above a known length; e.g. fileLength 1000 with 1200 bytes both recorded and
					// on disk restarts at 0.
					this.task.downloadedLength = 0;
					// With fileLength 0, openConnection sends no Range header and reads the
					// length again.
					os.seek(0);

				} else {
					// e.g. fileLength 1000, recorded 500, file 800: writing resumes at byte 500.
					os.seek(minSize);

				}

			}
		} catch (FileNotFoundException e) {
			// RandomAccessFile throws this when the path cannot be opened or created; os is still
			// null here.
			Logger.error("下载", e);
			logError(DownloadError.FILE_NOT_FOUND, e);
			reportError(DownloadError.FILE_NOT_FOUND);
		} catch (IOException e) {
			// A failed seek leaves the file open, so it is closed and null is returned.
			IoUtil.closeSafely(os);
			os = null;
			reportError(DownloadError.FILE_IO_ERROR);
		}
		return os;
	}

	/**
	 * 
	 * @param url
	 * @param downloadsize
	 * @return 成功则返回连接，任务已完成则返回null，失败则报告错误。
	 */
	private HttpURLConnection openConnection(String url, long downloadsize) {
		HttpURLConnection httpConnection = null;
		try {
			final URL httpUrl = new URL(url);
			httpConnection = (HttpURLConnection) httpUrl.openConnection();
		} catch (IOException e1) {
			reportError(DownloadError.OPEN_CONNECTION_ERROR);
			PushLog.send("CurPosition_Duration", logPrefix + ":"
					+ DownloadError.OPEN_CONNECTION_ERROR);
			return null;
		}

		// Ten-second limits; a stalled read throws an IOException into download's handler.
		httpConnection.setConnectTimeout(10 * 1000);
		httpConnection.setReadTimeout(10 * 1000);
		// Identity encoding keeps the content length equal to the number of file bytes.
		httpConnection.setRequestProperty("Accept-Encoding", "identity");

		try {
			httpConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			reportError(DownloadError.PROTOCOL_ERROR);
			httpConnection.disconnect();
			return null;
		}

		// 取得文件长度
		// 更新filesize
		if (this.task.fileLength <= 0) {
			try {
				// Only a fresh download checks the status code; a failure here is only logged, and
				// the length check below decides.
				int responseCode = httpConnection.getResponseCode();
				Logger.debug("下载", "Response code: " + responseCode);
				if (responseCode == 404) {
					reportError(DownloadError.NET_ERROR_404);
					httpConnection.disconnect();
					return null;
				}
			} catch (IOException e1) {
				Logger.error("下载", e1);
			}
			// getContentLength is -1 when the server sends no length, which fails the size check
			// below.
			this.task.fileLength = httpConnection.getContentLength();
			Logger.debug("下载", "文件总大小：" + this.task.fileLength);
			// The smallest plausible length is half of TipUtil's estimate for the duration, and at
			// least 155; e.g. an estimate of 2000 gives 1000.
			long stdFileLength = TipUtil.estimateFileSize(this.task.duration) / 2;
			stdFileLength = Math.max(stdFileLength, 155);
			
			// The length is saved and reported before the check, so a length that is then rejected
			// is stored as well.
			updateFileLength((int) this.task.fileLength);

			if (this.task.fileLength > stdFileLength) {
				// 文件长度大于标准长度
				boolean tempFileExist = (this.task.fileLength == FileUtils
						.getFileLength(this.task.tempPath));
				boolean filePathExist = (this.task.fileLength == FileUtils
						.getFileLength(this.task.filePath));
				// A file of exactly the reported length at either path counts as finished, and no
				// data is fetched.
				if (filePathExist || tempFileExist) {
					// 本地文件已经存在
					notifyStateChanged(DownloadState.COMPELETED);
					httpConnection.disconnect();
					return null;
				}
			} else {
				// 文件长度不大于标准长度
				httpConnection.disconnect();
				// Clearing the length makes the next attempt repeat this check.
				this.task.fileLength = 0;

				reportError(DownloadError.UNKOWN_FILE_LENGTH);
				PushLog.send("CurPosition_Duration", logPrefix + ":"
						+ DownloadError.UNKOWN_FILE_LENGTH);
				return null;
			}
		} else {
			// fetchRedirectUrl clamps downloadedLength to the temp file's size beforehand, so this
			// start matches the seek offset there.
			httpConnection.setRequestProperty("Range", "bytes=" + downloadsize
					+ "-" + this.task.fileLength);
		}
		return httpConnection;
	}

	private void updateProgress(int length) {
		// 暂停的情况下，进度无需更新
		if (this.task.status != DownloadState.PAUSE) {
			this.task.downloadedLength = length;
			if (this.task.fileLength != 0) {
				// e.g. 300 of 1200 bytes gives 25.
				int pro = (int) (this.task.downloadedLength * 100.0 / this.task.fileLength);
				if (pro > 100)
					pro = 100;
				this.task.progress = pro;
			}
			progressInfo.copyFrom(this.task);
			// Database writes are throttled, but the snapshot at 100 is always saved.
			if (TimeUtil.isIntervalElapsed(PROGRESS_REPORT_KEY, 5 * 1000)
					|| progressInfo.progress == 100) {
				DatabaseManager.getInstance().updateLoadDetail(progressInfo);
			}

			if (handler != null) {
				// Progress is posted on every call; DownloadHandler passes it to notifyProgress.
				handler.sendMessage(handler.obtainMessage(
						MessageType.PROGRESS_REPORT.ordinal(), 0, 0,
						progressInfo));
			}
		}
	}

	void reportError(DownloadError reason) {
		// Ignored once the task is paused or completed, so errors from a stopping download leave
		// those states alone.
		if (this.task.status != DownloadState.PAUSE
				&& this.task.status != DownloadState.COMPELETED) {
			Logger.warn("下载", reason.toString());
			// These four reasons fail at once; any other reason calls retry first, and the task is
			// marked failed only if retry returns false. retry may rerun the whole download on
			// this thread before it returns.
			if (reason == DownloadError.NETWORK_DISCONNECTED
					|| reason == DownloadError.PARAM_ERROR
					|| reason == DownloadError.NOT_ENOUGH_SPACE
					|| reason == DownloadError.NET_ERROR_404 || !retry()) {
				idle = true;
				this.task.status = DownloadState.FAILED;
				this.task.failReason = reason;
				progressInfo.copyFrom(this.task);
				DatabaseManager.getInstance().updateLoadDetail(progressInfo);
				PushLog.send("Download", reason.toString());
				if (handler != null) {
					// arg1 carries the reason's ordinal, which DownloadHandler reads back through
					// DownloadError.values().
					handler.sendMessage(handler.obtainMessage(
							MessageType.ERROR.ordinal(), reason.ordinal(), 0,
							progressInfo));
				}
			}
		}
	}

	private void logError(DownloadError reason, Exception e) {

	}

	void notifyStateChanged(DownloadState state) {
		Logger.debug("下载", "notifyStateChanged: " + state.toString());
		// Any state other than PREPARING and DOWNLODING marks the worker idle, and that also stops
		// a running read loop.
		if (state != DownloadState.PREPARING && state != DownloadState.DOWNLODING) {
			// 非运行状态，标记为空闲
			idle = true;

		}

		// A repeated state is dropped, except that a PAUSE after pauseWaiting becomes WAITING;
		// e.g. pauseWaiting sets PAUSE, and the loop's later call with PAUSE publishes WAITING.
		if (state == this.task.status) {
			// 如果状态没有改变
			if (state == DownloadState.PAUSE) {
				if (pauseRequested) {
					// 不在运行中，且为特别要求的状态（暂停），则该状态改为等待
					pauseRequested = false;
					state = DownloadState.WAITING;
				} else {
					return;
				}
			} else {
				return;
			}
		}
		if (state == DownloadState.COMPELETED) {
			// finishDownload runs before the status is stored, and it sets the final lengths and
			// COMPELETED itself.
			finishDownload();
		}

		this.task.status = state;

		// 保存下载进度
		progressInfo.copyFrom(this.task);
		DatabaseManager.getInstance().updateLoadDetail(progressInfo);
		// 通知状态改变
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(
					MessageType.STATE_CHANGED.ordinal(), state.ordinal(), 0,
					progressInfo));
		}
	}

	private final boolean checkParams(String url, String cacheFilePath) {

		// Empty parameters fail with PARAM_ERROR, which reportError never retries.
		if (StringUtil.isEmpty(url)) {
			this.task.error = new Exception("Url is null");
			reportError(DownloadError.PARAM_ERROR);
			return false;
		}
		if (StringUtil.isEmpty(cacheFilePath)) {
			this.task.error = new Exception("cacheFilePath is null");
			reportError(DownloadError.PARAM_ERROR);
			return false;
		}

		return true;
	}

	/**
	 * 更新文件大小并通知
	 * 
	 * @param fileLength
	 */
	private void updateFileLength(int fileLength) {
		this.task.fileLength = fileLength;
		progressInfo.copyFrom(this.task);
		DatabaseManager.getInstance().updateFileLength(this.task.rid,
				fileLength);

		if (handler != null) {
			// arg1 carries the length; DownloadHandler passes it to postProgress.
			handler.sendMessage(handler.obtainMessage(
					MessageType.FILELENGTH_REPORT.ordinal(), fileLength, 0,
					progressInfo));
		}
	}

	private static String AUDIO_FORMAT = "aac";
	private static String AUDIO_BITRATE = "48k";

	final void download(String url, String cacheFilePath) {
		if (!checkParams(url, cacheFilePath)) {
			return;
		}

		RandomAccessFile os = null;
		// 打开文件，得到一个随机访问文件对象os

		if ((os = openCacheFile(cacheFilePath)) == null) {
			// A null file also comes back when the local copy was already complete; openCacheFile
			// has then published COMPELETED.
			return;
		}

		// 打开连接，得到一个http连接
		long downloadsize = this.task.downloadedLength;
		// downloadsize counts the bytes already in the file and grows with each write.
		HttpURLConnection httpConnection = openConnection(url, downloadsize);
		if (httpConnection == null) {
			IoUtil.closeSafely(os);
			return;
		}

		// 取得流对象
		InputStream is = null;
		try {
			is = httpConnection.getInputStream();
		} catch (IOException e) {
			logError(DownloadError.GET_NETSTREAM_ERROR, e);
			IoUtil.closeSafely(os);
			httpConnection.disconnect();
			reportError(DownloadError.GET_NETSTREAM_ERROR);
			return;
		}

		try {
			// offset is how many bytes at the start of buffer are not yet written.
			byte[] buffer = new byte[bufferSize];
			int offset = 0;
			int readed = -1;

			while (true) {
				// 获得网络状态,无网络终止下载
				if (!NetworkStateUtil.isConnected()) {
					this.task.error = new Exception("无网络连接");
					reportError(DownloadError.NETWORK_DISCONNECTED);
					break;
				}
				// idle turns true from pause, pauseWaiting, stop or a final failure report; the
				// loop checks it before each read.
				if (idle) {
					// 已被置为空闲，表示请求了暂停
					// A task that stop() removed keeps DELET.
					if (this.task.status != DownloadState.DELET) {
						notifyStateChanged(DownloadState.PAUSE);
					}
					break;
				}
				// Reads only into the free part of the buffer, so small network reads gather until
				// the buffer is full.
				readed = is.read(buffer, offset, bufferSize - offset);
				offset += (readed == -1 ? 0 : readed);

				// Writes when the buffer is full, or at end of stream with data left; e.g. with
				// 32768 bytes there is one write per 32768 received, and a last 1000 bytes are
				// written when read returns -1.
				if (offset >= bufferSize || readed == -1 && offset > 0) {
					// 读取到一定数量的数据再写入文件
					retryCount = 0;
					os.write(buffer, 0, offset);
					downloadsize += offset;

					// Stops once the expected length is reached; the final progress then comes
					// from finishDownload, not updateProgress.
					if (downloadsize >= this.task.fileLength) {
						break;
					}
					updateProgress((int) downloadsize);
					offset = 0;
				}
				// End of stream with nothing buffered leaves the loop without a write.
				if (readed == -1) {
					break;
				}

			}

			// 下载完成，修改状态
			if (downloadsize >= this.task.fileLength) {
				// Publishing COMPELETED also copies the file for DOWNLOAD tasks, through
				// finishDownload.
				notifyStateChanged(DownloadState.COMPELETED);
			} else if (!idle) {
				// The stream ended short of fileLength while nothing stopped the task.
				reportError(DownloadError.DOWNLOAD_IO_ERROR);
			}
			// 下载结束，标记为空闲
			idle = true;
			// The finally block still closes the stream, the connection and the file after this
			// return.
			return;
		} catch (IOException e) {
			logError(DownloadError.DOWNLOAD_IO_ERROR, e);
			reportError(DownloadError.DOWNLOAD_IO_ERROR);
		} catch (Exception e) {
			// Any other exception, such as a runtime one from the stream, is reported as
			// DOWNLOAD_WEB_ERROR.
			reportError(DownloadError.DOWNLOAD_WEB_ERROR);
		} finally {
			IoUtil.closeSafely(is);
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			IoUtil.closeSafely(os);
		}
	}

	/**
	 * 满足条件就开始重试
	 */
	private boolean retry() {
		// 查看是否是网络原因
		Logger.trace();
		// With no network there is no retry, and reportError then fails the task.
		final boolean networkAvailable = NetworkStateUtil.isAvailable();
		boolean retried = false;
		if (networkAvailable) {
			Logger.warn("下载", "retry time:" + retryCount);
			Logger.warn("下载", "network is avaliable");
			retryCount++;
			totalAttempts++;
			// e.g. after three failed retries with no bytes written, the fourth call returns
			// false.
			if (retryCount <= 3 && totalAttempts <= 10) {
				if (retryCount > 1) {
					// From the second retry on, the stored URL is dropped.
					redirectUrl = null;
				}
				// idle must be false before the rerun, or its read loop would stop at once.
				idle = false;
				Logger.debug("下载", this.task.name + "  重试：" + retryCount);
				// Runs synchronously on the calling thread, so reportError returns only after the
				// rerun finishes.
				downloadRunnable.run();
				retried = true;
			}
		}

		return retried;
	}

	/**
	 * 获取下载链接并开始下载
	 */
	final void fetchRedirectUrl() {
		if (task == null) {
			reportError(DownloadError.PARAM_ERROR);
			return;
		}
		// 获取防盗链
		String url = ApiUrls
				.buildConvertUrl(task.rid, AUDIO_FORMAT, AUDIO_BITRATE);
		HttpClient httpClient = new HttpClient();
		httpClient.setTimeout(10 * 1000);
		Logger.debug("下载", "防盗链url:" + url);
		// The reply is expected as key=value lines separated by CRLF.
		CodedText data = httpClient.get(url);

		if (data != null && data.isReady()) {
			String msg = data.decodeUtf8();

			Logger.debug("下载", "防盗链数据：" + msg);
			if (!StringUtil.isEmpty(msg)) {
				// e.g. a line url=X sets redirectUrl to X; format=, sig= and bitrate= fill the
				// task's fields, and other lines are ignored.
				String[] msgs = msg.split("\r\n");
				for (String item : msgs) {

					if (item.startsWith("url=")) {
						// 解析下载链接
						redirectUrl = item.substring(4);
					}

					if (item.startsWith("format=")) {
						// 解析格式
						task.format = item.substring(7);
					}

					if (item.startsWith("sig=")) {
						// 解析sig值
						task.sig = item.substring(4);
					}
					if (item.startsWith("bitrate=")) {
						// 解析bitrate
						try {
							// A non-numeric bitrate leaves task.bitrate unchanged.
							task.bitrate = Integer.parseInt(item.substring(8));
						} catch (Throwable t) {
						}
					}
				}
				// 防盗链数据解析正常,开始下载数据
				if (redirectUrl != null) {
					// tempPath is rebuilt from rid and the parsed format, and the resume length is
					// clamped to that file's size; e.g. recorded 5000 with a 3000-byte file
					// resumes at 3000.
					task.tempPath = DownloadManager.getInstance().getTempFilePath(
							task.rid, task.format);
					task.downloadedLength = Math.min(task.downloadedLength,
							FileUtils.getFileLength(task.tempPath));
					// download runs to its end on this thread before the success log is sent.
					download(redirectUrl, task.tempPath);
					// 防盗链上报
					PushLog.send("Request_Anti", "SUCCESS");
					return;

				}

			}
			// 防盗链解析失败
			task.error = new Exception("防盗链解析失败");
			// 防盗链上报
			PushLog.send("Request_Anti", "Data Parse Error");
			// FAILED is published first; reportError still runs because it skips only PAUSE and
			// COMPELETED, so it may retry.
			notifyStateChanged(DownloadState.FAILED);
			reportError(DownloadError.URL_PARSE_ERROR);
			return;
		}

		// 防盗链获取失败
		// 防盗链上报
		if (data != null && !StringUtil.isEmpty(data.title)) {
			PushLog.send("Request_Anti", data.title);
		} else {
			PushLog.send("Request_Anti", "Network Error");
		}
		// A missing or unusable reply goes through the normal retry path.
		reportError(DownloadError.URL_GET_ERROR);
	}

	/**
	 * For DOWNLOAD tasks copies tempPath to filePath; tempPath is deleted only if the copy exists
	 * and the track is not the one Player is on.
	 */
	private void finishDownload() {
		// Runs from notifyStateChanged(COMPELETED), before the new status is broadcast.
		task.filePath = DownloadManager.getInstance().getLocalPath(task);
		// 下载完成

		// 下载成功上报
		PushLog.send("Download", AppConstants.SUCCESS);

		// 重新设置进度信息
		task.downloadedLength = task.fileLength;
		task.progress = 100;
		task.status = DownloadState.COMPELETED;
		// 只有下载操作才转储

		if (task.loader.matches(StorageType.DOWNLOAD)
				&& FileUtils.existsSafely(task.tempPath)) {
			FileUtils.copyFile(task.tempPath, task.filePath);

			if (!Player.getInstance().isCurrentTrack(task.rid)&& FileUtils.fileExists(task.filePath)) {
				FileUtils.deleteRecursive(task.tempPath);
			}
		}
	}

	public DownloadBean getTask() {
		return this.task;
	}

	/**
	 * immediate: if idle, publish PAUSE now; otherwise only set the status. A running worker is stopped
	 * through idle either way.
	 */
	public void pause(boolean immediate) {
		Logger.debug("下载", "用户暂停");
		// A completed task ignores pause.
		if (this.task.status == DownloadState.COMPELETED) {
			return;
		}
		// When running and immediate, the status is left for the loop, which publishes PAUSE once
		// it sees idle. When not immediate, the status is already PAUSE, so the loop's call with
		// PAUSE is dropped as a repeat and sends no message.
		if (!idle) {
			// 正在运行中
			if (!immediate) {
				// 非即时，先将状态设为暂停
				this.task.status = DownloadState.PAUSE;
			}
			// 无论任何情况，都会暂停运行
			idle = true;
		} else {
			if (immediate) {
				// 立即更改成PAUSE
				notifyStateChanged(DownloadState.PAUSE);
			} else {
				// 非即时，只修改状态
				this.task.status = DownloadState.PAUSE;
			}
		}
	}

	public DownloadState getState() {
		return task == null ? DownloadState.FAILED : task.status;
	}

	public void resume(boolean immediate) {
		// A completed task stays completed, and a running worker is left unchanged.
		if (this.task.status == DownloadState.COMPELETED) {
			return;
		}
		// 只有未启动状态可以恢复
		if (idle) {
			// 不在运行中
			if (immediate) {
				// 即时
				notifyStateChanged(DownloadState.WAITING);
			} else {
				// 非即时
				this.task.status = DownloadState.WAITING;
			}
		}
	}

	public boolean isRunning() {
		return !(this.idle);
	}

	public int getTaskId() {
		return task == null ? 0 : task.rid;
	}

	public int getSourceId() {
		return task == null ? 0 : task.tableId;
	}

	/**
	 * synchronized so that two start calls cannot both pass the isRunning check and start two
	 * threads.
	 */
	public synchronized void start() {
		if (isRunning()) {
			// 正在下载什么都不用做
			Logger.debug("下载", "不要重复开始");
			return;
		}
		if (StringUtil.isEmpty(task.filePath)) {
			task.filePath = DownloadManager.getInstance().getLocalPath(task);
		}
		// 如果因为意外情况导致下载完成却没有更新状态的，更新状态
		if (FileUtils.existsSafely(task.filePath)) {
			// A non-empty file at filePath counts as complete without any network check.
			final long size = FileUtils.getFileLength(task.filePath);
			// An empty file is ignored, and the download starts normally.
			if (size != 0) {
				task.downloadedLength = size;
				task.fileLength = size;
				task.progress = 100;
				updateFileLength((int) size);
				notifyStateChanged(DownloadState.COMPELETED);
				return;
			}
		}

		// idle is cleared before the thread starts, so another start call returns early.
		idle = false;
		retryCount = 0;
		totalAttempts = 0;
		notifyStateChanged(DownloadState.PREPARING);

		// The download itself runs in downloadRunnable, off the caller's thread.
		Thread t = new Thread(downloadRunnable);
		t.setName("DownloadTask-" + task.rid);
		t.start();
	}

	public void markFailed() {
		// Sets the status only; nothing is saved or posted.
		task.status = DownloadState.FAILED;
	}

	/**
	 * 下载被队列移除
	 */
	public void stop() {
		Logger.debug("下载", "用户stop");

		// Setting idle stops a running loop; once the status is DELET, the loop exits without
		// publishing PAUSE.
		idle = true;
		notifyStateChanged(DownloadState.DELET);
	}

	/**
	 * 设置暂停等待。不会立即发送状态通知。
	 */
	public void pauseWaiting() {
		if (this.task.status != DownloadState.COMPELETED) {
			// No message is sent now; the loop's later call with PAUSE sees a repeated PAUSE with
			// pauseRequested set and publishes WAITING instead.
			this.task.status = DownloadState.PAUSE;
			pauseRequested = true;
			idle = true;
		}
	}
}
