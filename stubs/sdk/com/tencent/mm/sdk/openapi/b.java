/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

/** WeChat's answer to a request: a is the error code (0 sent, -2 cancelled, -4 refused). */
public class b {
	public int a;
}
