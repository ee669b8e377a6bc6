/*
 * Shows a local book's chapters in a list that LocalBookManager.queryChapters fills asynchronously
 * through ChapterDataCallback, and keeps rows in step with the Player: the row whose rid matches
 * the current track gets a playing sign and the blue colour. The constructor binds views first,
 * then initViews attaches the player observer and binds the list view, and only then come
 * loadChapters and the scroll that uses listView. Deleting a row changes the in-memory list, the
 * book's count, the Player queue and the stored chapters. Tapping a row hands the whole list and
 * the index to the Player and records where the play came from.
 */
package cn.zenrevik.tingshu.chapter;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.tingshu.data.LocalBookManager;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.tracking.UserActionTracker;
import cn.zenrevik.tingshu.util.AppState;
import cn.zenrevik.tingshu.util.PushLog;
import cn.zenrevik.tingshu.util.TimeUtil;

import cn.zenrevik.tingshuhd.R;

import java.util.List;

public class ChapterAdapter
  extends ChapterBase
{
  /**
   * Chapter list shown by the adapter, null until loaded; getCount reports 0 while it is null.
   */
  List chapters;
  Handler handler = new ChapterHandler(this);
  BookInfo info;
  /**
   * Index of a row to draw once in the highlight colour; -1 means none.
   */
  private int position = -1;
  private cn.zenrevik.tingshu.observer.PlayerObserver playerListener = new PlayerObserver(this);
  
  public ChapterAdapter(View view, FragmentActivity activity, BookInfo book, boolean flag)
  {
    bindViews(view, activity);
    this.info = book;
    initViews();
    loadChapters();
    // scroll so that the chapter being played is visible
    if ((this.info != null) && (Player.getInstance().getBookId() == this.info.tableId) && (Player.getInstance().getCurrentIndex() > 3)) {
      listView.setSelection(Player.getInstance().getCurrentIndex() - 3);
    }
  }
  
  @Override
  public final int getCount()
  {
    if (this.chapters != null) {
      return this.chapters.size();
    }
    return 0;
  }
  
  public final SongInfo getChapter(int index)
  {
    // Throws if index is outside the list, as List.get does.
    return (SongInfo)this.chapters.get(index);
  }
  
  @Override
  public Object getItem(int index)
  {
    return getChapter(index);
  }
  
  @Override
  public final View getView(int index, View view, ViewGroup parent)
  {
    // Recycled rows reuse the ChapterViewHolder stored in the tag, so findViewById runs only when
    // a row is first inflated.
    if (view == null)
    {
      view = this.inflater.inflate(R.layout.chapter_item, null);
      ChapterViewHolder newHolder = new ChapterViewHolder();
      newHolder.nameView = ((TextView)view.findViewById(R.id.chapter_load_name));
      newHolder.deleteButton = ((Button)view.findViewById(R.id.chapter_local_delete_btn));
      newHolder.playingSign = ((ImageView)view.findViewById(R.id.chapter_playing_sign));
      view.setTag(newHolder);
    }
    ChapterViewHolder holder = (ChapterViewHolder)view.getTag();
    if ((this.chapters != null) && (this.chapters.size() != 0))
    {
      SongInfo chapter = getChapter(index);
      // Names ending in .aac, .mp3 or .wma lose the extension, e.g. "Part 1.mp3" shows as "Part
      // 1"; other names show unchanged.
      if ((!chapter.name.endsWith(".aac")) && (!chapter.name.endsWith(".mp3")) && (!chapter.name.endsWith(".wma")))
      {
        holder.nameView.setText(chapter.name);
      }
      else
      {
        // strip the audio file extension
        int dot = chapter.name.lastIndexOf('.');
        holder.nameView.setText(chapter.name.substring(0, dot));
      }
      // Colours are applied in order, so later rules win: default grey, then playing blue, then
      // orange for an error, then the one-time highlight.
      holder.nameView.setTextColor(Color.parseColor("#333333"));
      if (chapter.rid == Player.getInstance().getCurrentTrackId())
      {
        holder.nameView.setTextColor(Color.parseColor("#00387f"));
        // 0 is View.VISIBLE and 8 is View.GONE.
        holder.playingSign.setVisibility(0);
      }
      else
      {
        holder.playingSign.setVisibility(8);
      }
      if (chapter.error) {
        holder.nameView.setTextColor(Color.parseColor("#ff9900"));
      }
      // highlight the marked row once, then clear the mark
      if (this.position == index)
      {
        holder.nameView.setTextColor(Color.parseColor("#00387f"));
        this.position = -1;
      }
      // The row index goes into the delete button's tag so onClick knows which chapter to remove.
      holder.deleteButton.setTag(Integer.valueOf(index));
      holder.deleteButton.setOnClickListener(this);
    }
    return view;
  }
  
  @Override
  public final void initViews()
  {
    EventBus.getInstance().attach(EventType.OBSERVER_PLAYER, this.playerListener);
    bindListView(R.id.chapter_lv);
    this.rootView.findViewById(R.id.chapter_back_btn).setOnClickListener(this);
    this.downloadBar.findViewById(R.id.download_sure).setOnClickListener(this);
    this.downloadBar.findViewById(R.id.download_cancel).setOnClickListener(this);
    if ((this.info != null) && (this.info.title != null)) {
      ((TextView)this.rootView.findViewById(R.id.chapter_title)).setText(this.info.title);
    }
  }
  
  @Override
  public final void loadChapters()
  {
    LocalBookManager.getInstance().queryChapters(this.info, new ChapterDataCallback(this));
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.chapter_back_btn: 
      close();
      break;
    case R.id.chapter_local_delete_btn: 
    {
      // The index was stored by getView; the range check guards against a list that shrank since
      // the row was drawn.
      int index = ((Integer)view.getTag()).intValue();
      if ((index < this.chapters.size()) && (index > -1))
      {
        // The rid is read before the row is removed because both the Player and LocalBookManager
        // identify the chapter by rid, not by position.
        int rid = ((SongInfo)this.chapters.get(index)).rid;
        this.chapters.remove(index);
        this.info.count -= 1;
        Player.getInstance().removeTrack(this.info.tableId, rid);
        refreshList(this.chapters, this.handler);
        LocalBookManager.getInstance().removeChapter(this.info.tableId, rid);
      }
      break;
    }
    default: 
      break;
    }
  }
  
  @Override
  public final void onItemClick(AdapterView parentView, View itemView, int index, long id)
  {
    if (TimeUtil.isFastClick("ChapterController-onItemClick"))
    {
      // Passes this adapter's full chapter list with the tapped index, then redraws so the playing
      // highlight moves to the new row.
      Player.getInstance().playIndex(this.info, this.chapters, index);
      this.adapter.notifyDataSetChanged();
      PushLog.record("PlaySrc", this.tracking.playSource);
      PushLog.record("CategorySrc", this.tracking.categorySource);
      UserActionTracker.logBookAction("play", this.tracking.categorySource, this.info.tableId, this.tracking.playSource);
    }
  }
  
  public final void resetListShown()
  {
    // Clears the shared AppState flag; nothing else in this class changes it.
    AppState.VIEW_LIST_SHOWED = false;
  }
}
