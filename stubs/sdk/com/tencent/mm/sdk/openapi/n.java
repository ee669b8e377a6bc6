/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Creates the API handle. WeChat counts as installed when the package com.tencent.mm is installed,
 * and as recent enough from version code MIN_VERSION. A sent request is kept in lastRequest; an
 * answer comes as the int extra ERR_CODE of the intent that starts the app's entry activity.
 */
public class n {
	public static final String PACKAGE = "com.tencent.mm";
	public static final int MIN_VERSION = 0x21020001;
	public static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static String registeredAppId;
	public static a lastRequest;

	public static e a(final Context context, String appId, boolean checkSignature) {
		return new e() {
			private PackageInfo wechat() {
				try {
					return context.getPackageManager().getPackageInfo(PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException ex) {
					return null;
				}
			}

			@Override
			public boolean a(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean a() {
				return wechat() != null;
			}

			@Override
			public boolean b() {
				PackageInfo info = wechat();
				return info != null && info.versionCode >= MIN_VERSION;
			}

			@Override
			public boolean a(a req) {
				lastRequest = req;
				return true;
			}

			@Override
			public boolean a(Intent intent, f handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				b resp = new b();
				resp.a = intent.getIntExtra(ERR_CODE, 0);
				handler.a(resp);
				return true;
			}
		};
	}
}
