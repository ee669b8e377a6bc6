/*
 * Holds one request's cache-key URL, the URL actually fetched, the cache lifetime and the cache
 * type. Unless they are set, the defaults of 86400 seconds and type 1 apply.
 */
package cn.zenrevik.tingshu.request;

public class RequestConfig {
	/**
	 * Key for the cache and for SignatureCache; CachedHttpRequest fetches requestUrl instead.
	 */
	private String url;
	private String requestUrl;
	private int cacheSeconds = 24 * 60 * 60; //1 day
	private int cacheType = 1;

	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setCacheSeconds(int cacheSeconds) {
		this.cacheSeconds = cacheSeconds;
	}
	
	public int getCacheSeconds() {
		return cacheSeconds;
	}
	
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	public int getCacheType() {
		return cacheType;
	}

	/**
	 * 派发到后台线程的实际网络请求url
	 */
	public String getRequestUrl() {
		return requestUrl;
	}
}
