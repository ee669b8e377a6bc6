/*
 * Receives a task's result, as either a String or any object.
 */
package cn.zenrevik.tingshu.callback;

/**
 * 
 *结果回调接口。这个接口用于将任务执行的结果反馈给调用者
 */
public interface ResultCallback {
	void onResult(String result);
	void onResult(Object result);
}
