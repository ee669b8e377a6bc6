/*
 * Holds one book, its chapter list, the current index and the playback position, and turns
 * chapters into DownloadBean tracks. next wraps from the last chapter to the first, while previous
 * stops at the first. getStatus packs this state into a BookDetail, storing the index in
 * commentCount, the position in shareCount and the current rid in listenCount; BookLoadCallback
 * reads those fields back. The constructor keeps the list reference it is given.
 */
package cn.zenrevik.tingshu.player;

import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.bean.BookDetail;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class PlayList
{
	private static String tag = "CurrentPlay";
	private List items;
	/**
	 * -1 means no chapter is selected.
	 */
	private int currentIndex = -1;
	private BookInfo book;
	/**
	 * Position inside the current chapter; next and previous reset it to 0.
	 */
	public int position;

	public PlayList(BookInfo book, List items, int currentIndex)
	{
		super();
		this.items = items;
		this.currentIndex = currentIndex;
		this.book = book;
	}

	/**
	 * Needs a non-null book. Builds a new entry in WAITING state with zero lengths and progress;
	 * tableId and directory come from the book, the rest from the chapter, with song.source as
	 * fileName.
	 */
	private DownloadBean toTrack(SongInfo song)
	{
		DownloadBean track = null;

		if (song == null)
			return null;
		track = new DownloadBean();
		track.tableId = book.tableId;
		track.rid = song.rid;
		track.directory = book.getDisplayName();
		track.name = song.name;
		track.status = DownloadState.WAITING;
		track.fileLength = 0;
		track.downloadedLength = 0;
		track.sig = "";
		track.progress = 0;
		track.format = "";
		track.artist = song.artist;
		track.duration = song.duration;
		track.index = song.index;
		track.fileName = song.source;
		return track;
	}

	public BookInfo getBook()
	{
		return book;
	}

	public void setItems(List items)
	{
		this.items = items;
	}

	public int getBookId()
	{
		return book == null ? -1 : book.tableId;
	}

	public int getBookType()
	{
		if (book != null)
			return book.type;

		Logger.debug(tag, "当前图书为空");
		return 3;
	}

	public String getBookAuthor()
	{
		return book == null || StringUtil.isBlank(book.author) ? "佚名" : book.author;
	}

	public String getCurrentTitle()
	{
		SongInfo currentItem = getCurrentItem();
		return currentItem == null ? "" : currentItem.name;
	}

	public int getSize()
	{
		return items == null ? 0 : items.size();
	}

	public String getBookTitle()
	{
		return book == null ? "" : book.title;
	}

	public String getBookIntro()
	{
		return book == null ? "" : book.subtitle;
	}

	public DownloadBean getCurrentTrack()
	{
		SongInfo currentItem = getCurrentItem();
		return currentItem == null ? null : toTrack(currentItem);
	}

	/**
	 * Looks one ahead without moving and does not wrap: on the last chapter it returns null, and
	 * with currentIndex -1 it returns the first chapter.
	 */
	public DownloadBean getNextTrack()
	{
		int index = currentIndex + 1;
		SongInfo next = null;

		if (index != -1 && items != null && items.size() != 0)
		{
			if (index < items.size())
			{
				next = (SongInfo) items.get(index);
			}
		}

		return next == null ? null : toTrack(next);
	}

	/**
	 * Every value goes through the null-tolerant getters, so with no book this still yields
	 * tableId -1 and type 3.
	 */
	public BookDetail getStatus()
	{
		BookDetail detail = new BookDetail();
		detail.count = getSize();
		detail.subtitle = getBookIntro();
		detail.title = getBookTitle();
		detail.author = getBookAuthor();
		detail.commentCount = currentIndex;
		detail.shareCount = position;
		detail.type = getBookType();
		detail.tableId = getBookId();
		detail.listenCount = getCurrentTrackId();
		detail.imageUrl = getBookCover();
		return detail;
	}

	public String getBookCover()
	{
		return book == null || book.imageUrl == null ? " " : book.imageUrl;
	}

	public int getCurrentTrackId()
	{
		SongInfo currentItem = getCurrentItem();
		return currentItem == null ? -1 : currentItem.rid;
	}

	/**
	 * Stricter than getCurrentItem: an index past the end means no current track here.
	 */
	public boolean hasCurrentTrack()
	{
		return items != null && currentIndex >= 0 && currentIndex < items.size();
	}

	public boolean isFirst()
	{
		return currentIndex == 0;
	}

	public boolean isLast()
	{
		// An empty or absent list counts as being at the last chapter.
		return items == null || items.size() == 0 || currentIndex == items.size() - 1;
	}

	public int getIndex()
	{
		return currentIndex;
	}

	/**
	 * A high index is clamped to the last chapter; for example, index 7 in a 5-chapter list
	 * returns the item at 4. Index -1 or an empty list gives null.
	 */
	public SongInfo getCurrentItem()
	{
		SongInfo song = null;
		if (currentIndex != -1 && items != null && items.size() != 0)
		{
			if (currentIndex < items.size())
			{
				song = (SongInfo) items.get(currentIndex);
			}
			else
			{
				song = (SongInfo) items.get(items.size() - 1);
			}
		}
		return song;
	}

	public SongInfo next()
	{
		SongInfo next = null;
		if (items == null || items.size() == 0)
		{
			return null;
		}
		int size = items.size();
		// Wraps around: with 5 chapters, index 4 gives (4 + 1) % 5 = 0, and -1 gives 0.
		currentIndex = (int) ((currentIndex + 1) % size);
		position = 0;
		next = (SongInfo) items.get(currentIndex);
		return next;
	}

	public SongInfo previous()
	{
		SongInfo previous = null;
		// At the first chapter it returns null without moving. From -1 with 5 chapters it gives
		// (-1 + 5 - 1) % 5 = 3.
		if (currentIndex == 0 || items == null || items.size() == 0)
		{
			return null;
		}
		int size = items.size();
		currentIndex = (int) ((currentIndex + size - 1) % size);
		position = 0;
		previous = (SongInfo) items.get(currentIndex);
		return previous;
	}

	public String getCurrentArtist()
	{
		String artist = " ";
		// Unlike getCurrentItem, a high index is not clamped here; it falls back to the book
		// author.
		if (items != null && currentIndex < items.size() && currentIndex >= 0)
		{
			SongInfo item = (SongInfo) items.get(currentIndex);
			if (item != null && !StringUtil.isBlank(item.artist))
			{
				artist = item.artist;
			}
			else
			{
				artist = getBookAuthor();
			}
		}
		else
		{
			artist = getBookAuthor();
		}
		return artist;
	}

	/**
	 * Removes only the first chapter with this rid and returns at once, so the iterator is never
	 * advanced after the list changes. If the removed chapter was at or before currentIndex, the
	 * index steps back by one, floored at 0. For example, removing index 1 while at 3 moves to 2,
	 * so the same chapter stays current.
	 */
	public void removeItemById(int rid)
	{
		if (items == null || items.size() == 0)
		{
			return;
		}
		int index = 0;
		for (Iterator iterator = items.iterator(); iterator.hasNext();)
		{
			SongInfo song = (SongInfo) iterator.next();
			if (song.rid == rid)
			{
				items.remove(song);
				if (index <= currentIndex)
					currentIndex = Math.max(0, currentIndex - 1);
				return;
			}
			index++;
		}
	}

}
