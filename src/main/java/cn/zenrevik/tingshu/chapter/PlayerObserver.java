package cn.zenrevik.tingshu.chapter;

import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.listener.PlayerListenerAdapter;
import cn.zenrevik.tingshu.media.PlayerError;
import cn.zenrevik.tingshu.media.PlayerState;
import cn.zenrevik.tingshu.player.Player;

import java.util.List;

/**
 * 播放器事件到来时更新章节的出错标记并重绘列表，正在播放的一行随之移动
 */
class PlayerObserver extends PlayerListenerAdapter {
	final ChapterAdapter adapter;

	PlayerObserver(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	private void redraw() {
		if (adapter.chapters != null) {
			for (SongInfo chapter : (List<SongInfo>) adapter.chapters) {
				chapter.error = Player.getInstance().hasError(chapter.rid);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayerMessage(int position, int what) {
		redraw();
	}

	@Override
	public void onError(PlayerError error) {
		redraw();
	}

	@Override
	public void onStateChanged(PlayerState oldState, PlayerState newState) {
		redraw();
	}
}
