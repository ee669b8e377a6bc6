package cn.zenrevik.tingshu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.zenrevik.tingshu.download.DownloadManager;
import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.media.TingshuPlayer;
import cn.zenrevik.tingshu.player.Player;

/**
 * 后台服务：创建并持有播放器和下载器，Player.getInstance() 与 Downloader.getInstance() 返回它们
 */
public class KwService extends Service {
	private static Player player;
	private static Downloader downloadManager;

	public static Player getPlayer() {
		return player;
	}

	public static Downloader getDownloadManager() {
		return downloadManager;
	}

	/**
	 * 下载器先于播放器创建：播放器恢复上次的书时要读下载任务
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		downloadManager = new Downloader(DownloadManager.getInstance());
		player = new Player(TingshuPlayer.getInstance());
	}

	@Override
	public void onDestroy() {
		player.release();
		downloadManager.release();
		player = null;
		downloadManager = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
