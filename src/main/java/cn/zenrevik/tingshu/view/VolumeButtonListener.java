/*
 * Click handler for the volume button: it logs a click event, then shows the activity's volume
 * display with the current music-stream level.
 */
package cn.zenrevik.tingshu.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import cn.zenrevik.tingshu.util.PushLog;

class VolumeButtonListener implements View.OnClickListener {

	final MainActivity activity;
		
	VolumeButtonListener(MainActivity activity) {
		super();
		this.activity = activity;
	}
		
	@Override
	public void onClick(View v) {
		// 统计点击音量的数据
		PushLog.onEvent("ClickVolBtnEvent");
		
		// The AudioManager is cached in a static field on MainActivity, so it is looked up only
		// when that field is still null.
		if(MainActivity.audioManager == null){
			MainActivity.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE); //音量设置的控制
		}
		int streamVolume = MainActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//取当前音量
		activity.showVolume(streamVolume);
		
	}
}
