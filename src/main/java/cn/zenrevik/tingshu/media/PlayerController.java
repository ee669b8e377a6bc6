package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.player.PlayList;

/**
 * setTrack plays a track now, while setPendingTrack only queues the next one. getTrack returns
 * whichever is playing or about to play.
 */
public interface PlayerController {
    
    /**
     * 播放一个文件
     */
    public void setTrack(PlayList track);
    
    /**
     * 是否可以跳到指定的文件
     */
    public boolean canSwitchTo(int trackId);
    
    /**
     * 当前正在播放或将要播放的播放信息
     */
    public PlayList getTrack();
    
    /**
     * 设置下一个需要播放的文件
     */
    public void setPendingTrack(PlayList track);
    
    /**
     * 播放器是否已经准备好
     */
    public boolean isPrepared();
    
    /**
     * 播放器是否缓冲中
     */
    public boolean isBuffering();
    
    public void stop();
    
    public void release();
    
    public boolean isPlaying();
    
    public void next();
    
    public int getPosition();
    
}
