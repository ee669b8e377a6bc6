package cn.zenrevik.tingshu.event;

/**
 * 观察者分组
 */
public enum EventType {
	// 播放器事件
	OBSERVER_PLAYER,
	// 下载事件
	OBSERVER_DOWNLOAD,
	// 应用事件（如网络恢复）
	OBSERVER_APP
}
