/*
 * Mirrors the stopwatch in a notification while the activity is away, driven by started intents
 * that carry an action and a message_time extra. A start records that time as startTime. A pause
 * adds the time since then to accumTime, so it relies on an earlier start having set startTime. A
 * reset zeroes the total, removes the notification and stops the service. Both times share the
 * wall clock that TimeFormatter.currentTime reads, which keeps them comparable with the
 * activity's.
 */
package com.lanrinex.stopwatchrefree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Follows the stopwatch with a notification while the activity is away. It keeps its own start and
 * total from each intent's message_time.
 */
public class StopwatchService extends Service {
    /**
     * The same id names the channel made in onCreate and every notification built, so the two must
     * match.
     */
    private static final String CHANNEL_ID = "stopwatch";
    /**
     * A single id makes each notify replace the one notification and lets reset's cancel remove
     * it.
     */
    private static final int NOTIFICATION_ID = 1;

    private long startTime;
    private long accumTime;
    private NotificationManager notificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new service counts on from the total the activity saved when it was left.
        accumTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("accum_time", 0);
        notificationManager = getSystemService(NotificationManager.class);
        // Android keeps an existing channel with this id rather than adding a second, so each new
        // service instance can repeat the call.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action, null included, changes nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null)
            return START_NOT_STICKY;
        // Without the extra, the moment the intent arrives stands in as its time.
        long messageTime = intent.getLongExtra("message_time", TimeFormatter.currentTime());
        switch (action) {
            case "start_stopwatch":
                startTime = messageTime;
                notificationManager.notify(NOTIFICATION_ID, buildNotification(true));
                break;
            case "pause_stopwatch":
                // Example: started at 10000 and paused at 13500 with accumTime 0, the total
                // becomes 3500.
                accumTime += messageTime - startTime;
                notificationManager.notify(NOTIFICATION_ID, buildNotification(false));
                break;
            case "reset_stopwatch":
                accumTime = 0;
                notificationManager.cancel(NOTIFICATION_ID);
                stopSelf();
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification(boolean running) {
        // Tapping the notification opens the stopwatch activity.
        PendingIntent openStopwatch = PendingIntent.getActivity(this, 0,
                new Intent(this, StopwatchActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(openStopwatch)
                .setOngoing(running);
        if (running) {
            // The chronometer counts from "when", so it shows the same total as the screen.
            builder.setContentTitle(getString(R.string.notification_running))
                    .setWhen(startTime - accumTime)
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            builder.setContentTitle(getString(R.string.notification_paused))
                    .setContentText(TimeFormatter.format(accumTime));
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
