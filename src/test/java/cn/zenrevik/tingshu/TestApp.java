/*
 * Subclasses the application so each test, and each simulated restart, starts from the static
 * state a new process would have. attachBaseContext clears that state before the framework runs
 * onCreate; restart clears it and calls onCreate on the live instance. newProcess resets each
 * class's static fields by reflection through get, set and create. These turn any reflection
 * failure into a RuntimeException, so a renamed field fails the test at once.
 */
package cn.zenrevik.tingshu;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.cache.FileCacheStore;
import cn.zenrevik.tingshu.data.BookRepository;
import cn.zenrevik.tingshu.data.LocalBookManager;
import cn.zenrevik.tingshu.database.DatabaseManager;
import cn.zenrevik.tingshu.download.DownloadManager;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.media.CapabilityTester;
import cn.zenrevik.tingshu.media.TingshuPlayer;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.service.KwService;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.TimeUtil;
import cn.zenrevik.tingshu.view.MainActivity;

/**
 * The app as tests run it: before App.onCreate, the singletons a previous test left in static
 * fields are dropped, as they would be in a new process.
 */
public class TestApp extends App {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Clearing here, after the base context is attached and before onCreate, means a test's
		// first start sees no singletons left by the previous test.
		newProcess();
	}

	/** A restart of the app's process: its state is dropped and App.onCreate runs again. */
	public static void restart() {
		// State is cleared before onCreate, so onCreate builds new singletons instead of reusing
		// old ones.
		newProcess();
		App.getInstance().onCreate();
	}

	/** Drops the app's process-wide state, as a restart of the process does. */
	public static void newProcess() {
		set(AppDirectories.class, "externalRoot", Environment.getExternalStorageDirectory().getAbsolutePath());
		set(FileCacheStore.class, "cacheDir", AppDirectories.getDirectory(3) + File.separator);
		set(DataCache.class, "instance", null);
		set(DatabaseManager.class, "instance", null);
		set(DatabaseManager.class, "helper", null);
		set(BookRepository.class, "instance", null);
		set(LocalBookManager.class, "instance", create(LocalBookManager.class));
		set(DownloadManager.class, "instance", null);
		// The download bookkeeping fields are emptied in place, each cleared as a Map or else as a
		// Collection.
		for (String name : new String[] { "activeTaskIds", "tasksById", "tasksByGroup" }) {
			Object value = get(DownloadManager.class, name);
			if (value instanceof Map) {
				((Map) value).clear();
			} else {
				((Collection) value).clear();
			}
		}
		set(TingshuPlayer.class, "sInstance", null);
		// Restores 10 × 48 × 1024 = 491520 so a value changed by one test does not carry over.
		TingshuPlayer.BUFFER_START_LEN = 10 * 48 * 1024;
		set(KwService.class, "player", null);
		set(KwService.class, "downloadManager", null);
		// Clearing the error list lets hasError checks start empty.
		Player.mErrorList.clear();
		set(EventBus.class, "instance", create(EventBus.class));
		set(NetworkStateUtil.class, "manager", null);
		((Map) get(TimeUtil.class, "lastTimes")).clear();
		set(CapabilityTester.class, "player", create(classOf("cn.zenrevik.tingshu.media.MediaPlayerWrapper")));
		// Public statics are nulled directly; the capability flag goes back to false through set.
		MainActivity.Instance = null;
		MainActivity.audioManager = null;
		set(MainActivity.class, "capabilitiesDetected", false);
	}

	private static Class<?> classOf(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Calls the no-argument constructor even when it is private, so singletons get a fresh object
	 * instead of null.
	 */
	static Object create(Class<?> type) {
		try {
			Constructor<?> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads a static field by name, private or not; get(null) works only for static fields.
	 */
	static Object get(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes a static field by name, private or not; any failure, such as a missing field, becomes
	 * a RuntimeException.
	 */
	static void set(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
