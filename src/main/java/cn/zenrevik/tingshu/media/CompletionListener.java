/*
 * Reports the end of playback to the wrapper's listener as TRACKEND; it is dropped when the
 * wrapper has no listener.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper wrapper;

    CompletionListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void onCompletion(MediaPlayer mp) {
        wrapper.notifyState(PlayerState.TRACKEND);
    }

}
