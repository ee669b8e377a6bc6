package cn.zenrevik.tingshu.chapter;

import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.listener.PlayerListenerAdapter;
import cn.zenrevik.tingshu.media.PlayerError;
import cn.zenrevik.tingshu.media.PlayerState;
import cn.zenrevik.tingshu.player.Player;

import java.util.List;

/**
 * 播放器事件到来时重绘章节列表：正在播放的一行随之移动，出错的章节标记为错误，开始播放后去掉标记
 */
class PlayerObserver extends PlayerListenerAdapter {
	final ChapterAdapter adapter;

	PlayerObserver(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	private void markCurrent(boolean error) {
		if (adapter.chapters != null) {
			for (SongInfo chapter : (List<SongInfo>) adapter.chapters) {
				if (chapter.rid == Player.getInstance().getCurrentTrackId()) {
					chapter.error = error;
				}
			}
		}
	}

	@Override
	public void onPlayerMessage(int duration, int position) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(PlayerError error) {
		markCurrent(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStateChanged(PlayerState oldState, PlayerState newState) {
		if (newState == PlayerState.PLAYING) {
			markCurrent(false);
		}
		adapter.notifyDataSetChanged();
	}
}
