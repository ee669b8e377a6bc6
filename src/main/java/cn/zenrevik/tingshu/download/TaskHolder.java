/*
 * Holds the current cache worker and the state it was given. clear releases the worker, calling
 * pauseWaiting when that state is WAITING and pause(true) otherwise, then resets the holder to
 * empty with PAUSE. getTaskId gives 0 while empty.
 */
package cn.zenrevik.tingshu.download;

class TaskHolder {
	
	private DownloadState state = DownloadState.PAUSE;
	
	private DownloadWorker task;
	
	public TaskHolder() {
	}
	
	public TaskHolder(DownloadWorker task, DownloadState state) {
		this.state = state;
		this.task = task;
	}
	
	private void releaseTask()
	{
		if (task != null) {
			if (state == DownloadState.WAITING) {
				task.pauseWaiting();
			} else {
				task.pause(true);
			}
		}
	}
	
	public int getTaskId()
	{
		return task != null?task.getTaskId():0;
	}
	
	public DownloadWorker getTask()
	{
		return task;
	}
	
	public void clear()
	{
		releaseTask();
		state = DownloadState.PAUSE;
		task = null;
	}
	
	public boolean hasTask()
	{
		return task != null;
	}
}
