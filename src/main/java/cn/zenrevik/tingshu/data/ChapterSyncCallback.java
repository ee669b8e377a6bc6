/*
 * Receives the network chapter response and parses it without setting networkLoaded. With
 * forceRefresh set, a response that arrives after the cached list was shown is dropped; otherwise
 * it is parsed and delivered again.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.request.ResultCallback;

import org.json.JSONObject;

class ChapterSyncCallback
  implements ResultCallback
{
  private final BookInfo book;
  private final boolean forceRefresh;
  final ChapterLoader loader;
  
  ChapterSyncCallback(ChapterLoader loader, boolean forceRefresh, BookInfo book)
  {
    this.loader = loader;
    this.forceRefresh = forceRefresh;
    this.book = book;
  }
  
  public void onResponse(JSONObject json)
  {
    if ((!this.loader.networkLoaded) || (!this.forceRefresh)) {
      this.loader.parseNetworkChapters(json, this.book.tableId, false);
    }
  }
  
  @Override
  public void onResult(Object result)
  {
    onResponse((JSONObject)result);
  }
}
