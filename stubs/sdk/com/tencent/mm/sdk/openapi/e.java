/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The API handle. */
public interface e {
	/** Registers the app id. */
	boolean a(String appId);

	/** Whether WeChat is installed. */
	boolean a();

	/** Whether the installed WeChat is recent enough. */
	boolean b();

	/** Sends a request to WeChat. */
	boolean a(a req);

	/** Hands the answer an intent carries to the handler. */
	boolean a(Intent intent, f handler);
}
