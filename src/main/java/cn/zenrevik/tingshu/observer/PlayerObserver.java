package cn.zenrevik.tingshu.observer;

import cn.zenrevik.tingshu.media.PlayerError;
import cn.zenrevik.tingshu.media.PlayerState;

/**
 * 播放器事件的观察者（EventType.OBSERVER_PLAYER）
 */
public interface PlayerObserver {

	/**
	 * 播放器消息，duration 为时长，position 为当前播放位置
	 */
	void onPlayerMessage(int duration, int position);

	void onError(PlayerError error);

	void onProgress(long position, long duration);

	void onStateChanged(PlayerState oldState, PlayerState newState);
}
