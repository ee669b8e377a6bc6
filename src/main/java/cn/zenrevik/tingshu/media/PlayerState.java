package cn.zenrevik.tingshu.media;

/**
 * 播放器当前状态
 *
 */
public enum  PlayerState {
    /** 播放器停止 */
    STOPPED,
    /** 播放器暂停 */
    PAUSED, PLAYING, /** 缓冲中 */
    BUFFERING, /** 播放器正在准备中 */
    PREPAREING, /** 播放器准备好了 */
    /**
     * CompletionListener reports TRACKEND at the end of each file.
     */
    PREPARED, TRACKEND, SEEKING, DLOADCOMPELETE, /** 出现错误 */
    ERROR, /** 播放完成 */
    COMPLETED
}
