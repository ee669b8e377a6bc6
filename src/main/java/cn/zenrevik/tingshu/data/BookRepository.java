/*
 * Singleton front over DatabaseManager's favorites: each method forwards to one store call and
 * returns its result.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.database.DatabaseManager;
import cn.zenrevik.tingshu.bean.BookInfo;

import java.util.List;

public class BookRepository
{
  private static BookRepository instance = null;
  private static DatabaseManager store = null;
  
  public static BookRepository getInstance()
  {
    // The instance is rebuilt whenever either static is null, so the store is fetched on first
    // use.
    if ((instance == null) || (store == null))
    {
      instance = new BookRepository();
      store = DatabaseManager.getInstance();
    }
    return instance;
  }
  
  public final List getAllBooks()
  {
    return store.getFavorites();
  }
  
  public final boolean hasBook(int bookId)
  {
    return store.isFavorite(bookId);
  }
  
  public final boolean isDownloaded(BookInfo book)
  {
    return store.saveFavorite(book);
  }
  
  public final boolean isInStore(int bookId)
  {
    return store.deleteFavorite(bookId);
  }
}
