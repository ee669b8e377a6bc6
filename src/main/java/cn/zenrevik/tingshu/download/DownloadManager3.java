package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;

import java.util.List;

/**
 * 下载管理接口类
 * 
 * 
 */
public interface DownloadManager3 {
	/**
	 * 获取所有的下载任务
	 * 
	 * @return 下载任务, List<DownloadBean>
	 */
	public List getAllTasks();

	/**
	 * 获取所有符合下载状态的任务
	 * 
	 * @param state 下载状态
	 * @return 下载任务列表, List<DownloadBean>
	 */
	public List getTasksByStatus(int state);

	/**
	 * 添加下载任务
	 * 
	 * @param task 任务内容
	 */
	public void addTask(DownloadBean task);

    /**
     * 批量添加下载任务
     * @param tasks 任务List
     */
	public void addTasks(List tasks);

	/**
	 * 删除下载任务
	 * 
	 * @param id 任务id
	 * @return 删除的任务bean
	 */
	public DownloadBean removeTask(int id);

	/**
	 * 根据id删除相应的下载任务
	 * 
	 * @param id 任务id
	 */
	public void deleteTask(int id);

	/**
	 * 根据id查询相应的下载任务
	 * 
	 * @param id 任务id
	 * @return 任务信息
	 */
	public DownloadBean getTask(int id);

	/**
	 * 根据id更新下载任务
	 * 
	 * @param task 新任务信息
	 * @param immediate 是否立即保存
	 */
	public boolean updateTask(DownloadBean task, boolean immediate);

	/**
	 * 使下载任务在开始下载，或者继续下载
	 * 
	 * @param id 指定的下载任务
	 */
	public void startTask(int id);

	/**
	 * 重试下载任务
	 * 
	 * @param id 指定的下载任务
	 */
	public void retryTask(int id);

	/**
	 * 取消下载任务
	 * 
	 * @param id 指定的下载任务
	 */
	public void cancelTask(int id);

	/**
	 * 暂停下载任务
	 * 
	 * @param id 指定的下载任务
	 */
	public void pauseTask(int id);

	/**
	 * 恢复下载任务
	 * 
	 * @param id 指定的下载任务
	 */
	public void resumeTask(int id);

	/**
	 * 将下载任务移到所在队列的最前或最后
	 * 
	 * @param id 指定的下载任务
	 * @param toTop 是否移到最前
	 */
	public void moveTask(int id, boolean toTop);

	/**
	 * 清空所有任务
	 */
	public void clearAll();

	/**
	 * 获取文件存储路径
	 */
	public String getDirectory();
}
