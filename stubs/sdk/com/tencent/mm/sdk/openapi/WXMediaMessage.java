/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
