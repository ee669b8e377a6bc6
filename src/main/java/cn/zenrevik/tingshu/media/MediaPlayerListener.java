/*
 * Passes MediaPlayerWrapper callbacks on to TingshuPlayer. States other than PAUSED go to
 * handleState. Exceptions first trigger retryDownload. Native errors are checked against storage
 * and network conditions.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.download.DownloadError;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.TipUtil;

/**
 * 播放器监听器
 * 监听播放状态变化,根据需要进行处理或转发以提供UI更新
 *
 */
class MediaPlayerListener implements PlayerListener {

    final TingshuPlayer player;
    
    MediaPlayerListener(final TingshuPlayer player) {
        this.player = player;
    }
    
    /**
     * 播放器状态变化
     */
    @Override
    public void onStateChanged(PlayerState state) {
        // PAUSED never reaches handleState; ERROR is passed on as a state and is also reported as
        // MediaPlayer_Error.
        if (state != PlayerState.PAUSED) {
            player.handleState(state);
            if (state == PlayerState.ERROR)
                // 播放器出错
                player.handleError(PlayerError.MediaPlayer_Error);
        }
        
        // 播放器已启动,设置标志并清除重试次数
        if (state == PlayerState.PLAYING) {
            Logger.debug(TingshuPlayer.TAG, "PLAYING");
            // Each time PLAYING is reached, seekPending is set and retryCount goes back to 0.
            player.seekPending = true;
            player.retryCount = 0;
        }
    }
    
    /**
     * 播放器发生错误
     */
    @Override
    public void onError(Exception e) {
        String msg = e == null ? "" : e.getMessage();
        Logger.debug(TingshuPlayer.TAG, "onError1" + msg);
        // 播放错误时尝试重新下载
        if (!player.retryDownload()) {
            Logger.debug(TingshuPlayer.TAG, "onError(Exception e)");
            player.handleError(PlayerError.MediaPlayer_Error, msg);
        }
    }
    
    /**
     * 播放器发生系统错误
     */
    @Override
    public boolean checkEnvironment(int what, int extra) {
        /* SD卡是否存在 */
        if (!TipUtil.hasSdCard()) {
            player.handleError(PlayerError.SD_Error);
        } else {
            /* SD卡空间是否充足 */
            if (TipUtil.getSdFreeSpace() <= 15) {
                player.handleError(PlayerError.Not_Enough_Space);
            } else {
                /* 网络是否连接 */
                if (!NetworkStateUtil.isNetworkAvailable())
                    player.handleError(PlayerError.Network_Error,
                            DownloadError.NETWORK_DISCONNECTED.toString());
                else
                    return false;
            }
        }
        
        // true means an error was reported and the native error counts as handled; a free-space
        // value of 15 or less counts as too little. With storage and network fine, false is
        // returned and MediaPlayer treats the error as unhandled.
        return true;
    }
    
}
