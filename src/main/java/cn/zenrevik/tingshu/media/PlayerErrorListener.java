/*
 * Sorts native MediaPlayer errors: some what/extra pairs are treated as handled, one pair is left
 * unhandled, and all others go to the wrapper's listener, which checks storage and network.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import cn.zenrevik.tingshu.util.Logger;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper wrapper;
    
    PlayerErrorListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.warn("播放", "onError, what:" + what + " extra:" + extra);
        // 这些错误视为已处理, 其余交给监听器检查运行环境
        if (what == -38 && extra == 0 || what == 100
                || what == Integer.MIN_VALUE || what == 44) {
            return true;
        } else if (what == 1 && extra == -1004) {
            // Returning false makes MediaPlayer call its OnCompletionListener, so this error shows
            // up as TRACKEND.
            return false;
        } else {
            return wrapper.onPlayerError(what, extra);
        }
    }
}
