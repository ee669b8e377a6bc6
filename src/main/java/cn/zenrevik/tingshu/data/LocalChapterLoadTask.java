/*
 * Background task that reads one book's chapter list from the Local DataCache under the book's
 * local key, stores it in the manager's chaptersByBook and returns it sorted to the callback
 * through notifyListener. An empty string, a JSONException or a null parse result each end with a
 * null result sent to the callback.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DetailList;
import cn.zenrevik.tingshu.parser.ChapterSource;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.sort.ChapterOrder;
import cn.zenrevik.tingshu.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LocalChapterLoadTask
  implements Runnable
{
  private final BookInfo book;
  private final ResultCallback callback;
  final LocalBookManager manager;
  
  LocalChapterLoadTask(LocalBookManager manager, BookInfo book, ResultCallback callback)
  {
    this.manager = manager;
    this.book = book;
    this.callback = callback;
  }
  
  @Override
  public void run()
  {
    String json = DataCache.getInstance().getString(LocalBookManager.cacheType, this.book.getLocalKey());
    if (!StringUtil.isEmpty(json)) {
      try
      {
        List chapters = JsonListParser.parseList(new JSONObject(json), "list", ChapterSource.Local);
        if (chapters != null)
        {
          this.manager.chaptersByBook.put(this.book.tableId, chapters);
          DetailList result = new DetailList();
          // The list is sorted after it is put in the map, so the cached copy is sorted in place
          // as well.
          Collections.sort(chapters, ChapterOrder.comparator());
          result.addAll(chapters);
          this.manager.notifyListener(this.callback, result);
          return;
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    this.manager.notifyListener(this.callback, null);
  }
}
