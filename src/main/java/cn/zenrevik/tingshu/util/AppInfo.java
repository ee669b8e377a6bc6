package cn.zenrevik.tingshu.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 设备与版本信息，App 启动时由 init 填写
 */
public class AppInfo {
	public static String DEVICE_ID = "";
	public static String VERSION_NAME = "";
	public static String UMENG_CHANNEL_STR = "";

	public static void init(Context context) {
		DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(DEVICE_ID)) {
			DEVICE_ID = "0";
		}
		try {
			PackageManager pm = context.getPackageManager();
			VERSION_NAME = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				UMENG_CHANNEL_STR = ai.metaData.getString("UMENG_CHANNEL", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("AppInfo", e);
		}
	}
}
