/*
 * Finds out which audio format the device plays by copying bundled test assets into the play-cache
 * directory and passing each copy to a MediaPlayerWrapper that has no listener. It tries aac, then
 * mp3, then wma. The first asset that passes decides the format, bit rate and support code stored
 * in Preferences. If none passes, mp3 at 32k is stored. detectCapabilities must run first, because
 * canPlayAsset returns false while assets is still null.
 */
package cn.zenrevik.tingshu.media;

import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.TipUtil;

public class CapabilityTester {

    // 测试播放器
    private static MediaPlayerWrapper player = new MediaPlayerWrapper();

    // 测试文件所在的资源
    private static AssetManager assets = null;

    /**
     * In canPlayAsset any value above 1 allows exactly one extra checkFormat call, so 2 and 3
     * behave alike.
     */
    public static int PLAY_RETRY_TIMES = 3;
    
    public static int BUFFER_DOWNLOADER_LEN = 128 * 1024;

    /**
     * Nulls the shared test player after freeing it, so canPlayAsset builds a new one on its next
     * probe; this player has no listener, so the STOPPED notice reaches no one.
     */
    private static void releasePlayer()
    {
        if (null != player)
        {
            player.stopAndRelease();
            player = null;
        }
    }

    /**
     * 检测系统支持的音频格式, SD卡未挂载时返回 false
     */
    public static boolean detectCapabilities(FragmentActivity activity) {
        // Without mounted external storage no probe runs: aac at 24k is stored as the default,
        // false is returned and assets stays unset.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.warn("CapabilitiesTest", "SD卡未挂载");
            // 默认格式配置
            Preferences.putString("sp_support_format", "aac");
            Preferences.putString("sp_support_bitrate", "24k");
            // 没有SD卡 ,提示
            TipUtil.showTip(AppConstants.TIP_NO_SDCARD_INIT);
            return false;
        } else {
            assets = activity.getAssets();
        }
        // Probes stop at the first success, so a device that plays both aac and mp3 records aac.
        if (canPlayAsset("test.aac")) {
            Preferences.putInt("sp_support_media", 0x8000001);
            Preferences.putString("sp_support_format", "aac");
            Preferences.putString("sp_support_bitrate", "24k");
            Logger.warn("CapabilitiesTest", "系统支持音频格式 aac");
        } else if (canPlayAsset("test.mp3")) {
            Preferences.putInt("sp_support_media", 0x8000002);
            Preferences.putString("sp_support_format", "mp3");
            Preferences.putString("sp_support_bitrate", "32k");
            Logger.warn("CapabilitiesTest", "系统支持音频格式 mp3");
        } else if (canPlayAsset("test.wma")) {
            Preferences.putInt("sp_support_media", 0x8000003);
            Preferences.putString("sp_support_format", "wma");
            Preferences.putString("sp_support_bitrate", "32k");
            Logger.warn("CapabilitiesTest", "系统支持音频格式 wma");
        } else {
            Logger.warn("CapabilitiesTest", "系统不支持任何音频格式");
            // Even when nothing plays, mp3 at 32k is stored and true is returned; only the
            // unmounted case returns false.
            Preferences.putInt("sp_support_media", 0x8000004);
            Preferences.putString("sp_support_format", "mp3");
            Preferences.putString("sp_support_bitrate", "32k");
        }
        return true;
    }

    /**
     * Returns false for a null or empty name, before detectCapabilities has set assets, or when
     * opening, copying or checking throws; otherwise it returns checkFormat's result for the
     * copied file.
     */
    public static boolean canPlayAsset(String asset) {
        boolean result = false;
        if (assets != null && asset != null && !asset.equals("")) {
            try {
                InputStream in = assets.open(asset);
                // The asset is copied, under the same name, into the play cache directory.
                File cache = new File(AppDirectories.getDirectory(AppDirectories.KWDIR_PLAYCACHE));
                File testFile = new File(cache, asset);
                RandomAccessFile ran = new RandomAccessFile(new File(
                        testFile.getAbsolutePath()), "rwd");
                byte[] buffer = new byte[BUFFER_DOWNLOADER_LEN];
                int available = 0;
                // Fills the buffer from offset available and writes it out only when it holds
                // exactly BUFFER_DOWNLOADER_LEN bytes; a 300000-byte asset gives writes of 131072
                // and 131072 bytes, then 37856 bytes at end of stream.
                while (true) {
                    int read = in.read(buffer, available, BUFFER_DOWNLOADER_LEN
                            - available);
                    // End of stream: the tail is written and both streams are closed before the
                    // player reads the file, so the check sees the whole copy.
                    if (read == -1) {
                        // 未写入的字节
                        if (available != 0) {
                            ran.write(buffer, 0, available);
                        }
                        in.close();
                        ran.close();
                        // 测试文件
                        if (player == null) {
                            player = new MediaPlayerWrapper();
                        }
                        result = player.checkFormat(testFile.getAbsolutePath());
                        if (!result && 1 < PLAY_RETRY_TIMES) {
                            // 播放器重试
                            Logger.warn("CapabilitiesTest", "播放重试 " + asset + " 2次");
                            result = player.checkFormat(testFile
                                    .getAbsolutePath());
                        }
                        releasePlayer();
                        return result;
                    } else {
                        available += read;
                        if (available == BUFFER_DOWNLOADER_LEN) {
                            // 文件缓存已满,写入磁盘
                            ran.write(buffer, 0, available);
                            available = 0;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing asset, yields false, and detectCapabilities
                // moves on to the next format.
                Logger.printException(e);
                result = false;
            }
        }
        return result;
    }
    
}
