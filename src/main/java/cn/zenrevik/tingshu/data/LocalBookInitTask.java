package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.parser.BookSource;
import cn.zenrevik.tingshu.parser.JsonListParser;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class LocalBookInitTask
  implements Runnable
{
  final LocalBookManager manager;
  
  LocalBookInitTask(LocalBookManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void run()
  {
    // An empty list is set first, so books is non-null from here on, even if reading fails.
    this.manager.books = new ArrayList();
    if (Preferences.getBoolean("Local_FXml_TJson", false))
    {
      String json = DataCache.getInstance().getString(LocalBookManager.cacheType, LocalBookManager.allBookInfoKey);
      if (!StringUtil.isEmpty(json)) {
        try
        {
          // If the JSON is empty or invalid, the empty list stays.
          this.manager.books = JsonListParser.parseList(new JSONObject(json), "list", BookSource.Local);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      // one-time migration of the old XML data into the JSON cache
      this.manager.readLocalBookIndex();
      // Set only after a successful save. A run that stops earlier or fails to save repeats the
      // migration next time.
      if (this.manager.saveLocalBookIndex()) {
        Preferences.putBoolean("Local_FXml_TJson", true);
      }
    }
  }
}
