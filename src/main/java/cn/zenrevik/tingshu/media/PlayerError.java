package cn.zenrevik.tingshu.media;

/**
 * 播放错误类型
 *
 */
public enum PlayerError {
    /** 文件没有找到 */
    File_NotFound,
    /** 文件格式不支持 */
    FileType_NotSupported,
    /** 重试失败 **/
    RETRY_FAILED,
    /** 播放器错误，播放器没有完成创建或错误状态 */
    MediaPlayer_Error,

    /** 网络错误 **/
    Network_Error,

    /** SD卡错误，不存在，未挂载 **/
    SD_Error,

    /**
     * 空间不足 **
     */
    Not_Enough_Space
}
