/*
 * Loads a book's chapter list and reports it, or an error string, to a ResultCallback.
 * LocalBookManager answers for local books. Online books are requested cache-first through
 * RequestFactory, and the three callbacks share one per-request ChapterLoader whose networkLoaded
 * flag records whether a list was delivered. Before delivery, every list goes through
 * markChapterStatus, which sets each chapter's download state, its playing and error flags and its
 * 1-based position. If the request fails before any list arrives, the XML copy in the XML
 * directory is parsed instead.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.download.DownloadMode;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DetailList;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.parser.ChapterSource;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.parser.XmlMusicParser;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.request.ApiUrls;
import cn.zenrevik.tingshu.request.RequestConfig;
import cn.zenrevik.tingshu.request.RequestFactory;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.IoUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;

public class ChapterLoader
{
  private static ChapterLoader instance = new ChapterLoader();
  private ResultCallback listener;
  /**
   * Set once the cached response yields a non-empty list; after that, empty-data and error reports
   * are suppressed.
   */
  boolean networkLoaded = false;
  
  private ChapterLoader() {}
  
  public static ChapterLoader getInstance()
  {
    return instance;
  }
  
  private void markChapterStatus(List chapters, int bookId)
  {
    if (chapters == null) {
      return;
    }
    List tasks = Downloader.getInstance().getTasksByBook(bookId);
    HashSet taskIds = new HashSet();
    HashSet completedIds = new HashSet();
    if ((tasks != null) && (tasks.size() > 0))
    {
      for (DownloadBean task : (List<DownloadBean>)tasks)
      {
        // Cache-mode download tasks are ignored, so only real downloads count toward loadStatus.
        if (task.loader != DownloadMode.Cache)
        {
          taskIds.add(task.rid);
          if (task.status == DownloadState.COMPELETED) {
            completedIds.add(task.rid);
          }
        }
      }
    }
    int currentId = Player.getInstance().getCurrentTrackId();
    int order = 1;
    for (SongInfo chapter : (List<SongInfo>)chapters)
    {
      // 2: download completed, 1: download task present, 0: no download task
      if (taskIds.contains(chapter.rid))
      {
        if (completedIds.contains(chapter.rid)) {
          chapter.loadStatus = 2;
        } else {
          chapter.loadStatus = 1;
        }
      }
      else
      {
        chapter.loadStatus = 0;
      }
      if (currentId == chapter.rid) {
        chapter.playing = true;
      } else {
        chapter.playing = false;
      }
      if (Player.getInstance().hasError(chapter.rid)) {
        chapter.error = true;
      } else {
        chapter.error = false;
      }
      // Positions start at 1: the third chapter in list order gets index 3.
      chapter.index = order;
      order += 1;
    }
  }
  
  private File getChapterFile(String key)
  {
    // The file name is the resource key plus .xml, inside the XML directory.
    return new File(AppDirectories.getDirectory(AppDirectories.KWDIR_XML) + "/" + key + ".xml");
  }
  
  void notifyChapters(DetailList chapters)
  {
    if (this.listener != null) {
      this.listener.onResult(chapters);
    }
  }
  
  void notifyError(String message)
  {
    if (this.listener != null) {
      this.listener.onResult(message);
    }
  }
  
  void parseNetworkChapters(JSONObject json, int bookId, boolean markLoaded)
  {
    try
    {
      // Any exception thrown while parsing or marking ends in the escaped parse-failure message
      // sent from the catch.
      List chapters = JsonListParser.parseList(json, "Chapters", ChapterSource.Network);
      markChapterStatus(chapters, bookId);
      if ((chapters != null) && (chapters.size() > 0))
      {
        if (markLoaded) {
          this.networkLoaded = true;
        }
        DetailList result = new DetailList();
        result.addAll(chapters);
        try
        {
          // A missing Summary leaves the intro unset without failing the whole list.
          result.setIntro(json.getString("Summary"));
        }
        catch (Exception e) {}
        notifyChapters(result);
      }
      else if (!this.networkLoaded)
      {
        // An empty list is reported as an error only if nothing was delivered earlier, so an empty
        // response does not replace a good cached list with an error.
        notifyError("Empty data");
      }
    }
    catch (Exception e)
    {
      notifyError("\u89e3\u6790\u5931\u8d25");
    }
  }
  
  public void loadChapters(BookInfo book, ResultCallback callback, boolean forceRefresh)
  {
    // This reset and listener apply to the shared instance, which serves the null-book error;
    // online loads use the fresh instance below.
    this.networkLoaded = false;
    this.listener = callback;
    if (book == null)
    {
      notifyError("The book is null");
      return;
    }
    if (book.isLocal())
    {
      LocalBookManager.getInstance().queryChapters(book, callback);
      return;
    }
    RequestConfig request = ApiUrls.buildDetailRequest(book.tableId);
    // Each load answers its own callback, so loads that overlap (the Player restoring the last
    // book while a screen opens another) do not hand their chapters to each other.
    ChapterLoader load = new ChapterLoader();
    load.listener = callback;
    RequestFactory.createRequest().enqueueCacheFirst(request, new ChapterLoadCallback(load, book), false, new ChapterSyncCallback(load, forceRefresh, book), new ChapterErrorCallback(load, book));
  }
  
  DetailList loadLocalChapters(BookInfo book)
  {
    DetailList result = null;
    FileInputStream stream = null;
    try
    {
      File file = getChapterFile(book.getResourceKey());
      if (file.exists())
      {
        stream = new FileInputStream(file);
        List chapters = XmlMusicParser.parse(stream, book);
        markChapterStatus(chapters, book.tableId);
        if ((chapters != null) && (chapters.size() != 0))
        {
          DetailList list = new DetailList();
          list.addAll(chapters);
          // Lists read from the saved XML carry a fixed escaped placeholder as their intro.
          list.setIntro("\u6682\u65e0");
          result = list;
        }
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      IoUtil.closeSafely(stream);
    }
    // Returns null when the file is missing, unreadable or holds no chapters; the stream is closed
    // in every case.
    return result;
  }
}
