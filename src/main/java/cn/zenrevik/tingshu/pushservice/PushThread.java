/*
 * Runs the schedule for MessageService: it counts persisted ticks until a full day has passed,
 * then waits for the evening window and a network connection before calling tryPush and resetting
 * the counter.
 */
package cn.zenrevik.tingshu.pushservice;

import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.NetworkStateUtil;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.PushLog;

/**
 * Loops until interrupted. The tick counter is kept in preferences, so the wait carries over a
 * process restart.
 */
class PushThread extends Thread {
    final MessageService service;

    PushThread(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // wait 288 five-minute ticks between pushes
                while (Preferences.getInt(AppConstants.PUSH_DAY, 0) < 288) {
                    // The sleep comes before the increment, so a tick cut short by a restart is
                    // not counted; 288 ticks of 300000 ms make 24 hours.
                    sleep(300000L);
                    Preferences.putInt(AppConstants.PUSH_DAY,
                            Preferences.getInt(AppConstants.PUSH_DAY, 0) + 1);
                }

                // Hours 18 to 23 qualify; earlier, the loop polls every five seconds, skipping the
                // inner wait because the counter is still at 288.
                if (service.currentHour() >= 18) {
                    if (!Preferences.getBoolean(AppConstants.RUNNING_PUSH, true)) {
                        // Push disabled: restart the full-day wait instead of pushing.
                        Preferences.putInt(AppConstants.PUSH_DAY, 0);
                    } else if (!NetworkStateUtil.isConnected()) {
                        sleep(5000L);
                    } else {
                        service.tryPush();
                        // Reset even when tryPush showed nothing.
                        Preferences.putInt(AppConstants.PUSH_DAY, 0);
                        sleep(5000L);
                    }
                } else {
                    sleep(5000L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                PushLog.log("PushNotification", "推送失败");
                // An interrupt stops the thread.
                return;
            }
        }
    }
}
