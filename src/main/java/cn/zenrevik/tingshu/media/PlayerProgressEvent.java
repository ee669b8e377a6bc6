/*
 * Carries one progress update to player observers: call() casts the inherited observer to
 * PlayerObserver and passes the two stored longs as position and duration.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.message.BaseController;
import cn.zenrevik.tingshu.observer.PlayerObserver;

class PlayerProgressEvent extends BaseController {

	final TingshuPlayer player;
	private final long position;
	private final long duration;

	PlayerProgressEvent(TingshuPlayer player, long position, long duration) {
		this.player = player;
		this.position = position;
		this.duration = duration;
	}

	@Override
	public void call() {
		((PlayerObserver) observer).onProgress(this.position, this.duration);
	}
}
