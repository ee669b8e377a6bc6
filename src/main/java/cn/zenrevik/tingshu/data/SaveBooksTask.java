package cn.zenrevik.tingshu.data;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.bean.SongInfo;
import cn.zenrevik.tingshu.bean.SortableFile;
import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.sort.ChapterOrder;
import cn.zenrevik.tingshu.util.FileUtils;
import cn.zenrevik.tingshu.util.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把选中的文件夹导入为本地书：每个文件夹一本书，其中的音频文件为章节。导入后保存并回调全部本地书。
 * cancelSave() 之后不再导入后面的文件夹。
 */
class SaveBooksTask implements Runnable {
	private static final String[] AUDIO_SUFFIXES = { ".mp3", ".aac", ".wma" };
	final LocalBookManager manager;
	private final ResultCallback callback;
	private final List folders;

	SaveBooksTask(LocalBookManager manager, ResultCallback callback, List folders) {
		this.manager = manager;
		this.callback = callback;
		this.folders = folders;
	}

	/**
	 * 文件夹中的音频文件按章节顺序排好；没有音频文件时为 null
	 */
	private List readChapters(File folder, int bookId) {
		File[] files = FileUtils.listFilesBySuffix(folder.getPath(), AUDIO_SUFFIXES);
		if (files == null || files.length == 0) {
			return null;
		}
		List chapters = new ArrayList();
		for (File file : files) {
			if (file.isFile()) {
				SongInfo chapter = new SongInfo();
				chapter.rid = file.getPath().hashCode() & 0x7fffffff;
				chapter.songId = bookId;
				chapter.name = file.getName();
				chapter.localPath = file.getPath();
				chapters.add(chapter);
			}
		}
		Collections.sort(chapters, ChapterOrder.comparator());
		return chapters.size() == 0 ? null : chapters;
	}

	@Override
	public void run() {
		synchronized (manager) {
			if (manager.books == null) {
				manager.books = new ArrayList();
			}
			if (folders != null) {
				for (SortableFile folder : (List<SortableFile>) folders) {
					if (manager.saveCancelled) {
						break;
					}
					if (!folder.isChecked) {
						continue;
					}
					int bookId = folder.file.getPath().hashCode() & 0x7fffffff;
					List chapters = readChapters(folder.file, bookId);
					if (chapters == null) {
						continue;
					}
					BookInfo book = new BookInfo();
					book.tableId = bookId;
					book.type = BookInfo.LOCAL;
					book.title = folder.file.getName();
					book.description = folder.file.getPath();
					book.author = "本地资源";
					book.count = chapters.size();
					// 重新导入同一个文件夹时替换原来的书
					manager.books.remove(ListUtil.findFirst(manager.books, new BookIdMatcher(manager, bookId)));
					manager.books.add(book);
					manager.chaptersByBook.put(bookId, chapters);
				}
			}
			manager.saveLocalBookIndex();
			manager.notifyListener(callback, ListUtil.copy(manager.books));
		}
	}
}
