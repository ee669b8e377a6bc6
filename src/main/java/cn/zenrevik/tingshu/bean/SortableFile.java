package cn.zenrevik.tingshu.bean;

import cn.zenrevik.tingshu.util.StringUtil;

import java.io.File;

/**
 * 可比较的文件，用于排序
 * 
 */
public class SortableFile implements Comparable {
	
	/**
	 * 文件路径
	 */
	public File file;
	
	/**
	 * 排序因子
	 */
	public String sortKey;
	
	/**
	 * 文件（夹）是否隐藏
	 */
	public boolean isHidden;
	
	/**
	 * 检查记录是否被选中
	 */
	public boolean isChecked;
	
	/**
	 * 子项中是否有目录
	 * 
	 * @param file
	 * @return
	 */
	public static boolean hasSubDirectory(File file) {
		// A null file or an unreadable listing gives false. Entries whose names start with "." are
		// ignored.
		boolean result = false;
		if(file != null) {
			File[] files = file.listFiles();
			if(files != null) {
				for(File f : files) {
					if(!f.getName().startsWith(".") && f.isDirectory()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 按sortkey进行比较
	 * 
	 * @param sf
	 * @return
	 */
	public final int compareBySortKey(SortableFile sf) {
		// An empty key sorts before any non-empty key and equals another empty one. Two
		// non-empty keys use String.compareTo.
		int result;
		if(!StringUtil.isEmpty(sortKey)) {
			result = StringUtil.isEmpty(sf.sortKey) ? 1 : sortKey.compareTo(sf.sortKey);
		} else {
			result = StringUtil.isEmpty(sf.sortKey) ? 0 : -1;
		}
		return result;
	}

	@Override
	public int compareTo(Object another) {
		// Any argument that is not a SortableFile throws ClassCastException.
		return compareBySortKey((SortableFile) another);
	}

}
