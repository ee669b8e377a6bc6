/*
 * Shares the current book as a webpage to a chat or to the timeline. shareWebpage registers the
 * app, checks the api, stores the image URL and starts a worker thread. That thread runs
 * buildMessage, which downloads the cover, scales it to 100x100 (or uses the app logo), compresses
 * it to PNG bytes and fills the request. The description comes from the player's current book
 * title and artist.
 */
package cn.zenrevik.tingshu.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.TipUtil;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.n;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微信分享给好友或朋友圈,现在只实现分享URL，标题，描述，缩略图
 * 
 *
 */
public class WeixinShare {

	public static e api;
	
	/**
	 * Set before the send thread starts, which takes its own copy, so a later share does not change
	 * an earlier one's cover.
	 */
	public static String mImgUrl;
	
	/**
	 * 注册app到weixin
	 * 
	 */
	public static void registerApp() {
		api = n.a(MainActivity.Instance, "YOUR_WECHAT_APP_ID", false);
		api.a("YOUR_WECHAT_APP_ID");
	}
	
	
	/**
	 * 分享到微信 书籍
	 * @param imgUrl 图片的URL
	 */
	public static void shareWebpage(boolean timeline,String imgUrl){
		// Registration runs on every share, so api is assigned before it is checked below.
		registerApp();
		// 判断是否安装了微信客户端
		if (!api.a() || !api.b()) {
			TipUtil.show("您还未安装微信或版本较低，请下载最新版本微信！");
			return;
		}
		// mImgUrl must be set before sendAsync, because SendMessageTask copies it when it is
		// constructed there.
		mImgUrl=imgUrl;
		sendAsync(timeline);
	}
	
	
	/**
	 * Width and height are scaled independently to 100, so the aspect ratio is not kept; for
	 * example, a 200x400 cover gets scales 0.5 and 0.25. A null bitmap, as after a failed
	 * download, yields the app logo instead.
	 */
	private static Bitmap resizeBitmap(Bitmap bmp){
		Bitmap thumb;
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int w = 100;
			int h = 100;
			// 计算缩放比例
			float scaleWidth = ((float) w) / width;
			float scaleHeight = ((float) h) / height;

			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			// 得到新的图片
			thumb = android.graphics.Bitmap.createBitmap(bmp, 0, 0, width,
					height, matrix, true);

		} else {
			// 传递默认用应用的图标APP_logo
			thumb = BitmapFactory.decodeResource(MainActivity.Instance
					.getResources(), R.drawable.app_logo);
		}
		return thumb;
	}
	
	/**
	 * Returns null when the URL is null or malformed, when the connection or read fails, or when
	 * the stream does not decode.
	 */
	private static Bitmap downloadBitmap(String mImgUrl){

		Bitmap newBitmap = null;
		if (mImgUrl != null) {
			URL myFileUrl = null;
			try {
				myFileUrl = new URL(mImgUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (myFileUrl != null) {
				HttpURLConnection conn;
				try {
					conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					newBitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newBitmap;
	}
	
	static j buildMessage(boolean timeline, String imgUrl) {
		//初始化一个WXWebpageObject，填充URL
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://share.example/book";
		//初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		//填充标题
		msg.title = "分享本好听的书给你~";
		//填充描述
		
		String title="示例应用";
		
		// The default title is used only when the book's title is null; an empty title passes
		// through.
		if(Player.getInstance().getBook().title!=null){
			title=Player.getInstance().getBook().title;
		}
		// A title that already contains a hyphen is used as is; otherwise the artist is appended,
		// so "Book" becomes "Book-Artist".
		if(title.contains("-")){
			msg.description = title;
		}else{
			msg.description = title+"-"+Player.getInstance().getCurrentArtist();
		}
		
		Bitmap thumb = downloadBitmap(imgUrl);   //下载封面 
		Bitmap resizeBitmap = resizeBitmap(thumb);
		msg.thumbData = compressToBytes(resizeBitmap,true);
						
		//初始化SendMessageToWx.Req
		j req = new j();
		/**
		 * transaction字符串用于唯一标记该请求
		 */
		req.a = buildTransactionId("music");
		req.b = msg;
		// 设置分享场景
		if (timeline) {
			req.c_3 = 1;
		}
		else {
			req.c_3 = 0;
		}
		resizeBitmap.recycle();		
		return req;
	}
	
	
	/**
	 * 压缩成PNG格式的byte字节数组
	 * @param isRecycle 压缩后是否回收图片
	 */
	public static byte[] compressToBytes(Bitmap resizeBitmap,boolean isRecycle){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		//回收
		if(isRecycle){
			resizeBitmap.recycle();
		}
		//转成字节数组
		byte[] result=output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//返回字节数组
		return result;
	}
	
	/**
	 * The ID is the type followed by the current milliseconds, or just the milliseconds for a null
	 * type. Two requests in the same millisecond therefore get the same ID.
	 */
	private static String buildTransactionId(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}
	
	/**异步的发送微信请求,因为不管是压缩图片还是下载图片，都是非常耗时的**/
	private static void sendAsync(boolean timeline){
		// Without a network no thread starts, but mImgUrl keeps the newly set value.
		if (!NetworkStateUtil.isNetworkAvailable()) {
			TipUtil.show("请检查是否有可用网络！");
			return;
		}
		// Downloading and compressing the cover block, so each share starts its own named
		// background thread.
		Thread thread = new Thread(new SendMessageTask(timeline));
		thread.setName("Weixin Thread");
		thread.start();
	}
}
