/*
 * Handles preparation of a player built by play. It announces PREPARED, then either seeks to
 * startPosition or starts at once. After a seek, SeekCompleteListener starts playback and
 * announces PLAYING. The Play report is sent only when nothing throws.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.PushLog;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper wrapper;
    
    PreparedListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    public void onPrepared(MediaPlayer mp) {
        Logger.info("播放", "after prepare");
        // Must be set before PREPARED is announced and before getDuration, which returns 0 while
        // prepared is false.
        wrapper.prepared = true;
        wrapper.notifyState(PlayerState.PREPARED);
        try {
            int len = wrapper.getDuration();
            // Seeks only for a positive start inside the track, or for any positive start when the
            // duration is unknown: 30000 with a duration of 0 seeks, while 30000 with a duration
            // of 20000 starts from the beginning.
            if (wrapper.startPosition > 0 && (len == 0 || wrapper.startPosition < len)) {
                // 跳转完成后再开始播放
                wrapper.mediaPlayer.seekTo(wrapper.startPosition);
            } else {
                wrapper.mediaPlayer.start();
                wrapper.notifyState(PlayerState.PLAYING);
            }
            PushLog.report("Play", AppConstants.SUCCESS);
        } catch (Exception e) {
            Logger.info("播放", "after prepare error");
            wrapper.notifyError(e);
        }
    }
    
}
