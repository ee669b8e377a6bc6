/*
 * Receives data decoded from cache before or instead of the network fetch.
 */
package cn.zenrevik.tingshu.request;

public interface CacheCallback {
	void onCacheHit(Object o);
}
