package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.player.PlayList;

/**
 * setTrack plays a track now, while setPendingTrack only sets the one that playOrPause starts.
 * getTrack returns whichever is playing or about to play.
 */
public interface PlayerController {
    
    /**
     * 设置下一个需要播放的文件
     */
    public void setPendingTrack(PlayList track);
    
    /**
     * 跳到指定的播放位置(毫秒)，返回是否成功
     */
    public boolean seekTo(int time);
    
    /**
     * 当前正在播放或将要播放的播放信息
     */
    public PlayList getTrack();
    
    /**
     * 播放一个文件
     */
    public void setTrack(PlayList track);
    
    /**
     * 播放下一首，返回是否成功
     */
    public boolean next();
    
    /**
     * 播放上一首，返回是否成功
     */
    public boolean previous();
    
    public void playOrPause();
    
    public void stop();
    
    public boolean isPlaying();
    
    public void release();
    
    public int getDuration();
    
}
