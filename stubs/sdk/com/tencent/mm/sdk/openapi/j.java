/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

/** A message to send: a transaction id, b the message, c_3 the scene (0 a chat, 1 the timeline). */
public class j extends a {
	public String a;
	public WXMediaMessage b;
	public int c_3;
}
