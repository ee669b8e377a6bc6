package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.message.BaseController;

/**
 * 经 EventBus 在主线程把结果交给回调
 */
class NotifyListenerTask extends BaseController {
	final LocalBookManager manager;
	private final ResultCallback callback;
	private final Object result;

	NotifyListenerTask(LocalBookManager manager, ResultCallback callback, Object result) {
		this.manager = manager;
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void call() {
		callback.onResult(result);
	}
}
