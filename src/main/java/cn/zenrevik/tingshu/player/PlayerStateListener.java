/*
 * Reacts to controller events for one Player. On error it records the current rid in the shared
 * error set, and it clears that rid when the chapter starts playing. When an online chapter
 * reaches its end, it queues the next chapter with the Downloader.
 */
package cn.zenrevik.tingshu.player;

import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.listener.PlayerListenerAdapter;
import cn.zenrevik.tingshu.media.PlayerError;
import cn.zenrevik.tingshu.media.PlayerState;
import cn.zenrevik.tingshu.util.NetworkStateUtil;

class PlayerStateListener extends PlayerListenerAdapter
{
	final Player player;

	PlayerStateListener(Player player)
	{
		this.player = player;
	}

	@Override
	public void onProgress(long position, long duration)
	{
		// once the current track is complete, queue the next online track for download
		if (player.player != null && position == duration && position != 0)
		{
			PlayList track = player.player.getTrack();
			if (track != null)
			{
				BookInfo info = player.getBook();
				// Local books and an unavailable network skip this; getNextTrack does not wrap, so
				// the last chapter queues nothing.
				if (info != null && info.type != BookInfo.LOCAL && NetworkStateUtil.isAvailable())
				{
					DownloadBean downloadTrack = track.getNextTrack();
					if (downloadTrack != null)
						Downloader.getInstance().addTask(downloadTrack);
				}
			}
		}

	}

	@Override
	public void onError(PlayerError error)
	{
		// Adds -1 when no chapter is current.
		Player.mErrorList.add(player.getCurrentTrackId());
	}

	@Override
	public void onStateChanged(PlayerState oldState, PlayerState newState)
	{
		switch (newState)
		{
		case PLAYING:
			PlayList track = player.player.getTrack();

			if (track != null)
			{
				Player.mErrorList.remove(track.getCurrentTrackId());
			}
			break;

		default:
			break;
		}
	}

}
