/*
 * Handles a failed chapter request for one ChapterLoader by falling back to the chapter list saved
 * as XML, or reporting the error's title if no saved list exists.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.DetailList;
import cn.zenrevik.tingshu.request.ErrorCallback;
import cn.zenrevik.tingshu.tag.CodedText;

class ChapterErrorCallback
  implements ErrorCallback
{
  private final BookInfo book;
  final ChapterLoader loader;
  
  ChapterErrorCallback(ChapterLoader loader, BookInfo book)
  {
    this.loader = loader;
    this.book = book;
  }
  
  @Override
  public void onError(CodedText error)
  {
    // Does nothing once the cached response has already delivered a list.
    if (!this.loader.networkLoaded)
    {
      // fall back to the locally stored chapter list
      DetailList chapters = this.loader.loadLocalChapters(this.book);
      if (chapters != null)
      {
        this.loader.notifyChapters(chapters);
        return;
      }
      this.loader.notifyError(error.title);
    }
  }
}
