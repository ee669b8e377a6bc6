/*
 * Builds the share request on a worker thread, using the image URL captured when the task was
 * constructed.
 */
package cn.zenrevik.tingshu.wxapi;

class SendMessageTask implements Runnable {
	
	private final boolean timeline;
	private final String imgUrl = WeixinShare.mImgUrl;
	
	SendMessageTask(boolean timeline) {
		this.timeline = timeline;
	}

	@Override
	public void run() {
		WeixinShare.api.a(WeixinShare.buildMessage(timeline, imgUrl));
	}

}
