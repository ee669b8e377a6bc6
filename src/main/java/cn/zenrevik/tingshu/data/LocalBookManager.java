/*
 * Keeps the in-memory index of local books and, in chaptersByBook, each book's chapter list keyed
 * by tableId, and saves both to the Local DataCache. LocalBookInitTask fills books on a background
 * task, either from the cache or by migrating the old XML files through readLocalBookIndex and
 * saveLocalBookIndex. Chapter lists load lazily: queryChapters answers from memory when it can,
 * and otherwise starts LocalChapterLoadTask, which fills the map and posts the result through
 * notifyListener. Removals change memory first and then queue LocalChapterSaveTask to rewrite the
 * cache.
 */
package cn.zenrevik.tingshu.data;

import android.util.SparseArray;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DetailList;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.bean.SortableFile;
import cn.zenrevik.tingshu.parser.BookSource;
import cn.zenrevik.tingshu.parser.ChapterSource;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.parser.XmlDirParser;
import cn.zenrevik.tingshu.parser.XmlMusicParser;
import cn.zenrevik.tingshu.sort.ChapterOrder;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.ListUtil;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.TaskExecutor;
import cn.zenrevik.tingshu.util.TaskPriority;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocalBookManager
{
  private static LocalBookManager instance = new LocalBookManager();
  static String allBookInfoKey = "AllBookInfo";
  static String cacheType = "Local";
  /**
   * Null until LocalBookInitTask runs; queryBooks treats null as a failed initialisation.
   */
  List books = null;
  /**
   * Maps a book's tableId to its chapter List; a missing entry means the list has not been loaded
   * from the cache yet.
   */
  SparseArray chaptersByBook = new SparseArray();
  Locale locale = Locale.getDefault();
  /**
   * Cleared by saveBooksAsync before each run and set by cancelSave.
   */
  boolean saveCancelled = false;
  
  private LocalBookManager() {}
  
  private BookInfo findBook(int bookId)
  {
    return (BookInfo)ListUtil.findFirst(this.books, new BookIdMatcher(this, bookId));
  }
  
  private SongInfo findChapterById(int rid, List chapters)
  {
    return (SongInfo)ListUtil.findFirst(chapters, new ChapterIdMatcher(this, rid));
  }
  
  private void loadChaptersAsync(BookInfo book, ResultCallback callback)
  {
    TaskExecutor.execute(TaskPriority.NORMAL, new LocalChapterLoadTask(this, book, callback));
  }
  
  private void readBookChapters(BookInfo book)
  {
    File file = new File(AppDirectories.getDirectory(AppDirectories.KWDIR_XML) + File.separator + book.getLocalKey() + ".xml");
    if (file.exists())
    {
      InputStream stream = null;
      try
      {
        stream = new FileInputStream(file);
        List chapters = XmlMusicParser.parse(stream, book);
        // A book whose chapter XML fails to parse gets no map entry.
        this.chaptersByBook.put(book.tableId, chapters);
      }
      catch (Exception e) {}
      finally
      {
        if (stream != null) {
          try
          {
            stream.close();
          }
          catch (IOException e) {}
        }
      }
    }
  }
  
  private void saveBookChapters(BookInfo book, List chapters)
  {
    TaskExecutor.execute(TaskPriority.NORMAL, new LocalChapterSaveTask(this, chapters, book));
  }
  
  public static synchronized LocalBookManager getInstance()
  {
    return instance;
  }
  
  public final void cancelSave()
  {
    this.saveCancelled = true;
  }
  
  /**
   * Calls back on the caller's thread, unlike notifyListener, which posts through EventBus.
   */
  private void deliverResult(ResultCallback callback, Object result)
  {
    if (callback != null) {
      callback.onResult(result);
    }
  }
  
  public void loadLocalBooks()
  {
    TaskExecutor.execute(TaskPriority.NORMAL, new LocalBookInitTask(this));
  }
  
  void notifyListener(ResultCallback callback, Object result)
  {
    if (callback != null) {
      EventBus.getInstance().post(new NotifyListenerTask(this, callback, result));
    }
  }
  
  public final synchronized void queryBooks(ResultCallback callback)
  {
    if (this.books == null) {
      Logger.warn("LocalDataMgr", "\u521d\u59cb\u5316\u5931\u8d25");
      deliverResult(callback, null);
    } else {
      deliverResult(callback, ListUtil.copy(this.books));
    }
  }
  
  public void queryChapters(BookInfo book, ResultCallback callback)
  {
    // A null book, or one that is not in the index, gets a null result.
    BookInfo found = book == null ? null : findBook(book.tableId);
    if (found == null)
    {
      deliverResult(callback, null);
      return;
    }
    List chapters = (List)this.chaptersByBook.get(book.tableId);
    if (chapters == null)
    {
      loadChaptersAsync(book, callback);
      return;
    }
    DetailList result = new DetailList();
    // Sorts the cached list in place by ChapterOrder before copying it into the DetailList, so the
    // map keeps the sorted order too.
    Collections.sort(chapters, ChapterOrder.comparator());
    result.addAll(chapters);
    deliverResult(callback, result);
  }
  
  final void readLocalBookIndex()
  {
    InputStream stream = null;
    File file = null;
    try
    {
      // This is the old XML index; if it is absent there is nothing to migrate and books stays as
      // the caller set it.
      file = new File(AppDirectories.getDirectory(AppDirectories.KWDIR_XML) + File.separator + "local_V2");
      if (!file.exists()) {
        return;
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    try
    {
      stream = new FileInputStream(file);
      this.books = XmlDirParser.parse(stream);
    }
    catch (Exception e) {}
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
    // Each listed book's chapter XML is read into chaptersByBook so saveLocalBookIndex can convert
    // it.
    if (this.books != null) {
      for (BookInfo book : (List<BookInfo>)this.books) {
        readBookChapters(book);
      }
    }
  }
  
  public void removeBook(int bookId)
  {
    BookInfo book = findBook(bookId);
    if (book == null) {
      return;
    }
    this.chaptersByBook.remove(bookId);
    this.books.remove(book);
    // A null chapter list makes the save task delete the book's chapter entry from the cache.
    saveBookChapters(book, null);
  }
  
  public void removeChapter(int bookId, int rid)
  {
    List chapters = (List)this.chaptersByBook.get(bookId);
    if (chapters == null) {
      return;
    }
    chapters.remove(findChapterById(rid, chapters));
    BookInfo book = findBook(bookId);
    if (book == null) {
      return;
    }
    if (chapters.size() == 0)
    {
      // the last chapter is gone, so the book goes too
      this.chaptersByBook.remove(bookId);
      this.books.remove(book);
    }
    else
    {
      // The count is kept equal to the chapters that remain, e.g. 12 chapters minus one gives 11.
      book.count = chapters.size();
    }
    // An emptied list reaches the save task as empty, which deletes the chapter entry from the
    // cache; the book index is rewritten either way.
    saveBookChapters(book, chapters);
  }
  
  public final List scanLocalFolders(File directory)
  {
    List folders = new ArrayList();
    File[] files = directory.listFiles();
    if (files != null)
    {
      for (File file : files)
      {
        if (file.isDirectory())
        {
          String path = file.toString();
          String name = path.substring(path.lastIndexOf("/") + 1);
          // Skips names starting with a dot, lost.dir, android and dcim in any letter case,
          // downloaded_rom only as written, and folders the app cannot write to.
          if ((!name.toLowerCase(this.locale).startsWith(".")) && (!name.toLowerCase(this.locale).equals("lost.dir")) && (!name.toLowerCase(this.locale).equals("android")) && (!name.toLowerCase(this.locale).equals("dcim")) && (!name.equals("downloaded_rom")) && (file.canWrite()))
          {
            SortableFile folder = new SortableFile();
            folder.sortKey = name;
            // Each entry starts hidden and unchecked, with the folder name as its sortKey.
            folder.isHidden = true;
            folder.isChecked = false;
            folder.file = file;
            folders.add(folder);
          }
        }
      }
    }
    if (folders != null) {
      // Collections.sort uses SortableFile's own natural ordering.
      Collections.sort(folders);
    }
    return folders;
  }
  
  public final void saveBooksAsync(List folders, ResultCallback callback)
  {
    this.saveCancelled = false;
    new Thread(new SaveBooksTask(this, callback, folders)).start();
  }
  
  /**
   * Returns false when an entry could not be written.
   */
  final boolean saveLocalBookIndex()
  {
    boolean saved = true;
    try
    {
      // With no books, nothing is written and true is returned.
      if ((this.books != null) && (this.books.size() != 0))
      {
        for (BookInfo book : (List<BookInfo>)this.books)
        {
          List chapters = (List)this.chaptersByBook.get(book.tableId);
          if (chapters != null)
          {
            JSONObject chapterJson = JsonListParser.toListObject(chapters, ChapterSource.Local);
            if (chapterJson != null) {
              // 31536000 seconds is 365 days. The &= keeps saved false once any write returns
              // false.
              saved &= DataCache.getInstance().putString(cacheType, 31536000, 10, book.getLocalKey(), chapterJson.toString());
            }
          }
        }
        JSONObject bookJson = JsonListParser.toListObject(this.books, BookSource.Local);
        if (bookJson != null) {
          saved &= DataCache.getInstance().putString(cacheType, 31536000, 10, allBookInfoKey, bookJson.toString());
        }
      }
    }
    catch (Throwable e) {
      // Any throwable counts as a failed save, so the migration flag is not set.
      saved = false;
    }
    return saved;
  }
}
