/*
 * Logs informational events from MediaPlayer, together with their extra value, without changing
 * playback state. Returning true tells MediaPlayer that the info was handled, and false that it
 * was not.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import cn.zenrevik.tingshu.util.Logger;

class PlayerInfoListener implements MediaPlayer.OnInfoListener {

    final MediaPlayerWrapper wrapper;

    PlayerInfoListener(final MediaPlayerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.debug("播放", "MEDIA_INFO_BAD_INTERLEAVING extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.debug("播放", "MEDIA_INFO_METADATA_UPDATE extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.debug("播放", "MEDIA_INFO_VIDEO_TRACK_LAGGING extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.debug("播放", "MEDIA_INFO_NOT_SEEKABLE extar is :" + extra);
                // MEDIA_INFO_NOT_SEEKABLE is the only case reported as handled; every other code,
                // listed or not, returns false.
                return true;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.debug("播放", "MEDIA_INFO_UNKNOWN extar is :" + extra);
                break;
        }
        return false;
    }

}
