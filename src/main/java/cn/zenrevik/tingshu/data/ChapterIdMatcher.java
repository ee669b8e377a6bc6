/*
 * Filter that accepts a SongInfo whose rid equals the given id; LocalBookManager uses it to find
 * the chapter to remove.
 */
package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.callback.Filter;
import cn.zenrevik.tingshu.bean.SongInfo;

class ChapterIdMatcher
  implements Filter
{
  final LocalBookManager owner;
  private final int rid;
  
  ChapterIdMatcher(LocalBookManager owner, int rid)
  {
    this.owner = owner;
    this.rid = rid;
  }
  
  public boolean matches(SongInfo chapter)
  {
    return chapter.rid == this.rid;
  }
  
  @Override
  public boolean accept(Object item)
  {
    return matches((SongInfo)item);
  }
}
