/*
 * Runs the playback engine's play for one path and start position on a separate thread, so
 * startPlayerThread returns without waiting for it.
 */
package cn.zenrevik.tingshu.media;

class PlayerThread extends Thread {

	final TingshuPlayer player;
	private final String path;
	private final int position;

	PlayerThread(TingshuPlayer player, String path, int position) {
		this.player = player;
		this.path = path;
		this.position = position;
	}

	@Override
	public void run() {
		player.playbackEngine.play(path, position);
	}
}
