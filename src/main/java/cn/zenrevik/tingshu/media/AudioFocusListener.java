package cn.zenrevik.tingshu.media;

import android.media.AudioManager;

import cn.zenrevik.tingshu.player.Player;

/**
 * 监听音频焦点变化
 * 
 */
class AudioFocusListener implements
        android.media.AudioManager.OnAudioFocusChangeListener {

    final TingshuPlayer player;
    
    AudioFocusListener(final TingshuPlayer player) {
        this.player = player;
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
        // pendingFlag records that a focus loss paused a player while it was playing. Only
        // losses during playback set it.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK: {
                // 恢复播放
                if (TingshuPlayer.pendingFlag && !Player.getInstance().isPlaying()) {
                    Player.getInstance().playOrPause();
                    TingshuPlayer.pendingFlag = false;
                }
                break;
            }
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                // 暂时停止播放
                if (Player.getInstance().isPlaying()) {
                    // The flag is set before the pause, so a following focus gain sees it.
                    TingshuPlayer.pendingFlag = true;
                    Player.getInstance().playOrPause();
                }
                break;
            }
        }
    }
    
}
