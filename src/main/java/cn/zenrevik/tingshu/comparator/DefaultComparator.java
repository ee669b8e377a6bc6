package cn.zenrevik.tingshu.comparator;

import java.util.Comparator;

import cn.zenrevik.tingshu.download.DownloadWorker;

/**
 * 同一本书的下载任务按章节序号（DownloadBean.index）排序
 */
public class DefaultComparator implements Comparator {
	private static DefaultComparator instance = new DefaultComparator();

	public static DefaultComparator getInstance() {
		return instance;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return ((DownloadWorker) lhs).getTask().index - ((DownloadWorker) rhs).getTask().index;
	}
}
