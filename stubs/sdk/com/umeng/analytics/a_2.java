/*
 * Stand-in for the analytics SDK (not served by any registry): the one call the app makes, with
 * nothing behind it. Named in README.md.
 */
package com.umeng.analytics;

import android.content.Context;

public class a_2 {
	/** Hands the session's events over before the process may be killed; nothing to hand here. */
	public static void b(Context context) {
	}
}
