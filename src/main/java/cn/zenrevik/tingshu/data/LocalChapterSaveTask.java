/*
 * Background task that rewrites the cached book index and then one book's chapter entry, holding
 * the manager's books list as a lock while it reads it. The books field holds the chapter list
 * passed in; when that list is null or empty, the book's chapter entry is removed from the cache
 * instead of written.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.parser.BookSource;
import cn.zenrevik.tingshu.parser.ChapterSource;
import cn.zenrevik.tingshu.parser.JsonListParser;

import java.util.List;

import org.json.JSONObject;

class LocalChapterSaveTask
  implements Runnable
{
  private final List books;
  private final BookInfo book;
  final LocalBookManager manager;
  
  LocalChapterSaveTask(LocalBookManager manager, List chapters, BookInfo book)
  {
    this.manager = manager;
    this.books = chapters;
    this.book = book;
  }
  
  @Override
  public void run()
  {
    synchronized (this.manager.books)
    {
      try
      {
        JSONObject bookJson = JsonListParser.toListObject(this.manager.books, BookSource.Local);
        if (bookJson != null) {
          // Entries are kept for 31536000 seconds, which is 365 days, the same as in
          // saveLocalBookIndex.
          DataCache.getInstance().putString(LocalBookManager.cacheType, 31536000, 10, LocalBookManager.allBookInfoKey, bookJson.toString());
        }
        if ((this.books != null) && (this.books.size() != 0))
        {
          JSONObject chapterJson = JsonListParser.toListObject(this.books, ChapterSource.Local);
          if (chapterJson != null) {
            DataCache.getInstance().putString(LocalBookManager.cacheType, 31536000, 10, this.book.getLocalKey(), chapterJson.toString());
          }
        }
        else
        {
          DataCache.getInstance().remove(LocalBookManager.cacheType, this.book.getLocalKey());
        }
      }
      catch (Throwable e) {}
    }
  }
}
