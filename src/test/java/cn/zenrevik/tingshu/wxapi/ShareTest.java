package cn.zenrevik.tingshu.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;

import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import cn.zenrevik.tingshu.App;
import cn.zenrevik.tingshu.AppCase;
import cn.zenrevik.tingshu.Host;
import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.download.DownloadManager;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.view.MainActivity;

/** Sharing the playing book to WeChat, and WeChat's answer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest extends AppCase {

	private static void installWeChat(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = n.PACKAGE;
		info.versionCode = versionCode;
		shadowOf(App.getInstance().getPackageManager()).installPackage(info);
	}

	private static String tip() {
		Host.idleUntil(() -> false, 100);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sharesThePlayingBookWithItsCover() throws Exception {
		startServer();
		Host.mountStorage();
		Host.launch(new Intent(App.getInstance(), MainActivity.class));
		BookInfo book = book(102, "西游记");
		List chapters = (List) loadChapters(book);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadManager.getInstance().getTempFilePath(10201, "aac")),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		Player.getInstance().playIndex(book, chapters, 0);
		assertTrue(Host.idleUntil(() -> Player.getInstance().isPlaying(), 5000));

		WeixinShare.shareWebpage(false, "http://cdn.example/tingshu/img/2/102.jpg");
		assertEquals("您还未安装微信或版本较低，请下载最新版本微信！", tip());
		installWeChat(n.MIN_VERSION);
		ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WeixinShare.shareWebpage(false, "http://cdn.example/tingshu/img/2/102.jpg");
		assertEquals("请检查是否有可用网络！", tip());
		assertNull(n.lastRequest);
		shadowOf(cm).setActiveNetworkInfo(online);

		WeixinShare.shareWebpage(true, "http://cdn.example/tingshu/img/2/102.jpg");
		assertTrue(Host.idleUntil(() -> n.lastRequest != null, 5000));
		j request = (j) n.lastRequest;
		assertEquals(1, request.c_3); // the timeline
		assertEquals("西游记-吴承恩", request.b.description);
		Bitmap thumb = BitmapFactory.decodeByteArray(request.b.thumbData, 0, request.b.thumbData.length);
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		assertEquals(0xffc62828, thumb.getPixel(50, 50));
	}

	@Test
	public void showsWeChatsAnswerAndCloses() {
		String[] tips = { "分享成功", "分享取消", "分享失败，请稍后重试！" };
		int[] codes = { 0, -2, -4 };
		for (int i = 0; i < codes.length; i++) {
			Intent answer = new Intent(App.getInstance(), WXEntryActivity.class).putExtra(n.ERR_CODE, codes[i]);
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
			assertEquals(tips[i], tip());
			assertTrue(activity.isFinishing());
		}
	}
}
