/*
 * Creates each CachedHttpRequest with the codec from CodecFactory, one instance per request.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.codec.CodecFactory;

public class RequestFactory {
	public static CachedHttpRequest createRequest() {
		return new CachedHttpRequest(CodecFactory.getCodec());
	}
}
