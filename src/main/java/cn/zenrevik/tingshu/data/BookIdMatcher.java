/*
 * Filter that accepts a BookInfo whose tableId equals the given id; LocalBookManager uses it with
 * ListUtil.findFirst to look up books.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.callback.Filter;
import cn.zenrevik.tingshu.bean.BookInfo;

class BookIdMatcher
  implements Filter
{
  final LocalBookManager owner;
  private final int bookId;
  
  BookIdMatcher(LocalBookManager owner, int bookId)
  {
    this.owner = owner;
    this.bookId = bookId;
  }
  
  public boolean matches(BookInfo book)
  {
    return book.tableId == this.bookId;
  }
  
  @Override
  public boolean accept(Object item)
  {
    return matches((BookInfo)item);
  }
}
