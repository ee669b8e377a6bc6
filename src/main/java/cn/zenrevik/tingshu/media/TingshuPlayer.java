/*
 * Singleton playback controller that plays a PlayList chapter from a local file, a finished
 * download or a partly downloaded temp file, and queues a download when too little is buffered.
 * State changes go through handleState, which starts or stops the one-second ProgressTask and
 * posts PlayerStateEvents. handleError either quietly grows the buffer threshold or moves to ERROR
 * and posts a PlayerErrorEvent. Byte counters (totalLen, downloadedLen, curLen, bufferedPos) are
 * compared with the shared BUFFER_START_LEN to choose between seeking in place, loading the next
 * piece and waiting for the download. These fields are shared with ProgressTask and PlayerThread,
 * which run on other threads.
 */
package cn.zenrevik.tingshu.media;

import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.download.DownloadMode;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.data.RecentStore;
import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;
import cn.zenrevik.tingshu.player.PlayList;
import cn.zenrevik.tingshu.tracking.AppMsgTracker;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.PlayStatsUtil;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.PushLog;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.view.MainActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <b>类: cn.zenrevik.tingshu.media.TingshuPlayer</b><br/>
 * <b>功能：</b>播放器控制类<br/>
 */

public class TingshuPlayer implements PlayerController {

	private static TingshuPlayer sInstance;

	/**
	 * Created together in startProgressTimer and nulled together in stopProgressTimer; if both are
	 * set, a timer is already running.
	 */
	private Timer progressTimer;
	private TimerTask progressTask;
	/**
	 * Built in the constructor with downloadListener; the field initializers below run before the
	 * constructor body, so that listener is already set there.
	 */
	MediaPlayerWrapper playbackEngine;
	static String TAG = "播放";
	// 当前播放状态
	PlayerState state = PlayerState.STOPPED;
	/**
	 * Null until setPendingTrack or setTrack; getDuration dereferences it without a check.
	 */
	PlayList currentBook;
	// 当前播放位置
	long seekPos;
	/**
	 * True once a player thread has started for the track; onDownloadChanged uses it to choose
	 * between starting playback and adding the next piece.
	 */
	boolean loading;
	boolean seekPending;
	long downloadedLen;
	/**
	 * Full file length in bytes, 0 while unknown; seekTo refuses to seek while it is 0.
	 */
	long totalLen;
	private boolean downloadComplete;
	boolean retryPending;
	/**
	 * Estimated byte offset of the playback position, kept up to date by ProgressTask and seekTo.
	 */
	long curLen;
	/**
	 * Byte offset up to which the engine has been handed data; equal to totalLen when the whole
	 * file was given.
	 */
	long bufferedPos;
	int retryCount = 0;
	/**
	 * Static and mutable: setBufferSize and handleError overwrite it for every later track.
	 * Default 10*48*1024 = 491,520 bytes.
	 */
	public static long BUFFER_START_LEN = 10 * 48 * 1024;
	static boolean pendingFlag = false;

	// 音频焦点
	private AudioManager audioManager;
	private AudioFocusListener audioFocusListener;

	Handler handler = new PlayerHandler(this);

	private TingshuPlayer() {
		playbackEngine = new MediaPlayerWrapper(downloadListener);
		EventBus.getInstance().attach(EventType.OBSERVER_DOWNLOAD, downloadObserver);

	}

	// 线程安全的单例
	public static synchronized TingshuPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new TingshuPlayer();
		}
		return sInstance;
	}

	private PlayerListener downloadListener = new MediaPlayerListener(this);

	/**
	 * 下载监听器
	 */
	private DownloadTaskObserver downloadObserver = new MediaDownloadListener(this);

	/**
	 * bitRate 0 counts as 48. Example: 48 and 1000 give 48*1024*1000/8000 = 6,144.
	 */
	long bytesForDuration(int bitRate, long duration) {
		bitRate = (bitRate == 0) ? 48 : bitRate;
		return (bitRate * 1024 * duration / 8000);
	}

	long calcBufferLen(int position) {
		// Int arithmetic. Example: 1000 gives 1000*24576/100 = 245,760. Returns 0 with no current
		// book.
		return currentBook == null ? 0 : position * 24576 / 100;
	}

	final void setBufferSize(int bitRate) {
		bitRate = (bitRate == 0) ? 48 : bitRate;
		// Ten times bitRate*1024. Example: 128 gives 1,310,720; 0 or 48 gives the default 491,520.
		BUFFER_START_LEN = (bitRate * 1024 * 10);
	}

	void notifyProgress(long position, long duration) {
		// Callers differ in what they pass. Some pass (downloadedLen, downloadedLen) and others
		// (totalLen, downloadedLen), and the event forwards both as given.
		PlayerProgressEvent event = new PlayerProgressEvent(this, position, duration);
		EventBus.getInstance().post(EventType.OBSERVER_PLAYER, event);
	}

	private String getPlayablePath(DownloadBean task) {
		// The downloaded file is preferred over the temp file. Returns null when neither exists.
		String path = null;
		if (FileUtils.existsSafely(task.filePath)) {
			path = task.filePath;
		} else if (FileUtils.existsSafely(task.tempPath)) {
			path = task.tempPath;
		}
		return path;
	}

	/**
	 * Only events for the track now playing count. On completion it either starts playback, feeds
	 * the next piece or, when PAUSED, leaves playback alone. The progress totals are updated in
	 * every case.
	 */
	void onDownloadChanged(DownloadBean download, DownloadState state) {
		if (currentBook == null || download == null) {
			return;
		}
		long rid = currentBook.getCurrentTrackId();
		if (download.rid == rid) {
			if (state == DownloadState.COMPELETED) {
				String path;
				downloadComplete = true;
				retryPending = false;

				// A paused player keeps its position and only gets the totals updated below.
				if (this.state == PlayerState.PAUSED) {

				} else if (!loading) {
					path = getPlayablePath(download);
					if (path != null) {
						Logger.debug(TAG, "compeleted:" + seekPos);
						startPlayerThread(path, (int) seekPos);
						// The whole finished file is now available to the engine.
						bufferedPos = download.fileLength;
					}
				} else {
					// Playback is already running from the temp file, so the engine is given the
					// rest at the pending seek position.
					playbackEngine.addNextPieceAt((int) seekPos);
					seekPos = 0;
				}
				totalLen = download.fileLength;
				downloadedLen = download.fileLength;
				notifyProgress(downloadedLen, downloadedLen);
			} else if (state == DownloadState.FAILED) {
				retryPending = false;
				// 下载失败，检查是否在需要下载的状态
				if (this.state == PlayerState.BUFFERING || this.state == PlayerState.PREPAREING) {
					String reason = download.failReason == null ? null : download.failReason.toString();
					handleError(PlayerError.Network_Error, reason);
				}
			}
		}
	}

	/**
	 * Queues the current track's download. The posted event always says BUFFERING, but the stored
	 * state is the one passed in, so a SEEKING call leaves state SEEKING.
	 */
	private void playDownloadedTrack(DownloadBean task, PlayerState state) {
		if (NetworkStateUtil.isAvailable()) {
			Downloader.getInstance().addTask(task);
			notifyStateChanged(this.state, PlayerState.BUFFERING);
			this.state = state;
		} else {
			handleError(PlayerError.Network_Error);
		}
	}

	/**
	 * TRACKEND, BUFFERING and SEEKING return early, so they post their own event and skip the
	 * common notify below; TRACKEND leaves the state that its next step set. BUFFERING and SEEKING
	 * need a non-null currentBook.
	 */
	void handleState(PlayerState newState) {
		String stateText = newState.toString();
		Logger.info(TAG, "播放状态改变：" + stateText);

		if (newState == PlayerState.TRACKEND) {
			// 非自然结束，是否有可重试播放
			if (isTrackComplete()) {
				Logger.info(TAG, "播放完毕，下一首");
				handleState(PlayerState.COMPLETED);
				next();
			} else {
				// retryDownload may itself call handleState(BUFFERING).
				boolean success = retryDownload();
				if (!success) {
					handleError(PlayerError.RETRY_FAILED);
				}
			}
			return;
		} else if (newState == PlayerState.PLAYING) {
			// Idempotent: startProgressTimer does nothing while a timer and task exist. Other
			// states such as PAUSED keep the timer, and ProgressTask skips the position update
			// outside PLAYING.
			startProgressTimer();
		} else if (newState == PlayerState.BUFFERING || newState == PlayerState.SEEKING) {
			playDownloadedTrack(currentBook.getCurrentTrack(), newState);
			return;
		} else if (newState == PlayerState.PREPAREING) {
			startProgressTimer();
		} else if (newState == PlayerState.STOPPED) {
			stopProgressTimer();
		}
		// Notify before assigning, so the event carries the previous state.
		notifyStateChanged(this.state, newState);
		state = newState;
	}

	private void notifyStateChanged(PlayerState old, PlayerState newState) {
		Logger.info(TAG, "状态改变：" + newState.toString());
		PlayerStateEvent event = new PlayerStateEvent(this, old, newState);
		EventBus.getInstance().post(EventType.OBSERVER_PLAYER, event);
	}

	/**
	 * Checks that the file and engine exist, then starts PlayerThread. seekPos is cleared because
	 * the position is passed explicitly.
	 */
	void startPlayerThread(String path, int position) {
		Logger.info(TAG, "InnerPlay");
		if (!FileUtils.fileExists(path)) {
			handleError(PlayerError.File_NotFound);
		} else if (playbackEngine == null) {
			handleError(PlayerError.MediaPlayer_Error);
		} else {
			loading = true;
			seekPos = 0;
			Thread runner = new PlayerThread(this, path, position);
			runner.setName("Player Thread");
			runner.start();
			// 更新最近播放列表
			saveRecent(true);
		}
	}

	/**
	 * Treats a local chapter file as fully downloaded and buffered. Any exception, such as from
	 * reading its length, is reported as FileType_NotSupported.
	 */
	private void playChapter(SongInfo chapter, int position) {
		try {
			if (chapter == null || !FileUtils.existsSafely(chapter.localPath)) {
				handleError(PlayerError.File_NotFound);
			} else {
				totalLen = FileUtils.getFileLength(chapter.localPath);
				bufferedPos = totalLen;
				notifyProgress(totalLen, totalLen);
				downloadComplete = true;
				startPlayerThread(chapter.localPath, position);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleError(PlayerError.FileType_NotSupported);
		}
	}

	boolean handleError(PlayerError error) {
		return handleError(error, null);
	}

	/**
	 * A timer left by stopProgressTimer is never reused: a cancelled java.util.Timer rejects new
	 * tasks, so stop always nulls both. The first run is immediate, then every 1000 ms.
	 */
	private synchronized void startProgressTimer() {
		if (progressTimer == null || progressTask == null) {
			if (progressTimer == null) {
				progressTimer = new Timer();
			}
			if (progressTask == null) {
				progressTask = new ProgressTask(this);
			}
			if (progressTimer != null && progressTask != null) {
				progressTimer.schedule(progressTask, 0, 1000);
			}
		}
	}

	private synchronized void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	/**
	 * Returns false when the error is absorbed. A MediaPlayer_Error or RETRY_FAILED while
	 * retryPending only grows the buffer threshold. Otherwise the error is reported and returns
	 * true.
	 */
	boolean handleError(PlayerError error, String detail) {
		boolean callback = true;
		if ((error == PlayerError.MediaPlayer_Error) || error == PlayerError.RETRY_FAILED) {
			if (retryPending) {
				// Doubling may pass totalLen once; the next absorbed error then caps it. Example:
				// totalLen 800,000 turns 491,520 into 983,040, then 800,000.
				if (BUFFER_START_LEN < totalLen || totalLen == 0) {
					BUFFER_START_LEN *= 2;
				} else {
					BUFFER_START_LEN = totalLen;
				}
				callback = false;
			}
		}

		if (callback) {
			stopProgressTimer();
			Logger.info(TAG, "播放失败：" + error.toString());

			// Set directly, with no PlayerStateEvent; observers learn of it through the error
			// event below.
			state = PlayerState.ERROR;
			saveRecent(loading);

			if (StringUtil.isEmpty(detail)) {
				PushLog.logError("Play", error.toString());
			} else {
				PushLog.logError("Play", detail);

			}
			PlayerErrorEvent event = new PlayerErrorEvent(this, error);
			EventBus.getInstance().post(EventType.OBSERVER_PLAYER, event);
		}

		return callback;
	}

	HashMap logParams = new HashMap();

	/**
	 * Decides whether TRACKEND was a real end. The download must be complete, and the engine
	 * position must be within 10 s of the duration or be 0 outside seeking. Example: 1,795,000 of
	 * 1,800,000 ms is 5,000 away, so near end.
	 */
	private boolean isTrackComplete() {
		int position = playbackEngine.getCurrentPosition();
		int duration = getDuration();
		Logger.warn(TAG, "isRealComplete, len1:" + position + " len2:" + duration);
		boolean nearEnd = Math.abs(position - duration) < 10000;
		// The try swallows failures while filling the log map, such as a null currentBook.
		try {
			logParams.clear();
			logParams.put("pos", String.valueOf(currentBook.position));
			logParams.put("len1", String.valueOf(position));
			logParams.put("len2", String.valueOf(duration));
			logParams.put("b2", String.valueOf(nearEnd));
			logParams.put("state", state.toString());
			logParams.put("fLen", String.valueOf(totalLen));
			logParams.put("dlLen", String.valueOf(downloadedLen));
			logParams.put("curLen", String.valueOf(curLen));
			logParams.put("isDL", String.valueOf(downloadComplete));
			logParams.put("book", String.valueOf(currentBook.getBookId()));
			logParams.put("rid", String.valueOf(currentBook.getCurrentTrackId()));
			logParams.put("start", String.valueOf(loading));
		} catch (Exception e) {

		}
		// 已下载完成，且播放位置与时长接近，或位置为0且不在拖动中
		return (downloadComplete && (nearEnd || (position == 0 && state != PlayerState.SEEKING)));
	}

	private int totalRetries = 0;

	/**
	 * Both counters are cleared by resetState; a third call for one track returns false. Returns
	 * true when more data was fed or a download was requested.
	 */
	final boolean retryDownload() {
		retryCount++;
		totalRetries++;
		if ((retryCount > 2) || totalRetries > 10) {
			return false;
		}

		// Enough is downloaded past the playing offset. If the engine reports position 0, the next
		// piece starts at the book's saved position.
		if (downloadedLen - curLen > BUFFER_START_LEN) {
			if (playbackEngine.getCurrentPosition() == 0) {
				playbackEngine.addNextPieceAt(currentBook.position);
			} else {
				playbackEngine.addNextPiece();
			}
			bufferedPos = downloadedLen;
			Logger.info(TAG, "加载下一个文件片段!!!!!!!!!!!!!!!!");
		} else if (downloadComplete || state == PlayerState.SEEKING || state == PlayerState.BUFFERING) {
			return false;
		} else {
			handleState(PlayerState.BUFFERING);
			Logger.info(TAG, "下载失败过，再重试");
		}
		return true;
	}

	private void saveRecent(boolean cancelCurrentTask) {
		if (currentBook != null) {
			BookDetail item = currentBook.getStatus();
			Logger.debug(TAG, "save recent:" + item.title + "__" + item.listenCount);
			RecentStore.getInstance().save(item, cancelCurrentTask);
		}
	}

	/**
	 * 删除临时文件
	 */
	private void deleteFinishedFile() {
		if (currentBook != null) {
			DownloadBean task = Downloader.getInstance().getDownloadTask(currentBook.getCurrentTrackId());
			if (task != null && task.status == DownloadState.COMPELETED && task.loader == DownloadMode.CAndD) {
				String path = task.filePath;
				if (FileUtils.existsSafely(path)) {
					Logger.info(TAG, "播完就删!!!!!!!!");
					FileUtils.deleteRecursive(task.tempPath);
				}
			}
		}
	}

	/**
	 * Clears per-track counters only; state, currentBook and BUFFER_START_LEN are kept.
	 */
	private void resetState() {
		loading = false;
		seekPending = false;

		curLen = 0;
		totalLen = 0;
		downloadedLen = 0;
		seekPos = 0;
		bufferedPos = 0;
		downloadComplete = false;
		retryPending = false;
		retryCount = 0;
		totalRetries = 0;
	}

	private void stopAndReset() {
		if (playbackEngine != null) {
			playbackEngine.stopAndRelease();
		}
		resetState();
		// Runs after the reset but still sees the outgoing currentBook when called from setTrack.
		deleteFinishedFile();
	}

	/**
	 * 请求音频焦点
	 */
	private void requestAudioFocus() {
		// Needs MainActivity.Instance for the system service; without it, playback goes on with no
		// focus request. A refused request is only logged.
		if (Build.VERSION.SDK_INT >= 8 && MainActivity.Instance != null) { // Build.VERSION_CODES.FROYO = 8
			if (audioManager == null) {
				audioManager = (AudioManager) MainActivity.Instance.getSystemService("audio");
			}
			if (audioFocusListener == null) {
				audioFocusListener = new AudioFocusListener(this);
			}
			int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Logger.info("playhah", "请求焦点失败. " + result);
			} else {
				Logger.debug("playhah", "竞争资源请求焦点结果." + result);
			}
		}
	}

	/**
	 * Gives up the focus that requestAudioFocus took; the next chapter asks for it again.
	 */
	private void abandonAudioFocus() {
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
	}

	@Override
	public void setPendingTrack(PlayList book) {
		if (book == null) {
			reportStack();
			return;
		}
		currentBook = book;
		if (book.getBookType() != BookInfo.LOCAL) {
			seekPos = book.position;
			DownloadBean task = Downloader.getInstance().getTaskById(book.getCurrentTrackId());
			if (task != null) {
				downloadedLen = task.downloadedLength;
				totalLen = task.fileLength;
				notifyProgress(task.fileLength, task.downloadedLength);
			}
		}
		// The position travels as the message's what code.
		handler.sendEmptyMessage(currentBook.position);
	}

	@Override
	public boolean seekTo(int time) {
		boolean result = true;
		// Maps the target time to a byte offset. Example: totalLen 10,000,000, duration 1,000,000
		// ms and time 300,000 give targetLen 3,000,000.
		if (totalLen != 0 && !isIdle() && (playbackEngine != null)) {
			Logger.info(TAG, "seek Time: " + time);
			double percent = time * 1.0 / getDuration();
			long targetLen = (long) (percent * totalLen);
			// Within what the engine already holds, minus one buffer of margin, or the whole file
			// is held: plain engine seek.
			if (targetLen < bufferedPos - BUFFER_START_LEN || bufferedPos == totalLen) {
				time = Math.min(time, getDuration());
				playbackEngine.seekTo(time);
				Logger.info("播放", "seek__成功");
			} else if (targetLen < downloadedLen - BUFFER_START_LEN) {
				stopProgressTimer();
				playbackEngine.pause();
				playbackEngine.addNextPieceAt(time);
				bufferedPos = downloadedLen;
				handler.sendEmptyMessage(time);
				Logger.info("播放", "seek__播放下一个片段");
			} else if (targetLen < totalLen) {
				playbackEngine.pause();
				handleState(PlayerState.SEEKING);
				seekPos = time;
				curLen = targetLen;
			} else {
				result = false;
				Logger.info("播放", "seek 失败" + "" + targetLen);
			}
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public PlayList getTrack() {
		return currentBook;
	}


	@Override
	public void setTrack(PlayList item) {
		if (item != null) {
			stopAndReset();
			// The previous book's progress is saved before it is replaced, only when the book
			// changes.
			if (currentBook != null && currentBook.getBookId() != item.getBookId()) {
				saveRecent(false);
			}
			currentBook = item;
			handleState(PlayerState.PREPAREING);

			SongInfo chapter = currentBook.getCurrentItem();
			if (chapter != null) {
				startChapter(chapter, item.position);
			}
		}
	}

	/**
	 * The larger of the given position and the one saved under the book id wins. Example: saved
	 * 120,000 and given 0 start at 120,000.
	 */
	private void startChapter(SongInfo currentChapter, int position) {
		if (currentChapter == null) {
			PushLog.logError("Play", "Chapter Null");

		} else {
			PlayStatsUtil.record(currentBook.getBookCover(), currentBook.getCurrentTitle(), currentBook.getBookAuthor());
			// 获取保存的播放进度
			long id = currentBook.getBookId();
			int prevPos = (int) Preferences.getLong("" + id, 0L);
			if (prevPos > position) {
				position = prevPos;
			}
			requestAudioFocus();
			if (currentBook.getBookType() == BookInfo.LOCAL) {
				playChapter(currentChapter, position);
				PushLog.logCount("PlayLocalCount");
			} else {
				// duration is in seconds. Example: 600 s and position 596,000 leave 4,000 ms, at
				// most 5,000, so the chapter restarts from 0.
				if (currentChapter.duration * 1000 - position <= 5000 || (currentChapter.duration * 1000) < position) {
					position = 0;
				}
				resumeChapter(currentChapter, position);
			}
		}
	}

	/**
	 * Picks the source from the download task: none or no temp file means BUFFERING, complete
	 * means the finished file, and a partial temp file means playing from it if enough is
	 * buffered.
	 */
	private void resumeChapter(SongInfo currentChapter, int position) {
		int taskId = currentChapter.rid;
		DownloadBean task = Downloader.getInstance().getTaskById(taskId);
		if (task == null) {
			// handleState(BUFFERING) queues the current track's download; seekPos keeps the start
			// point for when it finishes.
			seekPos = position;
			handleState(PlayerState.BUFFERING);
		} else {
			setBufferSize(task.bitrate);
			if (task.status == DownloadState.COMPELETED) {
				currentChapter.localPath = getPlayablePath(task);
				playChapter(currentChapter, position);
			} else if (!StringUtil.isEmpty(task.tempPath) && FileUtils.existsSafely(task.tempPath)) {
				downloadedLen = FileUtils.getFileLength(task.tempPath);
				totalLen = task.fileLength;
				// Example: position 300,000 ms, totalLen 6,000,000 and a 600 s task give 3,000,000
				// bytes.
				curLen = (position * totalLen / task.duration / 1000);
				bufferedPos = downloadedLen;
				if (downloadedLen - curLen > BUFFER_START_LEN) {
					startPlayerThread(task.tempPath, position);
					Downloader.getInstance().addTask(task);
					notifyProgress(totalLen, downloadedLen);
				} else {
					handleState(PlayerState.BUFFERING);
				}
			} else {
				handleState(PlayerState.BUFFERING);
			}
		}
	}

	@Override
	public boolean next() {
		Logger.info(TAG, "下一首");
		boolean success = false;
		if (currentBook != null && !currentBook.isLast()) {
			SongInfo nextChapter = currentBook.next();
			if (nextChapter != null) {
				stopAndReset();
				handleState(PlayerState.PREPAREING);
				startChapter(nextChapter, 0);
				success = true;
			}
		}
		return success;
	}

	@Override
	public boolean previous() {
		Logger.info(TAG, "上一首");
		boolean success = false;
		if (currentBook != null && !currentBook.isFirst()) {
			SongInfo prevChapter = currentBook.previous();
			if (prevChapter != null) {
				stopAndReset();
				handleState(PlayerState.PREPAREING);
				startChapter(prevChapter, 0);
				success = true;
			}
		}
		return success;
	}

	/**
	 * 在播放与暂停之间切换，停止或出错后重新开始播放
	 */
	@Override
	public void playOrPause() {
		if (currentBook != null) {
			switch (state) {
			// Restarts from the book's position after a full stop.
			case STOPPED: {
				resetState();
				startChapter(currentBook.getCurrentItem(), currentBook.position);
				break;
			}
			case PLAYING:
			case BUFFERING:
			case PREPAREING:
			case PREPARED:
			case SEEKING: {
				if (playbackEngine != null) {
					playbackEngine.pause();
				}
				handleState(PlayerState.PAUSED);
				break;
			}
			case TRACKEND:
			// Restarts the chapter from 0, or from the saved preference if larger.
			case ERROR: {
				resetState();
				startChapter(currentBook.getCurrentItem(), 0);
				break;
			}
			// Covers PAUSED and any other state. A pending seekPos means the chapter must be
			// reopened; otherwise the engine resumes, and if it cannot, the chapter restarts.
			default: {
				if (seekPos != 0) {
					handleState(PlayerState.PREPAREING);
					startChapter(currentBook.getCurrentItem(), (int) seekPos);
				} else {
					boolean success = playbackEngine.start();
					if (!success) {
						resetState();
						startChapter(currentBook.getCurrentItem(), 0);
					}
				}
				break;
			}
			}
		}
	}

	public void pause() {
		if (playbackEngine != null && isPlaying()) {
			playbackEngine.pause();
			handleState(PlayerState.PAUSED);
		}
	}

	@Override
	public void stop() {
		playbackEngine.stop();
		// STOPPED also stops the progress timer; byte counters are kept.
		handleState(PlayerState.STOPPED);
		abandonAudioFocus();
	}

	public boolean isIdle() {
		return (state == PlayerState.STOPPED || state == PlayerState.ERROR);
	}

	@Override
	public boolean isPlaying() {
		// Counts buffering, preparing and seeking as playing, so pause() works in those states
		// too.
		return (state == PlayerState.PLAYING || state == PlayerState.BUFFERING || state == PlayerState.PREPAREING
				|| state == PlayerState.PREPARED || state == PlayerState.SEEKING);
	}

	@Override
	public void release() {
		saveRecent(false);
		if (playbackEngine != null) {
			playbackEngine.stopAndRelease();
		}
		abandonAudioFocus();
	}

	@Override
	public int getDuration() {
		int engine = 0;
		try {
			engine = playbackEngine.getDuration();
		} catch (Exception e) {
			engine = 0;
		}

		if (engine > 3 * 60 * 60 * 1000L) { // 超过3小时视为无效
			engine = 0;
		}

		SongInfo c = currentBook.getCurrentItem();
		if (c != null) {
			int duration = c.duration * 1000;
			return (duration != 0 && engine != 0) ? engine : duration + engine;
		}
		return 0;
	}
	
	/**
	 * Sends the current call stack to AppMsgTracker; failures are swallowed.
	 */
	public void reportStack() {
		try {
			HashMap map = new HashMap();
			map.put("stack", Logger.getStack());
			AppMsgTracker.track("play", map);
		} catch (Exception e) {
		}
	}

}
