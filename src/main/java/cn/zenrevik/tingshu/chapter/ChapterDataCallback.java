package cn.zenrevik.tingshu.chapter;

import cn.zenrevik.tingshu.callback.ResultCallback;
import cn.zenrevik.tingshu.util.TipUtil;

import java.util.List;

/**
 * 章节加载的结果：列表交给 adapter 显示，错误文字作为提示显示。null 表示这里没有章节，列表保持不变。
 */
public class ChapterDataCallback implements ResultCallback {
	final ChapterAdapter adapter;

	public ChapterDataCallback(ChapterAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onResult(String message) {
		TipUtil.show(message);
	}

	@Override
	public void onResult(Object result) {
		if (result instanceof List) {
			adapter.refreshList((List) result, adapter.handler);
		}
	}
}
