package cn.zenrevik.tingshu;

import android.app.Application;
import android.os.Handler;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.data.LocalBookManager;
import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshuhd.R;

import com.a.a.a.a.b.c;
import com.a.a.b.d_2;
import com.a.a.b.f;
import com.a.a.b.g;
import com.a.a.b.h;
import com.a.a.b.j;

public class App extends Application {
		private static App instance;
		/**
		 * threadId and handler are fixed when this class is first loaded. The handler is bound to
		 * that thread's Looper, so work posted to it runs on that thread.
		 */
		private static long threadId = Thread.currentThread().getId();
		private static Handler handler = new Handler();
		private static boolean initialized = false;
		
		private static String TAG = "App";
		private static d_2 imageLoader;
		
		public static App getInstance() {
			return instance;
		}

		public static boolean isInitialized() {
			return initialized;
		}

		public static long getThreadId() {
			return threadId;
		}

		public static Handler getHandler() {
			return handler;
		}
		
		public static d_2 getImageLoader(){
			return imageLoader;
		}
		
		//初始化ImageLoader
		private void initImageLoader() {  
			h config = new j(this)  
			.a(3)
			.b(3)
			.c(10 * 1024 * 1024)//10MB
			.a()
			.a(new c())
			.b();  
			g.a().a(config);  
			
			imageLoader = new f()
			.b(R.drawable.detail_img_default)
			.a(R.drawable.detail_img_default)
			.a(true)
			.b(true)
			.a();    
		}  
		/**
		 * DataCache.load reads the expiry index back from disk, so cache entries keep the expiry
		 * they had before a restart.
		 */
		private void init(){
		    AppInfo.init(getApplicationContext());
			initImageLoader();
			NetworkStateUtil.init();
			LocalBookManager.getInstance().init();
			DataCache.getInstance().load();
		}
		@Override
		public final void onCreate() {
			super.onCreate();
			// The instance is set before init(), so code running during init can already call
			// getInstance().
			instance = this;
			init();
		}
		@Override
		public void onLowMemory() {
			Logger.debug(TAG, "lowMemory");
			super.onLowMemory();
			System.gc();
		}
	}
