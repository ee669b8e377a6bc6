package cn.zenrevik.tingshu.chapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ChapterViewHolder {
	TextView nameView;
	Button deleteButton;
	ImageView playingSign;
}
