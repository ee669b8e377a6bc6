/*
 * Takes the chapter list ChapterLoader loads for the last recent book and sets it as the
 * controller's pending track without starting playback. The saved BookDetail carries the chapter
 * index in commentCount and the position in shareCount, as PlayList.getStatus writes them.
 */
package cn.zenrevik.tingshu.player;

import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.bean.DetailList;
import cn.zenrevik.tingshu.util.Logger;

class BookLoadCallback implements ResultCallback
{
	final Player player;
	private final BookDetail bookInfo;

	BookLoadCallback(Player player, BookDetail bookInfo)
	{
		this.player = player;
		this.bookInfo = bookInfo;
	}

	public void onBookLoaded(DetailList list)
	{
		if (list != null && list.size() > 0)
		{
			// A saved index past the end resets index and position to 0; for example, index 5 with
			// 5 chapters restarts at the first chapter.
			if (list.size() <= bookInfo.commentCount)
			{
				bookInfo.commentCount = 0;
				bookInfo.shareCount = 0;
			}

			PlayList pl = new PlayList(bookInfo, list, bookInfo.commentCount);
			pl.position = bookInfo.shareCount;
			player.player.setPendingTrack(pl);
		}
		else
		{
			Logger.warn(Player.TAG, "Empty list");
		}
	}

	@Override
	public void onResult(Object item)
	{
		this.onBookLoaded((DetailList) item);
	}

	@Override
	public void onResult(String message)
	{
		Logger.warn(Player.TAG, message);
	}
}
