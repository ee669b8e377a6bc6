/*
 * Runnable posted to the request's Handler; it hands the decoded data to the owner's
 * resultCallback, read at run time.
 */
package cn.zenrevik.tingshu.request;

class ResultCallbackPoster implements Runnable {
	private final Object payload;
	final CachedHttpRequest owner;

	ResultCallbackPoster(CachedHttpRequest owner, Object payload) {
		this.owner = owner;
		this.payload = payload;
	}

	@Override
	public void run() {
		owner.resultCallback.onResult(payload);
	}
}
