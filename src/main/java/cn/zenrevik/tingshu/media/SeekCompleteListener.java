/*
 * Starts playback and announces PLAYING after every completed seek, whether the seek came from a
 * prepared listener or from MediaPlayerWrapper.seekTo; failures go to notifyError.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import cn.zenrevik.tingshu.util.Logger;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final MediaPlayerWrapper wrapper;
    
    SeekCompleteListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }
    
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Logger.debug("播放", "after seek");
            wrapper.mediaPlayer.start();
            wrapper.notifyState(PlayerState.PLAYING);
        } catch (IllegalStateException e) {
            wrapper.notifyError(e);
        } catch (Exception e) {
            wrapper.notifyError(e);
        }
    }
    
}
