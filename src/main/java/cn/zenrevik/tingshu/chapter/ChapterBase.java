package cn.zenrevik.tingshu.chapter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.zenrevik.tingshuhd.R;

import java.util.List;

/**
 * 章节列表界面的基类：绑定根视图、下载栏和列表，本身是列表的 adapter
 */
public abstract class ChapterBase extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 统计用的来源：playSource 为打开方式，categorySource 为所在分类
	 */
	public static class Tracking {
		public String playSource = "";
		public String categorySource = "";
	}

	protected View rootView;
	protected View downloadBar;
	protected LayoutInflater inflater;
	protected ListView listView;
	protected BaseAdapter adapter;
	public final Tracking tracking = new Tracking();

	protected final void bindViews(View view, FragmentActivity activity) {
		rootView = view;
		downloadBar = view.findViewById(R.id.download_bar);
		inflater = LayoutInflater.from(activity);
		adapter = this;
	}

	protected final void bindListView(int id) {
		listView = (ListView) rootView.findViewById(id);
		listView.setAdapter(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 经 handler 在主线程换上新的章节列表
	 */
	protected final void refreshList(List chapters, Handler handler) {
		handler.sendMessage(handler.obtainMessage(0, chapters));
	}

	/**
	 * 关闭章节列表
	 */
	public void close() {
		rootView.setVisibility(View.GONE);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract void initViews();

	public abstract void loadChapters();
}
