/*
 * Runnable posted to the request's Handler; it hands the failed CodedText to the owner's
 * errorCallback, which it reads at run time.
 */
package cn.zenrevik.tingshu.request;

import cn.zenrevik.tingshu.tag.CodedText;

class ErrorCallbackPoster implements Runnable {
	private final CodedText response;
	final CachedHttpRequest owner;

	ErrorCallbackPoster(CachedHttpRequest owner, CodedText response) {
		this.owner = owner;
		this.response = response;
	}

	@Override
	public void run() {
		owner.errorCallback.onError(response);
	}
}
