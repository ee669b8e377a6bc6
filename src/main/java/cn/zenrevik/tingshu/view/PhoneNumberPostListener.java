/*
 * Listener that records in Preferences that the phone number has been posted as soon as posting
 * starts; onStop does nothing.
 */
package cn.zenrevik.tingshu.view;

import cn.zenrevik.tingshu.callback.Listener;
import cn.zenrevik.tingshu.util.Preferences;

class PhoneNumberPostListener implements Listener {
		
    final MainActivity activity;
		
    PhoneNumberPostListener(MainActivity activity) {
	super();
	this.activity = activity;
    }
		
    @Override
    public void onStart() {
	Preferences.putBoolean("sp_has_post_phonenum", true);

    }

    @Override
    public void onStop() {

    }

}
