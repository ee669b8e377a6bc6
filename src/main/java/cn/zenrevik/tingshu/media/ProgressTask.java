/*
 * Timer step for the player, run every second once startProgressTimer schedules it. While PLAYING,
 * it copies the engine position into the current book, forwards it to the handler and estimates
 * the byte offset reached. It then finishes a pending seek once enough bytes are downloaded past
 * that offset.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.util.Logger;

import java.util.TimerTask;

class ProgressTask extends TimerTask {

	final TingshuPlayer player;

	ProgressTask(TingshuPlayer player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.state == PlayerState.PLAYING) {
			int pos = player.playbackEngine.getCurrentPosition();
			if (pos == 0) {
				return;
			}
			double percent;
			player.currentBook.position = pos;
			player.handler.sendEmptyMessage(player.currentBook.position);
			if (player.getDuration() == 0) {
				percent = player.calcBufferLen(player.currentBook.position);
			} else {
				percent = player.currentBook.position * 100.0 / player.getDuration();
			}
			// Example: 60,000 of 600,000 ms gives 10%, so with totalLen 2,000,000 curLen becomes
			// 200,000.
			player.curLen = (long) (percent * player.totalLen / 100);
		}
		if (player.downloadedLen - player.curLen > TingshuPlayer.BUFFER_START_LEN
				&& player.seekPending
				&& (player.state == PlayerState.BUFFERING || player.state == PlayerState.SEEKING)) {
			player.handleState(PlayerState.PREPAREING);
			player.playbackEngine.addNextPieceAt((int) player.seekPos);
			player.seekPos = 0;
			player.bufferedPos = player.downloadedLen;
			Logger.info("播放", "seek 完成，加载下一个文件片段!!!!!!!!!!!!!!!!");
		}
	}
}
