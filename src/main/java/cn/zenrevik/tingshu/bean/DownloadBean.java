package cn.zenrevik.tingshu.bean;

import cn.zenrevik.tingshu.download.DownloadError;
import cn.zenrevik.tingshu.download.DownloadMode;
import cn.zenrevik.tingshu.download.DownloadState;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.StringUtil;

/**
 * 下载内容描述
 * 
 */
public class DownloadBean {
	//在服务器上的rid
	public int rid;
	//在服务器上的book id
	public int tableId;
	// 本地存储目录
	public String directory;
	// 歌曲名
	public String name;
	// 下载进度
	public int progress;
	// 歌曲在手机中的文件类型
	public String format;
	// 歌手名
	public String artist;
	// 歌曲时长
	public int duration;
	// 章节序号
	public int index;
	// 状态
	public DownloadState status;
	// 总文件大小
	public long fileLength;
	// 已下载文件大小
	public long downloadedLength;
	// 签名
	public String sig;

	// 音频文件路径
	public String filePath = "";
	// 临时文件路径
	public String tempPath = "";

	public Exception error;

	// 图片地址
	public String imageUrl = "";


	//简介
	public String summary = "";

	// 码率
	public int bitrate;
	public DownloadMode loader;

	//资源相对路径
	public String fileName = "";

	public DownloadError failReason;


	public DownloadBean() {
	}

	/**
	 * 根据传入的参数新建任务
	 *
	 * @param book 书籍信息
	 * @param song 章节信息
	 */
	public DownloadBean(BookInfo book, SongInfo song) {
		super();
		// With a null book or song only a log is written. Every field keeps its default, including
		// a null status and an empty fileName.
		if (book == null || song == null) {
			Logger.log("DownloadBean", "书籍或章节信息为空");
		} else {
			this.tableId = book.tableId;
			this.rid = song.rid;
			// 显示用的目录
			this.directory = book.getDisplayName();
			this.name = song.name;
			this.status = DownloadState.WAITING;
			this.fileLength = 0;
			this.downloadedLength = 0;
			this.sig = "";
			this.progress = 0;
			this.format = "";
			// An empty song artist falls back to the book author.
			this.artist = StringUtil.isEmpty(song.artist) ? book.author : song.artist;
			this.duration = song.duration;
			this.index = song.index;
			this.imageUrl = book.imageUrl;
			//简介
			this.summary = book.subtitle;
			// A non-empty source makes the download task fetch by resource name instead of
			// fetching a redirect URL.
			fileName = song.source;
		}
	}

	/**
	 * 对象初始化，拷贝外部值
	 *
	 * @param bean 外部值
	 */
	public void copyFrom(DownloadBean bean) {
		// index and failReason are not copied and keep this object's values. loader and error
		// are shared references. A null bean throws.
		tableId = bean.tableId;
		rid = bean.rid;
		directory = bean.directory;
		name = bean.name;
		status = bean.status;
		fileLength = bean.fileLength;
		downloadedLength = bean.downloadedLength;
		sig = bean.sig;
		progress = bean.progress;
		format = bean.format;
		artist = bean.artist;
		duration = bean.duration;
		tempPath = bean.tempPath;
		filePath = bean.filePath;
		loader = bean.loader;
		error = bean.error;
		imageUrl = bean.imageUrl;
		summary = bean.summary;
		bitrate = bean.bitrate;
		fileName = bean.fileName;
	}

	@Override
	public final String toString() {
		return "rid = " + rid + "; tableId = " + tableId + "; directory = " + directory + "; name = " + name
				+ "; status = " + status + "; filelength = " + fileLength + "; downlength = " + downloadedLength
				+ "; sig = " + sig + "; format = " + format + "; progress = " + progress + ";";
	}

}
