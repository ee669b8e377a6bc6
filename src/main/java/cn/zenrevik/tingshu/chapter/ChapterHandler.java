package cn.zenrevik.tingshu.chapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * 在主线程换上章节列表并重绘
 */
class ChapterHandler extends Handler {
	final ChapterAdapter adapter;

	ChapterHandler(ChapterAdapter adapter) {
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		adapter.chapters = (List) msg.obj;
		adapter.notifyDataSetChanged();
	}
}
