/*
 * Robolectric tests for NotificationManager's alarm scheduling, run against the shadow
 * AlarmManager so that no real alarm fires. Each test calls the static scheduling or cancelling
 * methods, then checks the alarms the shadow recorded. It unwraps each alarm's PendingIntent to
 * read the Intent extras that AlarmReceiver would get. setUp resets the static host and storage
 * fields before every test, because static fields keep their values from one test to the next.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Points the static host at the Robolectric application, which gives the code under test a
        // Context with the shadowed alarm service behind it.
        ExtensionManager.hostActivity = app;
        // Cleared because the field is static and would otherwise still hold whatever an earlier
        // test left in it.
        Storage.prefs = null;
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Robolectric's PendingIntent shadow keeps the Intent it was made from, so the extras can be
     * checked without firing the alarm.
     */
    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Scheduling sets a wake-up alarm that brings AlarmReceiver the notification's text. */
    @Test
    public void schedulingSetsAnAlarmForAlarmReceiver() {
        long before = System.currentTimeMillis();
        NotificationManager.scheduleNotification(7, 60000, "Come back", "Your jungle awaits");

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is the current time plus the delay in milliseconds: with 60000 given,
        // it must fall between the clock read before the call plus 60000 and the clock read here
        // plus 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        Intent intent = intentOf(alarm);
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("ID", -1));
        assertEquals("Come back", intent.getStringExtra("title"));
        assertEquals("Your jungle awaits", intent.getStringExtra("content"));

        NotificationManager.cancelNotification(8);   // never scheduled: nothing happens
        assertEquals(1, alarms.getScheduledAlarms().size());
        NotificationManager.cancelNotification(7);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void jsonScheduleNumbersFromThousandAndCancelsThemAll() {
        // Two entries, one with output_ids and one without, and each is scheduled as its own
        // alarm.
        NotificationManager.scheduleFromJson("{\"1.5\":{\"title\":\"A\",\"message\":[\"m1\"],\"output_ids\":[3]},"
                + "\"24\":{\"title\":\"B\",\"message\":[\"m2\"]}}");
        // Custom ids start at 1000 and the stored counter holds the next free one: two entries
        // take 1000 and 1001, leaving 1002.
        assertEquals("1002", Storage.get("custom_notif_ids", "1000"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        Intent first = intentOf(scheduled.get(0));
        assertEquals(1000, first.getIntExtra("ID", -1));
        assertEquals("m1", first.getStringExtra("content"));
        // The output_ids list reaches the receiver as the rewards array inside the payload_data
        // JSON.
        assertEquals("{\"rewards\":[3]}", first.getStringExtra("payload_data"));

        // Cancelling custom notifications removes both alarms, the ones numbered from 1000.
        NotificationManager.cancelCustomNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void badJsonSchedulesNothingFurtherAndKeepsTheStoredIds() {
        // Three inputs, each rejected: an entry whose message list is empty, text that is not JSON
        // at all, and a key that is not a number.
        NotificationManager.scheduleFromJson("{\"1\":{\"title\":\"A\",\"message\":[]}}");
        NotificationManager.scheduleFromJson("not json");
        NotificationManager.scheduleFromJson("{\"soon\":{\"title\":\"A\",\"message\":[\"m\"]}}");
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Nothing was numbered, so the counter still reads 1000, whether stored or taken from the
        // default.
        assertEquals("1000", Storage.get("custom_notif_ids", "1000"));
    }
}
