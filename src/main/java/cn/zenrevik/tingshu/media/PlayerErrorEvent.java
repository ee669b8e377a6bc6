/*
 * Carries one playback error to player observers: call() casts the inherited observer to
 * PlayerObserver and passes on the stored error.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.PlayerObserver;

class PlayerErrorEvent extends BaseController {

	final TingshuPlayer player;
	private final PlayerError error;

	PlayerErrorEvent(TingshuPlayer player, PlayerError error) {
		this.player = player;
		this.error = error;
	}

	@Override
	public void call() {
		((PlayerObserver) observer).onError(this.error);
	}
}
