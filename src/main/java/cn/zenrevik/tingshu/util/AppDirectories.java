/*
 * Maps a directory-type code to an absolute path under external storage and creates that directory
 * on demand. The storage root is read once when the class loads, and every type except DIR_ROOT
 * sits under the fixed /KwTingShuHD folder.
 */
package cn.zenrevik.tingshu.util;

import android.os.Environment;

import java.io.File;

public class AppDirectories {

	/**
	 * This is read once at class load, so a later change in storage is not reflected here.
	 */
	private static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static String appFolder = "/KwTingShuHD";

	public static final int KWDIR_HOME = 1;
	public static final int KWDIR_DOWNLOAD = 2;
	public static final int KWDIR_CACHE = 3;
	public static final int KWDIR_LYRIC = 4;
	public static final int KWDIR_PLAYLISTS = 5;
	public static final int KWDIR_CODECS = 6;
	public static final int KWDIR_PLAYCACHE = 7;
	public static final int KWDIR_CRASH = 8;
	public static final int KWDIR_XML = 9;
	public static final int DIR_ROOT = 0;

	/**
	 * 获取应用内指定目录路径
	 * 
	 * @param dirType
	 *            获取的目录类型
	 * @return 对应dirType指定的目录路径
	 */
	public static String getDirectory(int dirType) {
		// The path stays empty for an unknown dirType and is returned as is.
		String strDir = "";

		switch (dirType) {
		case DIR_ROOT:
			strDir = externalRoot;
			break;

		case KWDIR_HOME:
			strDir = externalRoot + appFolder;
			break;

		case KWDIR_DOWNLOAD:
			strDir = externalRoot + appFolder + "/download";
			break;

		case KWDIR_CACHE:
			strDir = externalRoot + appFolder + "/cache";
			break;

		case KWDIR_LYRIC:
			strDir = externalRoot + appFolder + "/lyrics";
			break;

		case KWDIR_PLAYLISTS:
			strDir = externalRoot + appFolder + "/playlists";
			break;

		case KWDIR_CODECS:
			strDir = externalRoot + appFolder + "/codecs";
			break;

		case KWDIR_PLAYCACHE:
			strDir = externalRoot + appFolder + "/playcache";
			break;

		case KWDIR_CRASH:
			strDir = externalRoot + appFolder + "/crash";
			break;
	
		case KWDIR_XML:
			strDir = externalRoot + appFolder + "/xml";
			break;

		default:
			break;
		}
		// Each call creates the folder if it is missing, e.g. KWDIR_CACHE gives
		// <root>/KwTingShuHD/cache; the result of mkdirs is ignored, so the returned path may
		// still not exist.
		File fDir = new File(strDir);
		if (!fDir.exists()) {
			fDir.mkdirs();
		}

		return strDir;
	}

}
