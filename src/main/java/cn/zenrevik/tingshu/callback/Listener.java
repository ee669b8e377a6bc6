/*
 * Callback pair notified when some operation starts and when it stops.
 */
package cn.zenrevik.tingshu.callback;

/**
 * 
 *监听器接口。
 *
 */
public interface Listener {
	void onStart();
	void onStop();
}
