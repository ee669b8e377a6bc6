/*
 * Runs one cached HTTP request as a background task and delivers the outcome through the Handler
 * from App.getHandler. A caller fills the fields through enqueueFull, directly or through its
 * wrappers, which schedules execute at NET priority. execute may decode cached bytes keyed by
 * RequestConfig.getUrl and post them to the cache callback, stopping there when cacheFirst is set
 * and the entry has not expired. Otherwise it signs and fetches the request URL, decodes it with
 * the codec, posts the result, and stores the re-encoded data and any signature for the next call.
 * Callbacks run through poster Runnables that read this object's package-private callback fields.
 */
package cn.zenrevik.tingshu.request;

import android.os.Handler;

import cn.zenrevik.tingshu.App;
import cn.zenrevik.tingshu.cache.DataCache;
import cn.zenrevik.tingshu.codec.DecodedResponse;
import cn.zenrevik.tingshu.codec.ResponseCodec;
import cn.zenrevik.tingshu.tag.CodedText;
import cn.zenrevik.tingshu.tag.HttpClient;
import cn.zenrevik.tingshu.task.BaseRequest;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.util.TaskExecutor;
import cn.zenrevik.tingshu.util.TaskPriority;

public class CachedHttpRequest extends BaseRequest {
	private RequestConfig request;
	private Object payload;
	/**
	 * These fields are package-private so the poster Runnables can read them when they run.
	 */
	CacheCallback cacheCallback;
	ResultCallback resultCallback;
	ErrorCallback errorCallback;
	private boolean noCacheRead;
	private boolean cacheFirst;
	private boolean cancelled = false;
	private static String logTag = "KwHttpRequest";
	/**
	 * Captured at construction; every callback is posted through this handler, not run on the
	 * worker thread.
	 */
	private Handler handler = App.getHandler();
	private ResponseCodec codec;

	public CachedHttpRequest(ResponseCodec codec) {
		this.codec = codec;
	}

	private void postError(CodedText result) {
		if (errorCallback != null) {
			handler.post(new ErrorCallbackPoster(this, result));
		}
	}

	/**
	 * Returns true only when a cache callback exists and a post was made.
	 */
	private boolean postCacheHit(Object o) {
		boolean posted = false;
		if (cacheCallback != null) {
			posted = true;
			handler.post(new CacheCallbackPoster(this, o));
		}
		return posted;
	}

	private void postResult(Object o) {
		if (resultCallback != null) {
			handler.post(new ResultCallbackPoster(this, o));
		}
	}

	// append signature if required after reading cache
	private void appendSignature() {
		String url = request.getRequestUrl();
		// A signature is added only while the cached entry for the same key is still valid. Once
		// that entry expires, the stored signature is dropped, so the next request goes out
		// unsigned.
		if (!DataCache.getInstance().isExpired("HTTP_CACHE", request.getUrl())) {
			String signature = SignatureCache.getSignature(request.getUrl());
			if (!StringUtil.isEmpty(signature)) {
				url = url + "&sig=" + signature;
			}
		} else {
			SignatureCache.removeSignature(request.getUrl());
		}
		// The signed URL is written back into the shared RequestConfig, which is the URL fetched
		// and logged below.
		request.setRequestUrl(url);
	}

	@Override
	public void execute() {
		byte[] data = null;

		// As the enqueue docs state, the cache is read only when a cache callback was supplied.
		if (!noCacheRead && cacheCallback != null) {
			// read cache first
			if (null == data) {
				data = DataCache.getInstance().getBytes("HTTP_CACHE", request.getUrl());
			}
			if (data != null) {
				Object o = codec.decodeCache(data);
				if (o != null) {
					postCacheHit(o);
					// With cacheFirst and an unexpired entry the network step is skipped.
					// Otherwise the cache hit is posted and the fetch still runs, so callers can
					// receive both a cache hit and a result.
					if (cacheFirst && !DataCache.getInstance().isExpired("HTTP_CACHE", request.getUrl())) {
						Logger.debug("ADF", "CACHE_RETURN");
						return;
					}
				}
			}
		}

		appendSignature();

		Logger.debug(logTag, "get :" + request.getRequestUrl());
		CodedText result = new HttpClient().fetch(request.getRequestUrl());
		Logger.debug(logTag, "return:" + request.getRequestUrl());

		if (result.isReady() && result.data != null && !cancelled) {
			DecodedResponse decodedResp = codec.decode(result.data);
			if (decodedResp != null && decodedResp.data != null) {
				postResult(decodedResp.data);
				// Data is written back only for code 200 and only when a cache callback exists. It
				// is re-encoded by the codec so that decodeCache can read it on the next call.
				if (cacheCallback != null && decodedResp.code == 200) {
					byte[] rawData = codec.encode(decodedResp.data);
					if (rawData != null) {
						DataCache.getInstance().putBytes("HTTP_CACHE", request.getCacheSeconds(),
								request.getCacheType(), request.getUrl(), rawData);
						if (!StringUtil.isEmpty(decodedResp.signature)) {
							SignatureCache.saveSignature(request.getUrl(), decodedResp.signature);
						}
					}
				}
			} else {
				Logger.debug(logTag, "失败：" + result.lyrics);
				// On a decode failure the fetched result is reused with its title replaced by a
				// fixed parse-error message before it is posted.
				result.title = "数据解析错误";
				postError(result);
			}
		} else {
			Logger.debug(logTag, request.getRequestUrl() + "\r\n" + result.offset + "\r\r" + result.title);
			postError(result);
		}
	}

	/**
	 * Passes no cache callback, so this path never reads the cache.
	 */
	public void enqueueWithoutPayload(RequestConfig request, ResultCallback resultCallback, ErrorCallback errorCallback) {
		enqueue(request, null, resultCallback, errorCallback);
	}

	/**
	 * 约定cacheCallback为null时，对应的cacheType不读缓存
	 */
	public void enqueue(RequestConfig request, CacheCallback cacheCallback, ResultCallback resultCallback,
			ErrorCallback errorCallback) {
		enqueueFull(request, null, cacheCallback, false, resultCallback, errorCallback);
	}

	/**
	 * 约定cacheCallback为null时，对应的cacheType不读缓存
	 */
	public void enqueueCacheFirst(RequestConfig request, CacheCallback cacheCallback, boolean cacheFirst,
			ResultCallback resultCallback, ErrorCallback errorCallback) {
		enqueueFull(request, null, cacheCallback, cacheFirst, resultCallback, errorCallback);
	}

	/**
	 * Each instance holds one request; calling this again replaces every field before the task is
	 * scheduled.
	 */
	public void enqueueFull(RequestConfig request, Object payload, CacheCallback cacheCallback, boolean cacheFirst,
			ResultCallback resultCallback, ErrorCallback errorCallback) {
		this.request = request;
		this.payload = payload;
		this.cacheCallback = cacheCallback;
		this.resultCallback = resultCallback;
		this.errorCallback = errorCallback;
		this.cacheFirst = cacheFirst;

		TaskExecutor.execute(TaskPriority.NET, this);
	}

	public Object getPayload() {
		return payload;
	}
}
