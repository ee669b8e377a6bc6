package cn.zenrevik.tingshu.task;

/**
 * 放进 TaskExecutor 执行的请求，run() 调用 execute()
 */
public abstract class BaseRequest implements Runnable {

	@Override
	public void run() {
		execute();
	}

	public abstract void execute();
}
