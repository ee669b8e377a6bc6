package cn.zenrevik.tingshu.listener;

import cn.zenrevik.tingshu.media.PlayerError;
import cn.zenrevik.tingshu.media.PlayerState;
import cn.zenrevik.tingshu.observer.PlayerObserver;

/**
 * PlayerObserver 的空实现，子类只覆盖关心的事件
 */
public class PlayerListenerAdapter implements PlayerObserver {

	@Override
	public void onPlayerMessage(int duration, int position) {
	}

	@Override
	public void onError(PlayerError error) {
	}

	@Override
	public void onProgress(long position, long duration) {
	}

	@Override
	public void onStateChanged(PlayerState oldState, PlayerState newState) {
	}
}
