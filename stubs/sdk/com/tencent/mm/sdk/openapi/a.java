/*
 * Stand-in for the WeChat open SDK (not served by any registry). Only the members the app calls,
 * under the names the app uses. Named in README.md.
 */
package com.tencent.mm.sdk.openapi;

/** A request from the app to WeChat. */
public abstract class a {
}
