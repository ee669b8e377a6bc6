/*
 * Sets up process-wide services when the application is created and offers static accessors for
 * the application instance, a handler, a thread id and shared image display options. onCreate
 * stores the instance before init runs, so any code reached from init can already call
 * getInstance. init then runs its steps in a fixed order: device info, image loader, network
 * state, local books, and finally the cache expiry index.
 */
package cn.zenrevik.tingshu;

import android.app.Application;
import android.os.Handler;

import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.data.LocalBookManager;
import cn.zenrevik.tingshu.util.AppInfo;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshuhd.R;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {
		private static App instance;
		/**
		 * Read once when the class is loaded, so it holds the id of the thread that loaded App,
		 * not the thread that calls getThreadId.
		 */
		private static long threadId = Thread.currentThread().getId();
		/**
		 * Built at class load with no Looper argument, so it posts to the Looper of the thread
		 * that loaded the class.
		 */
		private static Handler handler = new Handler();
		private static boolean initialized = false;
		
		private static String TAG = "App";
		private static DisplayImageOptions imageLoader;
		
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
		
		public static DisplayImageOptions getImageLoader(){
			return imageLoader;
		}
		
		//初始化ImageLoader
		private void initImageLoader() {  
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
			.threadPoolSize(3)
			.threadPriority(3)
			.memoryCacheSize(10 * 1024 * 1024)//10MB
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();  
			ImageLoader.getInstance().init(config);  
			
			// These options are shared through getImageLoader. Failed loads and empty URIs both
			// show the default detail image, and loaded images are cached in memory and on disk.
			imageLoader = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.detail_img_default)
			.showImageForEmptyUri(R.drawable.detail_img_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();    
		}  
		private void init(){
		    AppInfo.init(getApplicationContext());
			initImageLoader();
			NetworkStateUtil.init();
			LocalBookManager.getInstance().loadLocalBooks();
			DataCache.getInstance().load();
		}
		@Override
		public final void onCreate() {
			super.onCreate();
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
