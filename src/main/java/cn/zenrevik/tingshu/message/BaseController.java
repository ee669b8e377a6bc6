package cn.zenrevik.tingshu.message;

/**
 * 交给观察者的事件。EventBus 先把观察者放进 observer，再调用 call()。
 */
public abstract class BaseController {
	public Object observer;

	public abstract void call();
}
