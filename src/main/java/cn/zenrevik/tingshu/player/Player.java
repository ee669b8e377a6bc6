/*
 * Front end over the PlayerController held by KwService: starts playback of a book's chapters and
 * answers queries about the current book and chapter. The play methods pass ListUtil.copy of the
 * caller's list to a new PlayList at a chosen index and position, and hand it to the controller;
 * the queries read back through controller.getTrack(). Built with a controller, it restores the
 * last recent book through ChapterLoader and registers PlayerStateListener on the EventBus.
 * mErrorList is static state shared with that listener: the rids whose playback failed.
 */
package cn.zenrevik.tingshu.player;

import android.app.Activity;

import cn.zenrevik.tingshu.data.ChapterLoader;
import cn.zenrevik.tingshu.database.DatabaseManager;
import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;
import cn.zenrevik.tingshu.observer.PlayerObserver;
import cn.zenrevik.tingshu.media.PlayerController;
import cn.zenrevik.tingshu.service.KwService;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.ListUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Player
{
	public static Activity mActivity;

	public static HashSet mErrorList = new HashSet();
	/**
	 * Fallback with no controller, returned until KwService has a player; its queries return
	 * defaults such as -1, null or false.
	 */
	private static Player instance = new Player(null);
	PlayerController player;
	private PlayerObserver listener;

	public Player(PlayerController player)
	{
		this.listener = new PlayerStateListener(this);
		if (player != null)
		{
			this.player = player;
			loadBookConfig(DatabaseManager.getInstance().getLastRecent());
			EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, listener);
		}
	}

	public static Player getInstance()
	{
		if (KwService.getPlayer() == null)
		{
			Logger.warn(TAG, "还没有初始化好");
			return instance;
		}

		return KwService.getPlayer();
	}

	static String TAG = "KwPlayer";

	private void loadBookConfig(BookDetail bookInfo)
	{
		if (bookInfo != null && player != null)
		{
			ChapterLoader.getInstance().loadChapters(bookInfo, new BookLoadCallback(this, bookInfo), true);
		}
	}

	/**
	 * If the same chapter is already playing, it returns true without restarting or applying the
	 * position. Otherwise the list is handed over only when its index points inside the list.
	 */
	private boolean startPlay(PlayList track, int position)
	{
		if (player != null && track != null)
		{
			if (isPlaying() && isCurrentTrack(track.getCurrentTrackId()))
				return true;

			track.position = position;

			if (track.hasCurrentTrack())
			{
				player.setTrack(track);
				return true;
			}
		}

		return false;
	}

	/**
	 * Resumes from the index and position saved for this book in the recent list, else from the
	 * start. A saved index outside items returns false rather than falling back to 0.
	 */
	public boolean play(BookInfo info, List items)
	{
		BookDetail bookInfo = DatabaseManager.getInstance().getRecentByTid(info.tableId);
		if (bookInfo != null)
		{
			return playIndexAt(info, items, bookInfo.commentCount, bookInfo.shareCount);
		}

		return playIndexAt(info, items, 0, 0);
	}

	public boolean playTrackId(BookInfo info, List items, int rid)
	{
		return playTrackIdAt(info, items, rid, 0);
	}

	public boolean playTrackIdAt(BookInfo info, List items, int rid, int position)
	{
		int index = ListUtil.indexOf(items, new TrackIdMatcher(this, rid));

		if (index == -1)
			return false;
		List list = ListUtil.copy(items);

		return startPlay(new PlayList(info, list, index), position);
	}

	/**
	 * Valid indexes run from 0 to size-1; for example, index 3 in a 3-item list returns false.
	 */
	private boolean playIndexAt(BookInfo info, List items, int index, int listenPosition)
	{
		if (items != null && items.size() > index && index > -1)
		{
			List list = ListUtil.copy(items);
			return startPlay(new PlayList(info, list, index), listenPosition);
		}
		return false;
	}

	public boolean playIndex(BookInfo info, List items, int index)
	{
		return playIndexAt(info, items, index, 0);
	}

	public boolean hasError(int rid)
	{
		return mErrorList.contains(rid);
	}

	public void removeTrack(int bookId, int trackId)
	{
		// Ignored unless the track belongs to the current book. The current track moves on to the
		// next one; with none after it, playback stops.
		if (getBookId() != bookId)
			return;
		// Advancing comes before removal, so the controller moves off the chapter, or stops when
		// it can't, while the chapter is still listed; removeItemById then adjusts the index.
		if (getCurrentTrackId() == trackId && !next())
			player.stop();
		if (player != null)
			player.getTrack().removeItemById(trackId);
	}

	public boolean hasTrack()
	{
		return player != null && player.getTrack() != null && player.getTrack().hasCurrentTrack();
	}

	public boolean seekTo(int time)
	{
		return isReady() ? player.seekTo(time) : false;
	}

	/**
	 * Ready means a controller with a PlayList, even an empty one; hasTrack also requires a valid
	 * current index.
	 */
	private boolean isReady()
	{
		return player != null && player.getTrack() != null;
	}

	public boolean previous()
	{
		return isReady() ? player.previous() : false;
	}

	public boolean isCurrentTrack(int rid)
	{
		return getCurrentTrackId() == rid;
	}

	public boolean next()
	{
		return isReady() ? player.next() : false;
	}

	public boolean isCurrentBook(int bookId)
	{
		return getBookId() == bookId;
	}

	public void playOrPause()
	{
		if (isReady())
		{
			player.playOrPause();
		}
	}

	/**
	 * Empties the list but keeps the PlayList, so book queries still report this book while
	 * chapter queries return nothing.
	 */
	public void stopBook(int bookId)
	{
		if (player != null && getBookId() == bookId)
		{
			player.stop();
			PlayList track = player.getTrack();
			if (track != null)
				track.setItems(new ArrayList());
		}
	}

	public BookInfo getBook()
	{
		if (player != null && player.getTrack() != null)
		{
			return player.getTrack().getBook();
		}

		return null;
	}

	public int getBookId()
	{
		if (player != null && player.getTrack() != null)
		{
			return player.getTrack().getBookId();
		}

		return -1;
	}

	public int getDuration()
	{
		return player == null ? 0 : player.getDuration();
	}

	public SongInfo getCurrentTrack()
	{
		if (player != null && player.getTrack() != null)
		{
			return player.getTrack().getCurrentItem();
		}

		return null;
	}

	public int getCurrentIndex()
	{
		if (player != null && player.getTrack() != null)
		{
			return player.getTrack().getIndex();
		}

		return -1;
	}

	public String getCurrentArtist()
	{
		return player == null ? " " : player.getTrack() != null ? player.getTrack().getCurrentArtist() : " ";
	}

	public boolean isPlaying()
	{
		if (player == null)
		{
			return false;
		}
		return player.isPlaying();
	}

	public int getCurrentTrackId()
	{
		if (player != null && player.getTrack() != null)
		{
			return player.getTrack().getCurrentTrackId();
		}

		return -1;
	}

	public void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

}
