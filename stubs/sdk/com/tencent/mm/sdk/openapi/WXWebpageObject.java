/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
