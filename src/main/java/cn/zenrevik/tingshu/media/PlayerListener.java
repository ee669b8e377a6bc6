/*
 * Callbacks through which MediaPlayerWrapper reports state changes, exceptions and native errors.
 */
package cn.zenrevik.tingshu.media;

/**
 * 播放器的监听接口，用于监听播放器的状态改变
 */
public interface PlayerListener {

    public void onStateChanged(PlayerState state);

    public void onError(Exception e);

    public boolean checkEnvironment(int what, int extra);

}
