/*
 * Keeps every chapter download as a DownloadWorker indexed by id and by book, loads them from the
 * database on first use, and starts a new download only when hasActiveDownload finds none running,
 * while a separate cache worker buffers audio for playback. Public DownloadController calls change
 * modes, states and files, and persist beans through DatabaseManager. The package-level methods
 * onTaskStateChanged, postProgress and notifyProgress post events on EventBus. When a download
 * finishes, fails or pauses, finishTask drops it from activeTaskIds and startNextTask picks the
 * next WAITING worker, first in the same book and then in getAllTasks book order. The maps are
 * static and used by the single instance from getInstance.
 */
package cn.zenrevik.tingshu.download;

import android.os.Handler;
import android.util.SparseIntArray;

import cn.zenrevik.tingshu.comparator.DefaultComparator;
import cn.zenrevik.tingshu.comparator.PriorityComparator;
import cn.zenrevik.tingshu.database.DatabaseManager;
import cn.zenrevik.tingshu.bean.BookItem;
import cn.zenrevik.tingshu.bean.DownloadBean;
import cn.zenrevik.tingshu.event.EventBus;
import cn.zenrevik.tingshu.event.EventType;
import cn.zenrevik.tingshu.observer.DownloadObserver;
import cn.zenrevik.tingshu.player.Player;
import cn.zenrevik.tingshu.util.AppDirectories;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.StringUtil;
import cn.zenrevik.tingshu.util.TipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;


public class DownloadManager implements DownloadController {
    private static DownloadManager instance;

    /**
     * Ids of workers passed to startTask, the cache worker included; finish, pause, cancel and
     * delete paths remove ids, pauseWaiting empties the set, and hasActiveDownload reads it.
     */
    private static HashSet activeTaskIds = new HashSet();
    /**
     * Every known worker keyed by bean rid, whether cache or download mode; every lookup by id
     * goes through this map.
     */
    private static HashMap tasksById = new HashMap();
    /**
     * Per-book worker lists keyed by tableId; list order decides which WAITING worker
     * findNextWaiting picks, and removeTask drops a key once its list is empty.
     */
    private static HashMap tasksByGroup = new HashMap();
    /**
     * The one cache worker buffering for playback; pauseCache releases it before another worker
     * takes its place.
     */
    private TaskHolder activeTask = new TaskHolder();
    /**
     * Set by pauseWaiting to the book id it was given.
     */
    int currentGroup = 0;
    /**
     * Passed to every worker this class creates.
     */
    private Handler handler = new DownloadHandler(this);

    /**
     * The id is recorded before the start, so hasActiveDownload counts the worker from this point;
     * a null task is ignored.
     */
    private void startTask(DownloadWorker task) {
        if (task != null && activeTaskIds != null) {
            activeTaskIds.add(task.getTaskId());
            task.start();
        }
    }

    private DownloadManager() {
    }

    /**
     * Takes a DownloadState ordinal; a value outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    void onTaskStateChanged(DownloadBean task, int state) {
        DownloadState ds = DownloadState.values()[state];
        Logger.d("下载", task.name + ":  " + ds);
        // COMPELETED, FAILED and PAUSE end the run, so finishTask frees the slot and may start the
        // next download before the event is posted.
        switch (ds) {
            case COMPELETED:
            case FAILED:
            case PAUSE:
                finishTask(task);
                break;
            default:
                break;
        }

        EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD,
                new StateChangeTask(this, task, ds));
    }

    /**
     * Inserts the task before the first worker with a higher index, so each group stays in
     * ascending chapter order. Equal indexes go after the existing ones. For example, inserting
     * 5 into [4, 6] puts it at list position 1.
     */
    private void addTask(DownloadWorker task) {
        if (task != null) {
            int rid = task.getTaskId();
            tasksById.put(rid, task);
            int group_id = task.getSourceId();
            List tasks = (List) tasksByGroup.get(Integer.valueOf(group_id));
            if (tasks != null) {
                boolean sorted=false;
                int index=task.getTask().index;
                for(int i=0;i<tasks.size();i++){
                    if(index<((DownloadWorker)tasks.get(i)).getTask().index){
                        tasks.add(i,task);
                        sorted=true;
                        break;
                    }
                }
                if(!sorted)
                    tasks.add(task);
            }else {
                ArrayList group = new ArrayList();
                group.add(task);
                tasksByGroup.put(Integer.valueOf(group_id), group);
            }
        }
    }

    /**
     * Posts a progress value with the bean to OBSERVER_DOWNLOAD listeners, while notifyProgress
     * sends the bean alone.
     */
    final void postProgress(DownloadBean bean, int progress) {
        EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD,
                new IndexedStateTask(this, bean, progress));
    }

    /**
     * Builds workers and files them by tableId, one tableId per pass, recursing on the rest: for
     * tableIds [7, 7, 9, 7] the first pass makes three workers for book 7 and a recursive call
     * handles book 9.
     */
    private void addWorkers(List beans) {
        if (beans == null)
            return;
        List swap = new ArrayList();
        List workers = new ArrayList();
        boolean needSort = false;
        int tableId = 0;
        for (DownloadBean bean : (List<DownloadBean>) beans) {
            // The group key comes from the first bean; while it is still 0, the next bean's
            // tableId replaces it.
            if (tableId == 0) {
                tableId = bean.tableId;
            }
            if (tableId != bean.tableId) {
                swap.add(bean);
                continue;
            }
            DownloadWorker task = new DownloadWorker(bean, handler);
            tasksById.put(bean.rid, task);
            if (bean.index == 0) {
                needSort = true;
            }
            workers.add(task);
        }


        if (swap.size() != 0) {
            addWorkers(swap);
        }

        if (workers.size() != 0) {
            // The book's existing workers are merged in, so the stored list is replaced by the
            // sorted union.
            List old = (List) tasksByGroup.get(Integer.valueOf(tableId));
            if (old != null) {
                workers.addAll(old);
            }

            // If any bean lacks an index, the whole merged group, old workers included, is sorted
            // by PriorityComparator.
            if (needSort) {
                Collections.sort(workers, PriorityComparator.getInstance());
            } else {
                Collections.sort(workers, DefaultComparator.getInstance());
            }
            tasksByGroup.put(Integer.valueOf(tableId), workers);
        }
    }

    /**
     * Checks the bean against the disk and resets it with resetTask when its files are gone: a
     * completed bean needs its temp or final file, and any other bean with downloaded bytes needs
     * its temp file. The same bean is returned, changed in place.
     */
    private DownloadBean refreshTask(DownloadBean bean) {
        if (bean == null)
            return null;
        if (bean.status == DownloadState.COMPELETED) {
            if (!FileUtils.existsSafely(bean.tempPath)
                    && !FileUtils.existsSafely(bean.filePath)) {
                resetTask(bean);
            }
        } else {
            if (bean.downloadedLength != 0 && !FileUtils.existsSafely(bean.tempPath)) {
                resetTask(bean);
            }
        }

        return bean;
    }

    /**
     * Unregisters a worker from both maps, and a book whose list becomes empty loses its key, so
     * tasksByGroup holds no empty lists.
     */
    private void removeTask(DownloadWorker task) {
        if (task != null) {
            tasksById.remove(Integer.valueOf(task.getTaskId()));
            int group_id = task.getSourceId();
            if (tasksByGroup.containsKey(Integer.valueOf(group_id))) {
                List tasks = (List) tasksByGroup.get(Integer.valueOf(group_id));
                tasks.remove(task);
                if (tasks.size() == 0) {
                    tasksByGroup.remove(Integer.valueOf(group_id));
                }
            }
        }
    }

    /**
     * The first call creates the instance and runs init to load stored tasks; later calls return
     * the same object.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            instance.init();
        }
        return instance;
    }

    /**
     * Marks the bean paused with nothing downloaded and saves that, so a later run starts from
     * zero.
     */
    private void resetTask(DownloadBean bean) {
        bean.status = DownloadState.PAUSE;
        bean.downloadedLength = 0;
        bean.progress = 0;
        DatabaseManager.getInstance().updateLoadDetail(bean);
    }

    /**
     * Runs only when no download-mode worker is active; it prefers the next WAITING worker of the
     * finished bean's book, then the first book in getAllTasks order that has one.
     */
    private void startNextTask(DownloadBean bean) {
        if (!hasActiveDownload()) {
            Logger.d("下载","start next task");
            DownloadWorker next = findNextWaiting(bean.tableId);
            if (next != null) {
                startTask(next);
            } else {
                startNextWaiting();
            }
        }
    }

    /**
     * If the bean is the current cache worker, the holder is cleared, which makes TaskHolder pause
     * it. Every id leaves activeTaskIds, and only beans whose mode matches DOWNLOAD trigger the
     * next download.
     */
    private void finishTask(DownloadBean bean) {
        if (bean.loader.matches(StorageType.CACHE) && bean.rid == activeTask.getTaskId()) {
            Logger.d("下载","CACHE RELEASE");
            activeTask.clear();
        }
        activeTaskIds.remove(bean.rid);
        if (bean.loader.matches(StorageType.DOWNLOAD)) {
            startNextTask(bean);
        }
    }

    private boolean hasActiveDownload()  //查找网络下载id集合中是否有现在正在下载数据
    {
        boolean has = false;
        for (Iterator iter = activeTaskIds.iterator(); iter.hasNext(); ) {
            Integer rid = (Integer) iter.next();
            DownloadWorker task = (DownloadWorker) tasksById.get(rid.intValue());
            // Ids without a worker are skipped, and workers whose mode does not match DOWNLOAD do
            // not count, so they never block a new download.
            if (task == null) {
                continue;
            }
            DownloadBean bean = task.getTask();
            if (bean != null && bean.loader.matches(StorageType.DOWNLOAD)) {
                has = true;
                break;
            }
        }
        return has;

    }

    /**
     * Starts at most one worker: the first WAITING download of the first book, in getAllTasks
     * order, that has one. Nothing happens while a download is active or when no book has download
     * tasks.
     */
    private void startNextWaiting() {
        if (!hasActiveDownload()) {
            List all = getAllTasks();
            if (all != null && all.size() != 0) {
                for (Iterator iter = all.iterator(); iter.hasNext(); ) {
                    BookItem item = (BookItem) iter.next();
                    DownloadWorker next = findNextWaiting(item.tableId);
                    if (next == null) {
                        continue;
                    }
                    startTask(next);
                    break;
                }

            }
        }
    }

    /**
     * Logs the bean's current progress and posts it to OBSERVER_DOWNLOAD listeners.
     */
    void notifyProgress(DownloadBean bean) {
        Logger.d("下载", bean.name + " 下载进度:  " + bean.progress);
        EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new ProgressTask(this, bean));
    }


    /**
     * Drops the current cache worker from activeTaskIds and clears the holder, which pauses it;
     * runs before a different task becomes the cache worker.
     */
    private void pauseCache() {
        if (activeTask != null && activeTask.hasTask()) {
            Logger.d("下载", "暂停正在缓存：");
            activeTaskIds.remove(Integer.valueOf(activeTask.getTaskId()));
            activeTask.clear();
        }
    }

    /**
     * Turns a Cache bean into CAndD so that it is also kept as a download, and returns whether it
     * changed so callers persist it. A completed cache file is copied or moved to the new local
     * path, and an unfinished bean that is not running becomes WAITING for the scheduler.
     */
    private boolean upgradeToCAndD(DownloadBean bean) {
        if (bean.loader != DownloadMode.Cache) {
            return false;
        }
        bean.loader = DownloadMode.CAndD;
        bean.filePath = getLocalPath(bean);
        if (bean.status == DownloadState.COMPELETED) {
            if (Player.getInstance().isCurrentTrack(bean.rid))  //如果是当前播放的，则直接复制缓存文件
            {
                FileUtils.copyFile(bean.tempPath, bean.filePath);
            } else {
                // Any other completed cache file is moved, leaving one copy at filePath.
                FileUtils.moveFile(bean.tempPath, bean.filePath);
            }
        } else if (bean.status != DownloadState.DOWNLODING) {
            bean.status = DownloadState.WAITING;
        }
        return true;
    }

    private void init() //获取本地下载数据库数据并填充到集合
    {
        List db = DatabaseManager.getInstance().getAllLoadDetails();
        if (db != null) {
            for (Iterator iter = db.iterator(); iter.hasNext(); ) {
                DownloadBean bean = (DownloadBean) iter.next();
                // No worker runs at startup, so unfinished download-mode beans are shown as
                // paused.
                if (bean.loader.matches(StorageType.DOWNLOAD)) {
                    if (bean.status != DownloadState.COMPELETED) {
                        bean.status = DownloadState.PAUSE;
                    }
                }
                if (bean.fileLength != 0) {
                    // The percentage uses double arithmetic and is capped at 100: 3,000 of 12,000
                    // bytes gives 25. A zero fileLength skips this step, which avoids dividing by
                    // zero.
                    int progress = (int) (bean.downloadedLength * 100.0 / bean.fileLength);
                    if (progress > 100)
                        progress = 100;
                    bean.progress = progress;
                }
            }
            addWorkers(db);
        }
        // appObserver is already set here, because field initializers run in the constructor
        // before getInstance calls init.
        EventBus.getInstance().attach(EventType.OBSERVER_APP, appObserver);
    }

    /**
     * Receives OBSERVER_APP events once init attaches it.
     */
    private DownloadObserver appObserver = new TaskFinishListener(this);

    /**
     * Writes each active bean still in DOWNLODING state to the database in one batch, so its
     * progress is kept; ids without a worker are skipped.
     */
    private void collectDownloading() {
        List downloading = new ArrayList();
        for (Iterator iterator = activeTaskIds.iterator(); iterator.hasNext(); ) {
            Integer id = (Integer) iterator.next();
            DownloadWorker worker = (DownloadWorker) tasksById.get(id);
            if (worker != null) {
                DownloadBean bean = worker.getTask();
                if (bean != null) {
                    if (bean.status == DownloadState.DOWNLODING) {
                        downloading.add(bean);
                    }
                }
            }
        }
        DatabaseManager.getInstance().updateLoadDetails(downloading);
    }

    /**
     * Marks every WAITING worker in every book as failed, not only those of group_id, then empties
     * activeTaskIds and posts an update with -1 instead of a book id. group_id is only stored in
     * currentGroup.
     */
    final void pauseWaiting(int group_id) {
        currentGroup = group_id;
        List news = new ArrayList();
        for (Iterator iter = tasksById.entrySet().iterator(); iter.hasNext(); ) {
            java.util.Map.Entry e = (java.util.Map.Entry) iter.next();
            DownloadWorker task = (DownloadWorker) e.getValue();
            if (task.getState() == DownloadState.WAITING) {
                task.markFailed();
                news.add(task.getTask());
            }
        }
        activeTaskIds.clear();
        notifyGroupUpdate(-1);
    }

    /**
     * Resumes every FAILED worker in every book. If there was any, it starts group_id's first
     * unfinished download when none is active, restarts the cache worker if the holder has one,
     * and posts an update with -1.
     */
    final void retryFailed(int group_id) {
        List news = new ArrayList();
        for (Iterator iter = tasksById.entrySet().iterator(); iter.hasNext(); ) {
            java.util.Map.Entry e = (java.util.Map.Entry) iter.next();
            DownloadWorker task = (DownloadWorker) e.getValue();
            if (task.getState() == DownloadState.FAILED) {
                task.resume(false);
                news.add(task.getTask());
            }
        }
        if (news.size() != 0) {
            startGroup(group_id);
            if (activeTask != null && activeTask.hasTask()) {
                startTask(activeTask.getTask());
            }
            notifyGroupUpdate(-1);
        }
    }

    /**
     * Starts the book's first unfinished download-mode worker only when no download is active, and
     * calls resume(false) on the others instead of startTask, which keeps them out of
     * activeTaskIds. For [done, A, B] with nothing active, A starts and B is resumed; with a
     * download already active, both A and B are resumed.
     */
    private void startGroup(int group_id) {
        List list = (List) tasksByGroup.get(Integer.valueOf(group_id));
        if (list != null) {
            boolean active = hasActiveDownload();
            Logger.d("下载", "StartALlTASK::" + active);
            DownloadWorker firstWaiting = null;
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                DownloadWorker worker = (DownloadWorker) iter.next();
                if (worker.getState() != DownloadState.COMPELETED) {
                    if (worker.getTask().loader.matches(StorageType.DOWNLOAD)) {
                        if (!active) {
                            firstWaiting = worker;
                            active = true;
                        } else {
                            worker.resume(false);
                        }
                    }
                }
            }

            if (firstWaiting != null) {
                startTask(firstWaiting);
            }
        }
    }

    /**
     * Returns the first worker in list order that is WAITING and whose mode matches DOWNLOAD, or
     * null for an unknown book or when none is waiting.
     */
    private DownloadWorker findNextWaiting(int group_id) {
        List list = (List) tasksByGroup.get(Integer.valueOf(group_id));
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                DownloadWorker worker = (DownloadWorker) iter.next();
                DownloadBean bean = worker.getTask();
                if (bean != null && worker.getState() == DownloadState.WAITING && bean.loader.matches(StorageType.DOWNLOAD)) {
                    return worker;
                }
            }

        }
        return null;
    }

    /**
     * Posts the book id, or -1 from the retry and pause-all paths, to OBSERVER_DOWNLOAD listeners.
     */
    private void notifyGroupUpdate(int group_id) {
        Logger.d("下载", "更新全书：" + group_id);
        EventBus.getInstance().post(EventType.OBSERVER_DOWNLOAD, new IdTask(this, group_id));
    }

    /**
     * For example, id 42 with an empty format gives "42.aac.ktmp" inside the play cache directory.
     */
    public String getTempFilePath(int id, String fmt) {
        StringBuilder path = new StringBuilder(AppDirectories
                .getDirectory(AppDirectories.KWDIR_PLAYCACHE));
        path.append(File.separator).append(id).append(".");
        // A given format goes between the id and the suffix: id 42 with "mp3" gives "42.mp3.ktmp".
        if (StringUtil.isEmpty(fmt)) {
            path.append("aac.ktmp");
        } else {
            path.append(fmt).append(".ktmp");
        }
        return path.toString();
    }

    /**
     * Resolves the book's folder under the save_dir preference, or under the default download
     * directory when that is unset, and creates the folder if missing. An empty subdir, or one
     * that resolves outside the base such as "../x" or ".", falls back to the "综合" folder.
     */
    public String getSaveDir(String subdir) {
        String path = Preferences.getString("save_dir");
        if (StringUtil.isEmpty(path)) {
            path = AppDirectories
                    .getDirectory(AppDirectories.KWDIR_DOWNLOAD);
        }
        if (StringUtil.isEmpty(subdir)) {
            subdir = "综合";
        }
        File dir = new File(path + "/" + subdir + "/");
        if (!isInsideDir(new File(path), dir)) {
            dir = new File(path + "/" + "综合" + "/");
        }
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Compares canonical paths with a separator added to the base, so "/a/bc" is not taken as
     * inside "/a/b". The base itself counts as outside, and an IOException gives false, which
     * makes callers fall back.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator)
                    ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the book's download-mode beans in list order, each checked by refreshTask; null for
     * an unknown book, and an empty list when none of its workers matches DOWNLOAD.
     */
    @Override
    public List getTasksByBook(int group_id) {
        List list = (List) tasksByGroup.get(Integer.valueOf(group_id));
        if (list != null) {
            List ret = new ArrayList();

            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                DownloadWorker worker = (DownloadWorker) iter.next();
                DownloadBean e = worker.getTask();
                if (e != null && e.loader.matches(StorageType.DOWNLOAD)) {
                    ret.add(refreshTask(e));
                }
            }
            return ret;
        }

        return null;
    }

    @Override
    public void clearAll() {
        collectDownloading();  //暂停将当前在下载的任务集合存入数据库
        // The cache worker is then released through the holder.
        if (activeTask != null)
            activeTask.clear();
    }

    /**
     * Makes the bean the cache worker for playback. An id already in activeTaskIds is left alone,
     * and a new id gets a saved Cache bean and a new worker. A known worker is restarted unless it
     * is already buffering or its final file exists.
     */
    @Override
    public void addTask(DownloadBean bean) {
        Logger.d("下载", "缓存：" + bean.name);
        if (activeTaskIds.contains(bean.rid))
            return;

        //查找内存中id模型里面有无此id，有则直接更改标示位
        DownloadWorker task = (DownloadWorker) tasksById.get(bean.rid);
        if (task == null) {
            bean.loader = DownloadMode.Cache;
            bean.status = DownloadState.WAITING;
            DatabaseManager.getInstance().saveLoadDetail(bean);
            task = new DownloadWorker(bean, handler);  //同时加载进模型
            addTask(task);
            // The previous cache worker is paused before this one replaces it in the holder.
            pauseCache();
            // Stored with PAUSE, so a later clear calls pause(true) on it rather than
            // pauseWaiting.
            activeTask = new TaskHolder(task, DownloadState.PAUSE);
            startTask(task);
        } else {
            DownloadBean existing = task.getTask();
            if (existing == null) {
                // A worker without a bean is discarded and the call repeats, which now takes the
                // new-worker branch.
                removeTask(task);
                addTask(bean);
            } else {
                if (existing.loader.matches(StorageType.CACHE)
                        && task.isRunning()) {
                    Logger.d("下载", "已经开始缓冲，不用重复开启");
                    return;
                }
                // A completed worker whose final file exists is only reported, not restarted.
                if (task.getState() == DownloadState.COMPELETED
                        && FileUtils.existsSafely(existing.filePath)) {
                    Logger.d("下载", "已经缓冲完成，不用重复缓冲");
                    notifyProgress(existing);
                    return;
                }
                // A download-only bean that is now also cached becomes CAndD and is saved.
                if (existing.loader == DownloadMode.Download) {
                    existing.loader = DownloadMode.CAndD;
                    DatabaseManager.getInstance().updateLoadDetail(existing);
                }
                pauseCache();
                // The holder keeps the worker's current state, so if that state is WAITING, a
                // later clear calls pauseWaiting instead of pause.
                activeTask = new TaskHolder(task, task.getState());
                startTask(task);
            }
        }
    }

    /**
     * New ids become WAITING Download beans with a local path; addWorkers groups them and they are
     * saved in one batch. Known Cache beans are upgraded to CAndD and updated, and
     * startNextWaiting then starts at most one download.
     */
    @Override
    public void addTasks(List beans) {
        List swap = new ArrayList();
        List updates = new ArrayList();
        for (Iterator iter = beans.iterator(); iter.hasNext(); ) {
            DownloadBean bean = (DownloadBean) iter.next();

            DownloadWorker task = (DownloadWorker) tasksById.get(bean.rid);
            if (task == null) {
                bean.loader = DownloadMode.Download;
                bean.status = DownloadState.WAITING;
                bean.filePath = getLocalPath(bean);
                swap.add(bean);
                continue;
            }

            // For a known id the worker's own bean is used, and the passed bean is ignored.
            bean = task.getTask();
            if (upgradeToCAndD(bean))
                updates.add(bean);
        }

        addWorkers(swap);
        DatabaseManager.getInstance().saveLoadDetails(swap);
        DatabaseManager.getInstance().updateLoadDetails(updates);
        startNextWaiting();
    }

    /**
     * Always returns true. An active Cache bean is upgraded to CAndD in place, without a restart.
     * An inactive unknown id gets a saved WAITING Download worker inserted in index order, and an
     * inactive known Cache bean is upgraded. isStart runs startNextWaiting only on the inactive
     * path.
     */
    @Override
    public boolean updateTask(DownloadBean newbean, boolean isStart) {
        if (activeTaskIds.contains(newbean.rid)) {
            DownloadWorker activeDownloader = (DownloadWorker) tasksById.get(newbean.rid);
            DownloadBean bean = activeDownloader.getTask();
            if (bean.loader == DownloadMode.Cache) {
                if (bean.rid == newbean.rid) {
                    bean.loader = DownloadMode.CAndD;
                    DatabaseManager.getInstance().updateLoadDetail(bean);
                }
            }
        } else {
            DownloadWorker oldWorker = (DownloadWorker) tasksById.get(newbean.rid);
            if (oldWorker == null) {
                newbean.loader = DownloadMode.Download;
                newbean.status = DownloadState.WAITING;
                DatabaseManager.getInstance().saveLoadDetail(newbean);
                oldWorker = new DownloadWorker(newbean, handler);
                addTask(oldWorker);
            } else {
                DownloadBean bean = oldWorker.getTask();
                if (upgradeToCAndD(bean)) {
                    DatabaseManager.getInstance().updateLoadDetail(bean);
                }
            }
            if (isStart) {
                startNextWaiting();
            }
        }
        return true;
    }

    /**
     * Returns null for unknown ids and for beans whose mode does not match DOWNLOAD; otherwise it
     * returns the bean after refreshTask.
     */
    @Override
    public DownloadBean getDownloadTask(int id) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        if (task == null) {
            return null;
        } else {
            DownloadBean e = task.getTask();
            if (e.loader.matches(StorageType.DOWNLOAD)) {
                return refreshTask(e);
            }
        }
        return null;
    }

    /**
     * Deletes Cache-only tasks, their workers and their files, except the current track, and
     * returns a message with the file count and the freed size. Missing files and directories are
     * not counted.
     */
    @Override
    public String clearCache() {
        int currentId = Player.getInstance().getCurrentTrackId();
        List released = new ArrayList();

        for (Iterator iter = tasksById.entrySet().iterator(); iter.hasNext(); ) {
            java.util.Map.Entry e = (java.util.Map.Entry) iter.next();
            DownloadWorker w = (DownloadWorker) e.getValue();

            if (w == null) {
                continue;
            }
            DownloadBean bean = w.getTask();
            //当前文件不能删除
            if (bean != null && bean.loader == DownloadMode.Cache && bean.rid != currentId) {
                // A running cache worker is paused before its temp file is deleted.
                if (w.isRunning()) {
                    w.pause(false);
                }
                released.add(bean);
            }
        }
        // Records are deleted in one batch before the workers leave the maps and their files are
        // removed.
        DatabaseManager.getInstance().deleteLoadDetails(released);
        long downloadSize = 0;
        int count = 0;
        for (Iterator iter = released.iterator(); iter.hasNext(); ) {
            DownloadBean bean = (DownloadBean) iter.next();
            removeTask((DownloadWorker) tasksById.get(bean.rid));
            activeTaskIds.remove(Integer.valueOf(bean.rid));
            File file = new File(bean.tempPath);
            if (!file.exists() || file.isDirectory()) {
                continue;
            }
            downloadSize += file.length();
            file.delete();
            count++;
        }
        return "已清除" + count + "个文件," + "为您清理" + TipUtil.formatSize(downloadSize) + "空间";

    }

    /**
     * An existing filePath is returned unchanged. Otherwise the name is "name.format" in the
     * book's save dir, and a missing format is set on the bean as "aac". If the name escapes the
     * dir, separators become '_'. For example, "a/../x" becomes "a_.._x.aac".
     */
    public String getLocalPath(DownloadBean bean) {
        if (bean == null) {
            return null;
        }
        if (StringUtil.isEmpty(bean.filePath)) {
            if (StringUtil.isEmpty(bean.format))
                bean.format = "aac";
            String fileName = String.format("%s.%s", bean.name, bean.format);
            // getSaveDir also creates the book folder, so working out a path has that side effect.
            File saveDir = new File(getSaveDir(bean.directory));
            File file = new File(saveDir, fileName);
            if (!isInsideDir(saveDir, file)) {
                fileName = fileName.replace('/', '_').replace('\\', '_');
                // A name that is still "." or ".." gets a "_" prefix: an empty name with format
                // "." gives "..", which resolves outside the folder and becomes "_..".
                if (fileName.equals(".") || fileName.equals("..")) {
                    fileName = "_" + fileName;
                }
                file = new File(saveDir, fileName);
            }
            return file.getAbsolutePath();
        }
        return bean.filePath;
    }

    /**
     * Unlike getDownloadTask, returns the bean whatever its mode, after refreshTask.
     */
    @Override
    public DownloadBean getTaskById(int id) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        if (task == null)
            return null;
        return refreshTask(task.getTask());
    }

    /**
     * Lists the stored books that still have download-mode workers and sets each one's
     * downloadCount; returns null when the database gives no list.
     */
    @Override
    public List getAllTasks() {
        List groups = DatabaseManager.getInstance().getLoadDirs();
        if (groups == null)
            return null;
        SparseIntArray map = new SparseIntArray();

        for (Iterator iter = tasksById.entrySet().iterator(); iter.hasNext(); ) {
            java.util.Map.Entry e = (java.util.Map.Entry) iter.next();
            DownloadWorker task = (DownloadWorker) e.getValue();
            if (task == null)
                continue;
            DownloadBean bean = task.getTask();
            if (bean.loader.matches(StorageType.DOWNLOAD)) {
                // Counts workers per tableId, and map.get gives 0 for a book not seen yet.
                map.put(bean.tableId, map.get(bean.tableId, 0) + 1);
            }
        }

        // i only advances when a book is kept, because remove shifts the rest left: [A with 3, B
        // with 0, C with 1] becomes [A, C] with counts 3 and 1.
        for (int i = 0; i < groups.size(); ) {
            int count = map.get(((BookItem) groups.get(i)).tableId, 0);
            if (count > 0) {
                ((BookItem) groups.get(i)).downloadCount = count;
                i++;
            } else
                groups.remove(i);
        }

        return groups;
    }

    /**
     * Stops the task and deletes its record. When the preference is on (the default), its files
     * are deleted as well, and so is the book's folder once it is empty and no other task of the
     * book is left.
     */
    @Override
    public void cancelTask(int id) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        if (task != null) {
            // The worker is stopped before its files are deleted.
            task.stop();
            if (Preferences.getBoolean("sp_del_download_with_file", true)) {
                DownloadBean bean = task.getTask();
                if (bean != null) {
                    FileUtils.deleteRecursive(bean.tempPath);
                    FileUtils.deleteRecursive(bean.filePath);
                }
                // The book's list still holds this task here, because removeTask runs later, so a
                // size of 1 means it is the book's last task.
                if (((List) tasksByGroup.get(Integer.valueOf(task.getSourceId()))).size() == 1)
                    FileUtils.deleteEmptyDirectory(getSaveDir(bean.directory));
            }


            // The record, the map entries and the active id are removed whether or not files were
            // deleted.
            DatabaseManager.getInstance().deleteLoadDetail(id);
            removeTask(task);
            activeTaskIds.remove(Integer.valueOf(id));
        }
    }

    /**
     * Only a worker that is neither completed nor paused is paused; finishTask then removes its id
     * and, for a download-mode bean, may start the next WAITING download.
     */
    @Override
    public void pauseTask(int id) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        if (task != null && task.getState() != DownloadState.COMPELETED
                && task.getState() != DownloadState.PAUSE) {
            task.pause(false);
            finishTask(task.getTask());
        }
    }

    /**
     * A worker that is not downloading or completed is queued with resume(true) while another
     * download is active, or started at once otherwise; unknown ids are ignored.
     */
    @Override
    public void resumeTask(int id) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        if (task == null)
            return;
        if (task != null && task.getState() != DownloadState.DOWNLODING
                && task.getState() != DownloadState.COMPELETED) {
            if (hasActiveDownload()) {
                task.resume(true);
            } else {
                startTask(task);
            }
        }
    }

    /**
     * Moves the task to the front or the end of its book's list, the order findNextWaiting
     * follows.
     */
    @Override
    public void moveTask(int id, boolean toTop) {
        DownloadWorker task = (DownloadWorker) tasksById.get(id);
        List tasks = task == null ? null : (List) tasksByGroup.get(Integer.valueOf(task.getSourceId()));
        // remove returns false for a task missing from its list, which leaves the list unchanged;
        // the end position is taken after the removal.
        if (tasks != null && tasks.remove(task)) {
            tasks.add(toTop ? 0 : tasks.size(), task);
        }
    }

    /**
     * Starts the book through startGroup, then posts an update for it.
     */
    @Override
    public void startBook(int group_id) {
        startGroup(group_id);
        notifyGroupUpdate(group_id);
    }

    /**
     * Pauses every unfinished download-mode worker of the book and drops its id from
     * activeTaskIds, so hasActiveDownload no longer sees them and startNextWaiting may start a
     * waiting download elsewhere.
     */
    @Override
    public void pauseBook(int group_id) {
        List list = (List) tasksByGroup.get(Integer.valueOf(group_id));
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                DownloadWorker worker = (DownloadWorker) iter.next();
                if (worker.getState() != DownloadState.COMPELETED && worker.getTask().loader.matches(StorageType.DOWNLOAD)) {
                    worker.pause(false);
                    activeTaskIds.remove(Integer.valueOf(worker.getTaskId()));
                }
            }
            notifyGroupUpdate(group_id);
            startNextWaiting();
        }
    }

    /**
     * Records are deleted first and each worker is stopped. The folder comes from the first bean
     * with a directory and is deleted after the files.
     */
    @Override
    public void deleteBook(int group_id) {
        List list = (List) tasksByGroup.get(Integer.valueOf(group_id));
        if (list != null) {
            DatabaseManager.getInstance().deleteLoadDetailsByDir(group_id);
            String filePath = null;
            boolean gotPath = false;
            for (Iterator iter = list.iterator(); iter.hasNext(); ) {
                DownloadWorker worker = (DownloadWorker) iter.next();
                int id = worker.getTaskId();
                worker.stop();
                if (Preferences.getBoolean("sp_del_download_with_file", true)) {
                    DownloadBean bean = worker.getTask();
                    if (!gotPath) {
                        if (!StringUtil.isEmpty(bean.directory)) {
                            filePath = getSaveDir(bean.directory);
                            gotPath = true;
                        }
                    }
                    if (bean != null) {
                        FileUtils.deleteRecursive(bean.tempPath);
                        FileUtils.deleteRecursive(bean.filePath);
                    }
                }
                // Each id leaves both the active set and the id map here, and the whole book list
                // is dropped after the loop.
                activeTaskIds.remove(Integer.valueOf(id));
                tasksById.remove(Integer.valueOf(id));
            }
            tasksByGroup.remove(Integer.valueOf(group_id));
            FileUtils.deleteRecursive(filePath);
            // With this book gone, the next WAITING download of another book may start.
            startNextWaiting();
        }
    }


}
