/*
 * Long-running started service that owns the push pipeline: onCreate starts PushThread, which
 * calls tryPush on a schedule. tryPush first asks the subscriber, through a blocking HTTP call,
 * for a local book with new content and notifies about it directly; otherwise it starts an
 * asynchronous fetch of the latest list, whose callbacks message the handler so ServiceHandler can
 * call showNotification. Notification ids are static and grow by one per notification, and each
 * new one cancels the one before it, so one push at a time stays visible.
 */
package cn.zenrevik.tingshu.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import cn.zenrevik.tingshu.bean.BookInfo;
import cn.zenrevik.tingshu.tracking.UserActionTracker;
import cn.zenrevik.tingshu.util.AppConstants;
import cn.zenrevik.tingshu.util.Logger;
import cn.zenrevik.tingshu.util.PlayStatsUtil;
import cn.zenrevik.tingshu.util.Preferences;
import cn.zenrevik.tingshu.util.PushLog;
import cn.zenrevik.tingshu.view.MainActivity;
import cn.zenrevik.tingshuhd.R;

import com.umeng.analytics.a_2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageService extends Service {
    private static NotificationManager notificationManager;
    /**
     * Incremented after each notify, so after the first push notificationId - 1 is the newest
     * posted id; for example, the first push uses 1000 and leaves the counter at 1001.
     */
    private static int notificationId = 1000;
    private final long retryDelayMs = 5000;
    private final int startHour = 18;
    private final int maxPushPerDay = 288;
    private final long sleepIntervalMs = 300000;
    private PushThread pushThread = null;
    private Intent intent = null;
    private PendingIntent pendingIntent = null;
    PushSubscriber subscriber = new PushSubscriber();
    /**
     * Built with the service, so its messages run on the thread that created the service, not on
     * PushThread.
     */
    private Handler handler = new ServiceHandler(this);

    public static void cancelNotification() {
        // The manager is only assigned inside showNotification, so this does nothing until a first
        // notification has been shown.
        if (notificationManager != null) {
                try {
                        notificationManager.cancel(notificationId - 1);
                }
                catch(Exception ex) {
                        ex.printStackTrace();
                }
        }
    }

    final void showNotification(boolean detailPush, BookInfo book, String message) {
        try {
            long[] vibratePattern = new long[] { 0, 100, 200, 500 };
            intent = new Intent(this, MainActivity.class);
            if (detailPush) {
                intent.putExtra(AppConstants.PUSH_MESSAGE,
                        AppConstants.OPEN_DETAIL);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable(AppConstants.PUSH_BOOK, book);
                intent.putExtras(mBundle);
            }
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so a
            // tap delivers this call's extras.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_logo_small)
                            .setContentTitle("声阅").setVibrate(vibratePattern).setContentText(message);
            builder.setAutoCancel(true);
            builder.setTicker(message);
            if (PlayStatsUtil.loadBitmap(this.getResources(), R.drawable.app_logo) != null) {
                builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo));
            }
            builder.setContentIntent(pendingIntent);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.getNotification());
            // Removes the previous push; on the very first push this targets 999, which was never
            // posted.
            notificationManager.cancel(notificationId - 1);
            notificationId++;
            a_2.b(getApplicationContext());

            UserActionTracker.logBookAction("push", todayDate(), 0, "push");
            PushLog.log("PushNotification", "发送推送成功");
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.log("PushNotification", "推送失败");
        }
    }

    final int currentHour() {
        Time time = new Time();
        time.setToNow();
        return time.hour;
    }

    /**
     * Current local date as a yyyyMMdd string, used as the tracker's date field.
     */
    private String todayDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    final void tryPush() {
        if (!Preferences.getBoolean(AppConstants.RUNNING_PUSH, true)) {
            return;
        }

        // Blocking network call; tryPush is called from PushThread, so this stays off the
        // service's main thread.
        BookInfo selected = subscriber.pickNextItem();
        if (selected != null) {
            showNotification(true, selected,
                    "【" + selected.title + "】更新啦！");
        } else {
            // No updated book: any result arrives later through the handler.
            subscriber.fetchLatest(handler);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.log("BootReciever", "create()");
        pushThread = new PushThread(this);
        pushThread.setName("Push Thread");
        pushThread.start();
    }

    @Override
    public final void onDestroy() {
        Logger.log("BootReciever", "destroy");
        // Starts the service again while it is being destroyed, so a new instance runs onCreate
        // and a new push thread.
        startService(new Intent(this, MessageService.class));
        super.onDestroy();
    }
}
