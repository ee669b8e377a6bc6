/*
 * Wraps one android MediaPlayer at a time and reports its life to one PlayerListener. play stores
 * the path and start offset, drops any previous player and prepares a new one asynchronously.
 * PreparedListener then either starts it or seeks first; after a seek, SeekCompleteListener starts
 * playback. addNextPieceAt rebuilds the player on the stored path and resumes, through
 * SeekPreparedListener, at a given position or the current one. The prepared flag is cleared for
 * each new player and set by the prepared listeners; seekTo, stop and the duration and position
 * queries check it.
 */
package cn.zenrevik.tingshu.media;

import android.media.MediaPlayer;

import java.io.IOException;

import cn.zenrevik.tingshu.util.Logger;

/**
 * 包装系统播放器,包括跳转功能和其他一些错误处理
 */
class MediaPlayerWrapper {
    
    /**
     * Package-visible so the listener classes can start and seek it; null before the first play
     * and after any release.
     */
    MediaPlayer mediaPlayer;
    
    // 播放文件路径
    private String path;
    
    // 播放开始位置
    int startPosition;
    
    // 播放器初始化是否完成
    boolean prepared = false;
    
    // 请求跳转到某个位置
    int seekPosition = 0;
    
    // 播放器监听器
    private PlayerListener listener;
    
    private MediaPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);
    
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
    
    private MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    
    private MediaPlayer.OnPreparedListener nextPreparedListener = new SeekPreparedListener(this);
    
    private MediaPlayer.OnInfoListener infoListener = new PlayerInfoListener(this);
    
    public MediaPlayerWrapper() {
        super();
    }
    
    public MediaPlayerWrapper(PlayerListener listener) {
        this();
        this.listener = listener;
    }
    
    /**
     * The argument picks the prepared listener: preparedListener for play, nextPreparedListener
     * for addNextPieceAt. If construction throws, the exception is reported and null is returned.
     */
    private MediaPlayer createPlayer(MediaPlayer.OnPreparedListener listener) {
        MediaPlayer mediaPlayer = null;
        try {
            // Cleared first so that, until the new player reports prepared, getDuration and
            // getCurrentPosition return 0 and seekTo and stop do nothing.
            prepared = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
        } catch (Exception e) {
            notifyError(e);
            mediaPlayer = null;
        }
        return mediaPlayer;
    }
    
    /**
     * A wrapper made with the no-argument constructor has no listener, so its states and errors
     * are dropped.
     */
    void notifyState(PlayerState state) {
        if (listener != null)
            listener.onStateChanged(state);
    }
    
    /**
     * 发送给监听器处理
     */
    void notifyError(Exception e) {
        if (e != null) {
            Logger.debug("播放", "" + e.getMessage());
        }
        if (listener != null)
            listener.onError(e);
    }
    
    /**
     * The result becomes PlayerErrorListener's return value; it is false when no listener is set.
     */
    boolean onPlayerError(int what, int extra) {
        return listener != null ? listener.checkEnvironment(what, extra) : false;
    }
    
    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    /**
     * 添加下一个文件
     */
    public synchronized void addNextPiece() {
        Logger.debug("播放", "ADD NEXT PIECE 0");
        addNextPieceAt(0);
    }
    
    /**
     * 续播某一个分片
     *
     * @param pos 为0时从当前播放位置续播
     */
    public synchronized void addNextPieceAt(int pos) {
        Logger.debug("播放", "ADD NEXT PIECE ::" + pos);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        try {
            // The position must be read before releasePlayer discards the player. With pos 0 and
            // playback at 42000 ms, seekPosition becomes 42000; the new player is prepared on the
            // same path, seeks there and resumes. Any non-zero pos is used as given.
            if (pos == 0 && mediaPlayer != null)
                seekPosition = mediaPlayer.getCurrentPosition();
            else
                seekPosition = pos;
            releasePlayer();
            mediaPlayer = createPlayer(nextPreparedListener);
            if (mediaPlayer == null) {
                notifyError(new Exception("创建播放器失败"));
                return;
            }
            // Reuses the path stored by the last play call.
            mediaPlayer.setDataSource(path);
            Logger.debug("播放", "addNextPiece set path:" + path);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            notifyError(e);
        } catch (IllegalStateException e) {
            notifyError(e);
        } catch (IOException e) {
            notifyError(e);
        } catch (Exception e) {
            notifyError(e);
        }
    }
    
    /**
     * 播放某个文件
     */
    public synchronized void play(String filePath, int startPos) {
        Logger.info("播放", "play!!!");
        // A null path returns before the current player is released, so that player keeps running.
        if (filePath == null)
            return;
        
        releasePlayer();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            // ignore error
        }
        
        Logger.info("播放", "filepath:" + filePath);
        this.path = filePath;
        this.startPosition = startPos;
        try {
            mediaPlayer = createPlayer(preparedListener);
            if (mediaPlayer == null) {
                notifyError(new Exception("创建播放器失败"));
                return;
            }
            mediaPlayer.setDataSource(filePath);
            Logger.debug("播放", "set path:" + filePath);
            // prepareAsync returns at once; PREPARED and PLAYING are announced later, from
            // PreparedListener.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            notifyError(e);
        } catch (Exception e) {
            notifyError(e);
        }
    }
    
    /**
     * 检查文件是否可以播放, 目前总是返回 true
     */
    public synchronized boolean checkFormat(String filePath) {
        return true;
    }
    
    /**
     * 播放器跳转到指定位置
     * 
     * @param pos 时间单位毫秒
     */
    public void seekTo(int pos) {
        // Requests made before preparation are dropped silently. When a seek completes,
        // SeekCompleteListener starts the player and announces PLAYING, even if it was paused.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
                Logger.info("播放", "播放器还没有初始化：" + e.getMessage());
            }
        }
    }
    
    /**
     * 播放器暂停
     */
    public boolean pause() {
        // Returns true whenever a player exists and nothing throws, even if it was already paused;
        // PAUSED is announced only when it was actually playing.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    notifyState(PlayerState.PAUSED);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * 播放器开始播放
     */
    public boolean start() {
        // Same return rule as pause; PLAYING is announced only when the player actually starts.
        try {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    notifyState(PlayerState.PLAYING);
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    public void stop() {
        // STOPPED is announced only for a prepared player, while stopAndRelease announces it every
        // time.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.info("播放", "播放器还没有初始化：" + e.getMessage());
            }
            notifyState(PlayerState.STOPPED);
        }
    }
    
    /**
     * 播放器总长度
     */
    public int getDuration() {
        // 0 means no player, not yet prepared, or the query threw.
        try {
            if (mediaPlayer != null && prepared) {
                return mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            Logger.logException("播放", e);
        }
        return 0;
    }
    
    /**
     * 当前播放到的时间
     */
    public int getCurrentPosition() {
        try {
            if (mediaPlayer != null && prepared) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            Logger.logException("播放", e);
        }
        return 0;
    }
    
    /**
     * Announces STOPPED even when there was no player to release.
     */
    public void stopAndRelease() {
        releasePlayer();
        notifyState(PlayerState.STOPPED);
    }
    
}
