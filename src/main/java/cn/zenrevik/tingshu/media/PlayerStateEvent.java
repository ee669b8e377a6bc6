/*
 * Carries one state change to player observers: call() casts the inherited observer to
 * PlayerObserver and reports the old and new states captured when the event was built.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.PlayerObserver;

class PlayerStateEvent extends BaseController {
	final TingshuPlayer player;
	private final PlayerState fromState;
	private final PlayerState toState;

	PlayerStateEvent(TingshuPlayer player, PlayerState fromState, PlayerState toState) {
		this.player = player;
		this.fromState = fromState;
		this.toState = toState;
	}

	@Override
	public void call() {
		((PlayerObserver) observer).onStateChanged(this.fromState, this.toState);
	}
}
