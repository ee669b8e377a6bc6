/*
 * Stores each cache entry as a file named by the key's hashCode, inside a directory per collection
 * under the cache root, and keeps expiry times in memory keyed by that same hash. putBytes writes
 * the file and records an expiry. isExpired needs both the file and a future expiry. saveIndex
 * writes the expiry map into its own cache entry and loadIndex reads it back, so expiries outlive
 * the process only after saveIndex runs. A replaced or removed file is deleted, or renamed to a
 * random ".delay" name if it still exists after deletion.
 */
package cn.zenrevik.tingshu.cache;

import android.util.SparseArray;

import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.ExpiryTime;
import cn.zenrevik.tingshu.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 基于文件系统的缓存存储类。它存储了缓存的地址以及文件的过期逻辑，与<code>DataCache</code>捆绑
 */
public class FileCacheStore {
	/**
	 * Ends with a separator, so buildPath can append the collection name directly.
	 */
	private static String cacheDir = AppDirectories
			.getDirectory(AppDirectories.KWDIR_CACHE)
			+ File.separator;
	private static String DAT_EXT = ".dat";
	private static String DELAY_EXT = ".delay";
	private static String[] DAT_FILTER = { DAT_EXT };
	private static String[] DELAY_FILTER = { DELAY_EXT };
	private static String EXPIRE_KEY = "expireTime";
	private static String EXPIRE_NAME = "expireTime";

	/**
	 * Keyed by key.hashCode() with no collection in the key, so the same key in two collections
	 * shares one expiry record.
	 */
	private SparseArray expiries = new SparseArray();
	private Random random = new Random(System.currentTimeMillis());

	private ExpiryTime getEntry(String key) {
		int hash = key.hashCode();
		return (ExpiryTime) expiries.get(hash);
	}

	/**
	 * Deletes through FileUtils.deleteRecursive and then deals with anything left. A surviving
	 * directory has its ".dat" files removed one by one; a surviving file is renamed aside.
	 */
	private void removeFile(String filePath) {
		FileUtils.deleteRecursive(filePath);
		File file = new File(filePath);

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = FileUtils.listFilesBySuffix(filePath,
						DAT_FILTER);
				for (File file2 : files) {
					removeFile(file2.getPath());
				}
			} else {

				String parentPath = FileUtils.getParentPath(filePath)
						+ File.separator;
				// pick a random ".delay" name that is not yet taken in the parent directory
				String delayName = random.nextInt() + DELAY_EXT;
				// Each retry puts another random int in front of the last name, so the name grows
				// until it is free, for example "17.delay" becomes "-42" + "17.delay".
				while (FileUtils.fileExists(parentPath + delayName)) {
					delayName = random.nextInt() + delayName;
				}

				file.renameTo(new File(parentPath + delayName));
			}
		}
	}

	/**
	 * For key "a" (hashCode 97) in collection "books", the path is cacheDir + "books" + separator
	 * + "97". Keys with equal hashes in one collection share a file.
	 */
	private String buildPath(String collection, String key) {
		StringBuilder fullPath = new StringBuilder(cacheDir);
		fullPath.append(collection).append(File.separator);

		fullPath.append(key.hashCode());

		return fullPath.toString();
	}

	private File findFile(String collection, String key) {
		String fullPath = buildPath(collection, key);
		File rs = new File(fullPath);
		if (rs == null || !rs.exists()) {
			return null;
		} else {
			return rs;
		}
	}

	public String getString(String collection, String key) {
		byte[] bValue = getBytes(collection, key);
		String strValue = null;
		if (bValue != null) {
			try {
				// Decodes with the platform default charset, the same one putString uses to
				// encode.
				strValue = new String(bValue);
			} catch (OutOfMemoryError e) {
				strValue = null;
			}
		}
		return strValue;
	}

	public void loadIndex() {
		byte[] data = getBytes(EXPIRE_KEY, EXPIRE_NAME);
		if (data == null || data.length == 0) {
			return;
		}

		String text = new String(data);
		// saveIndex writes one "hash*serializedExpiry" line per entry, with CRLF between lines.
		String[] items = text.split("\r\n");
		if (items == null) {
			return;
		}

		for (String item : items) {
			String[] values;
			try {
				values = item.split("\\*");
			} catch (Exception e) {
				continue;
			}

			// A line with no '*', a non-numeric hash or an expiry that fails to parse is skipped.
			// Only values[1] is used after the split.
			if (values.length <= 1) {
				continue;
			}

			int key;
			try {
				key = Integer.parseInt(values[0]);
				expiries.put(key, new ExpiryTime(values[1]));
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Returns false when the entry could not be written.
	 */
	public boolean putString(String collection, int defaultTTL, int ttlOption,
			String key, String value) {
		try {
			return putBytes(collection, defaultTTL, ttlOption, key, value.getBytes());
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	public boolean putBytes(String collection, int defaultTTL, int ttlOption,
			String key, byte[] value) {

		// The collection directory has to exist before createNewFile can succeed.
		FileUtils.ensureDirectory(cacheDir + collection);

		File oldFile = findFile(collection, key);
		if (oldFile != null && FileUtils.fileExists(oldFile.getPath())) {
			removeFile(oldFile.getPath());
		}

		String fullPath = buildPath(collection, key);
		File nFile = new File(fullPath);

		try {
			nFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(nFile);
			try {
				fos.write(value);
			} finally {
				fos.close();
			}

			// The expiry is recorded only after a successful write. On IOException the partial
			// file is removed and no expiry is stored, so isExpired reports true for that key.
			expiries.put(key.hashCode(), (new ExpiryTime())
					.expireAfter(defaultTTL, ttlOption));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			removeFile(fullPath);
			return false;
		}
	}

	public void saveIndex() {
		if (expiries.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < expiries.size(); i++) {
				int key = expiries.keyAt(i);
				ExpiryTime entry = (ExpiryTime) expiries.get(key);
				if (entry != null) {
					sb.append(key);
					sb.append("*");
					sb.append(entry.serialize());
					sb.append("\r\n");
				}
			}
			String text = sb.toString();
			// The index is stored through putBytes itself, with collection and key "expireTime", a
			// defaultTTL of 365*24*60*60 = 31,536,000 and ttlOption 2.
			putBytes(EXPIRE_KEY, 365 * 24 * 60 * 60,
					2, EXPIRE_NAME, text.getBytes());
		}
	}

	public byte[] getBytes(String collection, String key) {
		byte[] bRet = null;

		File file = findFile(collection, key);
		if (file != null && FileUtils.fileExists(file.getPath())) {
			try {
				FileInputStream fis = new FileInputStream(file.getPath());
				try {
					// Any Throwable here, including OutOfMemoryError, is caught and the method
					// returns null.
					bRet = new byte[fis.available()];
					fis.read(bRet);
				} finally {
					fis.close();
				}
			} catch (Throwable t) {
				t.printStackTrace();
				bRet = null;
			}
		}

		return bRet;
	}

	public boolean isExpired(String collection, String key) {
		boolean rs = true;

		File file = findFile(collection, key);
		if (file != null && file.exists()) {
			ExpiryTime expiry = getEntry(key);
			ExpiryTime now = new ExpiryTime();
			// A missing file, a missing expiry record or an expiry before now all count as
			// expired. Only an existing file with a later expiry returns false.
			if (expiry == null || expiry.before(now)) {
				rs = true;
			} else {
				rs = false;
			}
		} else {
			rs = true;
		}

		return rs;
	}

	/**
	 * Removes the file only; the key's expiry record stays in the map.
	 */
	public void remove(String collection, String key) {
		File file = findFile(collection, key);
		if (file != null && FileUtils.fileExists(file.getPath())) {
			removeFile(file.getPath());
		}
	}

}
