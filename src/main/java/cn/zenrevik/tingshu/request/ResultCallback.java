/*
 * Receives decoded network data, posted through ResultCallbackPoster to the request's Handler.
 */
package cn.zenrevik.tingshu.request;

public interface ResultCallback {
	void onResult(Object o);
}
