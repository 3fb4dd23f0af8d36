/*
 * Robolectric tests that touch StopwatchActivity's buttons and then hand each service intent the
 * activity queued to a StopwatchService, checking the notification the service posts under id 1.
 * Each touch must come before the matching startCommand, because the service only sees the intent
 * the activity has just started. The first test follows one run through start, pause and reset
 * with a single service instance. The second checks that a new service counts on from a total
 * saved by an earlier pause.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.nextServiceIntent;
import static com.lanrinex.stopwatchrefree.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Every notification the service posts goes to the application's NotificationManager, and its
     * shadow keeps them by id.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    // The service as Android starts it from the activity's next intent.
    private static ServiceController<StopwatchService> startService() {
        // startCommand with flags 0 and start id 1; later commands to the same service use ids 2
        // and 3.
        return Robolectric.buildService(StopwatchService.class, nextServiceIntent()).create().startCommand(0, 1);
    }

    @Test
    public void followsStartPauseAndReset() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        touch(activity, R.id.btn_start_lap);
        ServiceController<StopwatchService> service = startService();

        Notification running = notifications().getNotification(1);
        // While running, the notification is ongoing, and its when is the activity's own start
        // instant.
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(activity.startTime, running.when);
        // Tapping the notification brings back StopwatchActivity.
        assertEquals(StopwatchActivity.class.getName(), shadowOf(running.contentIntent)
                .getSavedIntent().getComponent().getClassName());

        touch(activity, R.id.btn_pause);
        service.withIntent(nextServiceIntent()).startCommand(0, 2);
        Notification paused = notifications().getNotification(1);
        // Once paused it can be swiped away, and its text is the frozen total in TimeFormatter's
        // form.
        assertFalse((paused.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(TimeFormatter.format(activity.accumTime),
                paused.extras.getString(Notification.EXTRA_TEXT));

        touch(activity, R.id.btn_reset);
        service.withIntent(nextServiceIntent()).startCommand(0, 3);
        // Reset clears every notification, and the service stops itself.
        assertEquals(0, notifications().size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void newServiceCountsOnFromTheSavedTotal() {
        ActivityController<StopwatchActivity> controller =
                Robolectric.buildActivity(StopwatchActivity.class).setup();
        StopwatchActivity activity = controller.get();
        touch(activity, R.id.btn_start_lap);
        // Moving the start 7000 ms earlier gives the run 7 s without waiting, so the pause saves
        // about 7000 in accumTime.
        activity.startTime -= 7000;
        touch(activity, R.id.btn_pause);
        controller.pause().resume();
        // Drops the start and pause intents already queued, so startService below reads the second
        // start's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        touch(activity, R.id.btn_start_lap);
        startService();
        // The new service backdates when by the saved total; with 7000 saved, when is startTime −
        // 7000, so time counted from it already holds the first 7 s.
        assertEquals(activity.startTime - activity.accumTime, notifications().getNotification(1).when);
    }
}
