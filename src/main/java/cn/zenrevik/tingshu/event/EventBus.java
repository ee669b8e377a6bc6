package cn.zenrevik.tingshu.event;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.tingshu.message.BaseController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按 EventType 分组的观察者。一个事件交给该组的每个观察者：先把观察者放进事件的 observer，再调用 call()。
 */
public class EventBus {
	private static EventBus instance = new EventBus();
	private HashMap<EventType, List<Object>> observers = new HashMap<EventType, List<Object>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public static EventBus getInstance() {
		return instance;
	}

	public synchronized void attach(EventType type, Object observer) {
		List<Object> list = observers.get(type);
		if (list == null) {
			list = new ArrayList<Object>();
			observers.put(type, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	/**
	 * 在当前线程通知
	 */
	public void dispatch(EventType type, BaseController event) {
		List<Object> list;
		synchronized (this) {
			list = observers.get(type) == null ? null : new ArrayList<Object>(observers.get(type));
		}
		if (list != null) {
			for (Object observer : list) {
				event.observer = observer;
				event.call();
			}
		}
	}

	/**
	 * 在主线程通知
	 */
	public void post(final EventType type, final BaseController event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(type, event);
			}
		});
	}

	/**
	 * 在主线程执行事件本身
	 */
	public void post(final BaseController event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				event.call();
			}
		});
	}
}
