package cn.zenrevik.tingshu.util;

/**
 * 进程内共享的界面状态
 */
public class AppState {
	// 列表界面是否已显示
	public static boolean VIEW_LIST_SHOWED = false;
}
