/*
 * Passes on only those download events that belong to the current book's current track, and writes
 * them into TingshuPlayer's shared fields. onFileLength records the total length and the buffer
 * size for the bit rate, and turns a pending seekPos into the byte offset curLen. onProgress
 * stores downloadedLen and reports progress. It starts the player thread when all three hold: the
 * player is not loading, it is not paused, and more than BUFFER_START_LEN bytes are downloaded
 * past curLen. onFailed turns a confirmed download failure into a network error while the player
 * is buffering or preparing. retryPending is set on every accepted progress event and cleared on a
 * confirmed failure.
 */
package cn.zenrevik.tingshu.media;

import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.download.DownloadError;
import cn.zenrevik.tingshu.download.Downloader;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.observer.DownloadTaskObserver;
import cn.zenrevik.tingshu.util.Logger;

/**
 * 下载进度变化监听器
 *
 */
class MediaDownloadListener implements DownloadTaskObserver {
    
    final TingshuPlayer player;
    
    MediaDownloadListener(final TingshuPlayer player) {
        this.player = player;
    }
    
    /** 下载失败 */
    @Override
    public void onFailed(int bookid) {
        if (player.currentBook == null)
            // 当前无播放的书,或者不是当前书的文件
            return;
        
        // A bookid of -1 skips the book check and applies to whichever book is current.
        if (bookid != -1 && player.currentBook.getBookId() != bookid) {
            return;
        }
        
        int trackId = player.currentBook.getCurrentTrackId();
        
        // 获取对应的下载任务
        DownloadBean task = Downloader.getInstance().getTaskById(trackId);
        
        if (task == null)
            return;
        
        // The event carries only a book id, so the current track's own task is looked up and must
        // itself be FAILED before anything changes.
        if (task.status != DownloadState.FAILED)
            // 当前没有下载失败
            return;
        
        player.retryPending = false;
        
        // 只在缓冲或准备状态下处理
        if (player.state == PlayerState.BUFFERING ||
                player.state == PlayerState.PREPAREING) {
            // 播放网络错误提示
            player.handleError(PlayerError.Network_Error,
                    DownloadError.NETWORK_DISCONNECTED.toString());
        }
        
    }
    
    @Override
    public void onFileLength(DownloadBean task, int fileLength) {
        if (player.currentBook == null)
            // 当前无播放的书,或者不是当前书的文件
            return;
        
        // The shared lengths are changed only by the current track's task.
        if (task.rid != player.currentBook.getCurrentTrackId())
            return;
        
        player.totalLen = fileLength;
        Logger.info(TingshuPlayer.TAG, "FILELENGTH:" + fileLength);
        
        // 根据播放格式设定缓冲大小
        player.setBufferSize(task.bitrate);
        
        // With seekPos 0, curLen stays unchanged; otherwise it becomes the byte offset derived
        // from seekPos for this task's bit rate.
        if (player.seekPos != 0)
            // 如果有seek位置, 计算对应的字节位置
            player.curLen = player.bytesForDuration(task.bitrate, player.seekPos);
    }
    
    @Override
    public void onStatusChanged(DownloadBean task, DownloadState state) {
        if (player.currentBook == null)
            // 当前无播放的书,或者不是当前书的文件
            return;
        
        if (task.rid != player.currentBook.getCurrentTrackId())
            return;
        
        player.onDownloadChanged(task, state);
    }
    
    @Override
    public void onProgress(DownloadBean task, int progress) {
        if (player.currentBook == null)
            // 当前无播放的书,或者不是当前书的文件
            return;
        
        if (task.rid != player.currentBook.getCurrentTrackId())
            return;
        
        player.retryPending = true;
        
        // 当前下载完成的长度
        player.downloadedLen = task.downloadedLength;
        
        // 通知下载进度有更新
        if (player.totalLen != 0) {
            // Progress is reported only while totalLen is non-zero; the value passed is the task's
            // own fileLength, not totalLen.
            player.notifyProgress(task.fileLength, player.downloadedLen);
        }
        
        // 启动播放,条件为:播放器还没有启动,并且不是暂停状态时 并且
        // 已下载的数据超过当前播放位置 BUFFER_START_LEN
        if (player.loading || player.state == PlayerState.PAUSED
                || player.downloadedLen - player.curLen <= TingshuPlayer.BUFFER_START_LEN)
            return;
        
        // ------------------------------------------------
        // 下载缓冲已达够, 启动播放器线程
        // ------------------------------------------------
        player.startPlayerThread(task.tempPath, (int) player.seekPos);
        
        // 记录下缓冲进度
        player.bufferedPos = player.downloadedLen;
    }
    
}
