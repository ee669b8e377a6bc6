package cn.zenrevik.tingshu.comparator;

import java.util.Comparator;

import cn.zenrevik.tingshu.download.DownloadWorker;

/**
 * 有任务缺少章节序号时使用：按章节 id（rid）排序
 */
public class PriorityComparator implements Comparator {
	private static PriorityComparator instance = new PriorityComparator();

	public static PriorityComparator getInstance() {
		return instance;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		int a = ((DownloadWorker) lhs).getTaskId();
		int b = ((DownloadWorker) rhs).getTaskId();
		return a < b ? -1 : (a == b ? 0 : 1);
	}
}
