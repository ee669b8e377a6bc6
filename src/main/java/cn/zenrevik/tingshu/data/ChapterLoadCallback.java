/*
 * Receives the cached chapter response for one ChapterLoader and parses it with markLoaded set, so
 * the later network and error callbacks know a list was already shown.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.request.CacheCallback;

import org.json.JSONObject;

class ChapterLoadCallback
  implements CacheCallback
{
  private final BookInfo book;
  final ChapterLoader loader;
  
  ChapterLoadCallback(ChapterLoader loader, BookInfo book)
  {
    this.loader = loader;
    this.book = book;
  }
  
  @Override
  public void onCacheHit(Object result)
  {
    onResponse((JSONObject)result);
  }
  
  public void onResponse(JSONObject json)
  {
    this.loader.parseNetworkChapters(json, this.book.tableId, true);
  }
}
