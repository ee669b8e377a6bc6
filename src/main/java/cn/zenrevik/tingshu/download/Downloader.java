/*
 * Gives the rest of the app one entry point to the download queue by forwarding each call to a
 * DownloadController. Every method first checks that the controller is present. Without one,
 * queries return null or an empty string, boolean calls return false, and the other calls do
 * nothing. A controller-less instance comes from getInstance before the service is ready, and
 * release also leaves an instance without a controller.
 */
package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.service.KwService;
import cn.zenrevik.tingshu.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载器接口
 */
public class Downloader {	


	private static String TAG = "DownloadManager";
	private DownloadController core;

	public Downloader(DownloadController core) {
		this.core = core;
	}

	/**
	 * Returns the service's instance, or a new one with no controller when the service has none
	 * yet, so callers always get an object.
	 */
	public static Downloader getInstance() {
		Downloader instance;
		if (KwService.getDownloadManager() == null) {
			Logger.warn(TAG, "还没有初始化完，不应该调用这里");
			instance = new Downloader(null);
		} else {
			instance = KwService.getDownloadManager();
		}
		return instance;
	}


	public List getAllTasks() {
		return core == null ? null : core.getAllTasks();
	}


	public List getTasksByBook(int bookId) {
		return core == null ? null : core.getTasksByBook(bookId);
	}

	/**
	 * Builds one DownloadBean per track from the book and track data, then adds them all in a
	 * single call; null or empty input adds nothing.
	 */
	public void addAlbumTracks(BookInfo info, List<SongInfo> tracks) {
		if (info == null || tracks == null || tracks.size() == 0) {
			return;
		}

		List<DownloadBean> tasks = new ArrayList<DownloadBean>();
		for (SongInfo t : tracks) {
			tasks.add(new DownloadBean(info, t));
		}
		addTasks(tasks);
	}

	public void addTask(DownloadBean task) {
		if (task != null && core != null) {
			core.addTask(task);
		}
	}

	public void addTasks(List tasks) {
		if (tasks != null && tasks.size() != 0 && core != null) {
			core.addTasks(tasks);
		}
	}

	public boolean addTrack(BookInfo book, SongInfo track) {
		if (book == null || track == null) {
			return false;
		}
		DownloadBean task = new DownloadBean(book, track);
		return addTaskInfo(task);
	}

	/** 返回给定id的下载任务，仅用于播放的缓存任务不算 */
	public DownloadBean getDownloadTask(int id) {
		return core == null ? null : core.getDownloadTask(id);
	}

	public String clearCache() {
		return core == null ? "" : core.clearCache();
	}

	/**
	 * Goes through updateTask with true rather than addTask; a null task or a missing controller
	 * returns false.
	 */
	public boolean addTaskInfo(DownloadBean task) {
		return task == null || core == null ? false : core.updateTask(task,
				true);
	}

	/** 通过id来查找下载项 */
	public DownloadBean getTaskById(int id) {
		return core == null ? null : core.getTaskById(id);
	}

	
	/** 释放资源，资源释放之后，该下载器不再可用 */
	public void release() {
		// Afterwards every method here does nothing or returns null, false or an empty string.
		if (core != null) {
			core.clearAll();
			core = null;
		}
	}

	/**
	 * 暂停任务
	 * 
	 * @param taskId
	 */
	public void pauseTask(int taskId) {
		if (core != null) {
			core.pauseTask(taskId);
		}
	}

	/**
	 * 恢复任务
	 * 
	 * @param taskId
	 */
	public void resumeTask(int taskId) {
		if (core != null) {
			core.resumeTask(taskId);
		}
	}

	/**
	 * 取消任务
	 * 
	 * @param taskId
	 */
	public void cancelTask(int taskId) {
		if (core != null) {
			core.cancelTask(taskId);
		}
	}

	/**
	 * 删除一本书的所有任务
	 * 
	 * @param bookId
	 */
	public void deleteBook(int bookId) {
		if (core != null) {
			core.deleteBook(bookId);
		}
	}

	/**
	 * 将任务移动到队列上方
	 * 
	 * @param taskId
	 */
	public void moveTaskToTop(int taskId) {
		if (core != null) {
			core.moveTask(taskId, true);
		}
	}

	/**
	 * 将任务移动到队列下方
	 * 
	 * @param taskId
	 */
	public void moveTaskToBottom(int taskId) {
		if (core != null) {
			core.moveTask(taskId, false);
		}
	}
}
