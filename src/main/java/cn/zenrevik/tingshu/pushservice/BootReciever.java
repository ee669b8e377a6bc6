/*
 * Reacts to two system broadcasts to keep the push service going across reboots: on boot it starts
 * MessageService if the RUNNING_PUSH preference allows it, and on shutdown it copies the
 * push-control preference into RUNNING_PUSH.
 */
package cn.zenrevik.tingshu.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.Preferences;

public class BootReciever extends BroadcastReceiver {
    private final String tag = "BootReciever";
    private final String bootAction = Intent.ACTION_BOOT_COMPLETED;
    private final String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (bootAction.equals(intent.getAction())) {
            Logger.log(tag, "state open");
            // A missing preference counts as true, so the service starts on a device where nothing
            // has been stored yet.
            if (Preferences.getBoolean(AppConstants.RUNNING_PUSH, true)) {
                context.startService(new Intent(context, MessageService.class));
            }
        } else if (shutdownAction.equals(intent.getAction())) {
            Logger.log(tag, "state close");
            // Copied at shutdown so the next boot reads the control setting; a missing value also
            // defaults to true.
            Preferences.putBoolean(AppConstants.RUNNING_PUSH,
                    Preferences.getBoolean("sp_push_service_control", true));
        }
    }
}
