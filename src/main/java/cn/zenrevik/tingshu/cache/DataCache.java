/*
 * Single shared front for FileCacheStore. Its string and byte reads, writes and removals are
 * serialized on the instance lock. load reads the expiry index from disk and save writes it back.
 */
package cn.zenrevik.tingshu.cache;

/**
 * 缓存管理的抽象。提供String和byte[]类型的缓存
 */
public class DataCache {

	private static DataCache instance;

	private FileCacheStore store;

	private DataCache() {
		store = new FileCacheStore();
	}

	/**
	 * Builds the instance on the first call; every later call returns that same object.
	 */
	public static DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	public synchronized String getString(String collection, String key) {
		return store.getString(collection, key);
	}

	public synchronized boolean putString(String collection, int defaultTTL,
			int ttlOption, String key, String value) {
		return store.putString(collection, defaultTTL, ttlOption, key, value);
	}

	public synchronized void putBytes(String collection, int defaultTTL,
			int ttlOption, String key, byte[] value) {
		store.putBytes(collection, defaultTTL, ttlOption, key, value);
	}

	/**
	 * App.init calls this at startup, so expiry times written by an earlier save are known before
	 * isExpired is asked.
	 */
	public void load() {
		store.loadIndex();
	}

	public synchronized byte[] getBytes(String collection, String key) {
		// 从文件系统中加载数据
		byte[] bValue = store.getBytes(collection, key);
		return bValue;
	}

	public void save() {
		store.saveIndex();
	}

	public boolean isExpired(String collection, String key) {
		return store.isExpired(collection, key);
	}

	public synchronized void remove(String collection, String key) {
		store.remove(collection, key);
	}
}
