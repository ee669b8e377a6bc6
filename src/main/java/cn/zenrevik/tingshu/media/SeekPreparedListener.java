/*
 * Handles preparation of a player rebuilt by addNextPieceAt. Unlike PreparedListener, it announces
 * no PREPARED state and sends no Play report.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import cn.zenrevik.tingshu.util.Logger;

class SeekPreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper wrapper;
    
    SeekPreparedListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    public void onPrepared(MediaPlayer mp) {
        wrapper.prepared = true;
        try {
            int length = wrapper.getDuration();
            // Same range rule as PreparedListener: seekPosition 42000 with a duration of 40000
            // starts from the beginning, and seekPosition 0 starts at once.
            if (wrapper.seekPosition > 0 && (length == 0 || wrapper.seekPosition < length)) {
                Logger.debug("播放", "before seek");
                wrapper.mediaPlayer.seekTo(wrapper.seekPosition);
            } else {
                wrapper.mediaPlayer.start();
                wrapper.notifyState(PlayerState.PLAYING);
            }
        } catch (Exception e) {
            wrapper.notifyError(e);
        }
    }
    
}
