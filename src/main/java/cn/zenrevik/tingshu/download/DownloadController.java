package cn.zenrevik.tingshu.download;

import cn.zenrevik.tingshu.bean.DownloadBean;

import java.util.List;

/**
 * 下载管理接口类
 * 
 * 
 */
public interface DownloadController {
	/**
	 * 获取所有的下载任务
	 * 
	 * @return 下载任务, List<DownloadBean>
	 */
	public List getAllTasks();

	/**
	 * 获取一本书的下载任务
	 * 
	 * @param bookId 书的id
	 * @return 下载任务列表, List<DownloadBean>
	 */
	public List getTasksByBook(int bookId);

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
	 * 根据id查询相应的任务，缓存任务也算
	 * 
	 * @param id 任务id
	 * @return 任务信息
	 */
	public DownloadBean getTaskById(int id);

	/**
	 * 删除一本书的所有下载任务
	 * 
	 * @param bookId 书的id
	 */
	public void deleteBook(int bookId);

	/**
	 * 根据id查询相应的下载任务，仅用于播放的缓存任务不算
	 * 
	 * @param id 任务id
	 * @return 任务信息
	 */
	public DownloadBean getDownloadTask(int id);

	/**
	 * 根据id更新下载任务
	 * 
	 * @param task 新任务信息
	 * @param immediate 是否立即保存
	 */
	public boolean updateTask(DownloadBean task, boolean immediate);

	/**
	 * 暂停一本书所有未完成的下载任务
	 * 
	 * @param bookId 书的id
	 */
	public void pauseBook(int bookId);

	/**
	 * 开始下载一本书未完成的任务
	 * 
	 * @param bookId 书的id
	 */
	public void startBook(int bookId);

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
	 * 清除仅用于播放的缓存文件
	 * 
	 * @return 清除了多少文件和空间的提示
	 */
	public String clearCache();
}
