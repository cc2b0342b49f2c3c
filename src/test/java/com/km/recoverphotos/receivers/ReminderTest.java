/*
 * Tests the reminder cycle. SplashScreen schedules a repeating alarm to AlarmReceiver. Each firing
 * posts a notification and records its type and time in NotificationPrefs, unless the last
 * notification is too recent. Tapping a notification goes SplashScreen, then MainScreen, then a
 * scan screen, and a boot broadcast schedules the alarm again. Other tests pin AlarmScheduler's
 * choice of day and MathUtils.isExpired's threshold; scheduledAt changes the default time zone,
 * and restoreZone puts back the zone captured when the test instance was built.
 */
package com.km.recoverphotos.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.km.recoverphotos.MainScreen;
import com.km.recoverphotos.R;
import com.km.recoverphotos.ScanActivity;
import com.km.recoverphotos.SplashScreen;
import com.km.recoverphotos.duplicatephotofinder.DuplicatePhotoScanActivity;
import com.km.recoverphotos.duplicatephotofinder.util.MathUtils;
import com.km.recoverphotos.prefs.NotificationPrefs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * One day in milliseconds, as a long, so multiplying it by an int day count cannot overflow
     * int.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void splashSchedulesReceiverAlternatesNotificationsWhichOpenTheirScan() throws Exception {
        // Both storage permissions are granted before the splash screen is set up and closed, and
        // the alarm it leaves is then read from the shadow AlarmManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashScreen.class).setup().close();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // never notified: three days on, at 11:00, then every three days
        assertEquals(at11(3), minute(alarm.triggerAtTime));
        assertEquals(3 * DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The last notification is dated 4 days back, which is past the three-day interval, so the
        // alarm posts one. Type 10201 goes with the clean-duplicates text.
        Notification clean = fire(alarm, 4);
        assertEquals(app.getString(R.string.clean_duplicate_photos), clean.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("RecoverPhotosStore", clean.getChannelId());
        assertNotNull(nm.getNotificationChannel("RecoverPhotosStore"));
        assertTrue((clean.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.ic_notification, clean.getSmallIcon().getResId());
        assertTrue(clean.getSmallIcon().loadDrawable(app).getIntrinsicWidth() > 0);
        assertEquals(10201, NotificationPrefs.getLastNotificationType(app));
        // the stored time is today at 05:00
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()) + " 05:00",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(NotificationPrefs.getLastNotificationTime(app)));

        // the clean one left untapped, the next one is the recover one and opens the scan
        Notification recover = fire(alarm, 4);
        assertEquals(app.getString(R.string.recover_deleted_photos), recover.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(10101, NotificationPrefs.getLastNotificationType(app));
        assertEquals(ScanActivity.class.getName(), scanOpenedBy(recover));

        // fired again at once: within three days nothing is posted and nothing changes
        long last = NotificationPrefs.getLastNotificationTime(app);
        // -1 keeps the stored time of today at 05:00, well within three days, so notification id 1
        // is missing after cancelAll and getNotification returns null.
        assertNull(fire(alarm, -1));
        assertEquals(10101, NotificationPrefs.getLastNotificationType(app));
        assertEquals(last, NotificationPrefs.getLastNotificationTime(app));

        // Four days back again, this notification's tap leads to the duplicate scan rather than
        // the recover scan.
        assertEquals(DuplicatePhotoScanActivity.class.getName(), scanOpenedBy(fire(alarm, 4)));

        // reboot: the boot receiver sets the alarm again
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        assertNull(nextAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    /** With the last notification {@code daysAgo} days back (-1: as stored), the alarm goes off; answers what it posted. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, int daysAgo) throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // All notifications are cleared first, so a notification with id 1 can only have been
        // posted by this firing.
        nm.cancelAll();
        if (daysAgo >= 0) {
            NotificationPrefs.setLastNotificationTime(app, System.currentTimeMillis() - daysAgo * DAY);
        }
        // The PendingIntent only queues the broadcast, and idling the main looper delivers it to
        // the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(1);
    }

    /** Taps the notification: SplashScreen hands on to MainScreen, whose first resume starts the scan. */
    private String scanOpenedBy(Notification n) throws Exception {
        // The tap must open SplashScreen with isFromNotif set. Five seconds of looper time let the
        // splash screen's delayed hand-off start MainScreen, which must carry the same flag on.
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("isFromNotif", false));
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        splash.close();
        assertEquals(MainScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isFromNotif", false));
        // The first activity started by MainScreen's setup is the scan it opens, and closing the
        // controller tears that screen down before the next tap.
        try (ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class, home).setup()) {
            return shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName();
        }
    }

    @Test
    public void scheduleNextFiresTodayUnlessRecentlyNotifiedAfterFive() {
        // recent is one day back and old is three days back. Under isExpired's rule of more than
        // two days for interval 3, old counts as expired.
        long recent = System.currentTimeMillis() - DAY;
        long old = System.currentTimeMillis() - 3 * DAY;
        // past 05:00, notified within three days: three days on
        assertEquals(3, scheduledAt(12, recent));
        // before 05:00: today, however recent
        assertEquals(0, scheduledAt(2, recent));
        // past 05:00 and the last one expired: today (11:00 may have passed; then it fires at once)
        assertEquals(0, scheduledAt(12, old));
    }

    @Test
    public void isExpiredNeedsMoreThanIntervalLessOneDays() {
        long now = System.currentTimeMillis();
        // For interval 3 the threshold is 2 days. A minute short of 2 days is not expired, a
        // minute past is, and -1 lies far in the past. For interval 1 the threshold is 0, so a
        // minute ago is expired and a minute ahead is not.
        assertFalse(MathUtils.isExpired(now - 2 * DAY + 60_000, 3));
        assertTrue(MathUtils.isExpired(now - 2 * DAY - 60_000, 3));
        assertTrue(MathUtils.isExpired(-1, 3));
        assertTrue(MathUtils.isExpired(now - 60_000, 1));
        assertFalse(MathUtils.isExpired(now + 60_000, 1));
    }

    /**
     * Schedules with the last notification at {@code last}, in a zone where it is now {@code hour}
     * o'clock; answers the days from today to the alarm, which is at 11:00.
     */
    private long scheduledAt(int hour, long last) {
        // Picks the GMT offset that makes local time read hour. For example, with UTC at 20 and
        // hour 12: (12 - 20 + 12) floorMod 24 = 4, and 4 - 12 = -8, giving "GMT-08:00". floorMod
        // keeps the offset within -12..+11.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // Confirms that the chosen zone really shows the requested hour before scheduling.
        assertEquals(hour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        NotificationPrefs.setLastNotificationTime(app, last);
        AlarmScheduler.scheduleNext(app);
        // The trigger time minus today's 11:00, in minutes, must be a whole number of 1440-minute
        // days, and that count of days is returned.
        long fromToday = minute(nextAlarm().triggerAtTime) - at11(0);
        assertEquals(0, fromToday % (24 * 60));
        return fromToday / (24 * 60);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private static long at11(int days) {
        // The calendar uses the current default zone, so at11 follows whatever zone scheduledAt
        // set. The seconds left in the calendar are dropped by minute().
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, 11);
        c.set(Calendar.MINUTE, 0);
        return minute(c.getTimeInMillis());
    }

    private static long minute(long millis) {
        // Integer division truncates to whole minutes since the epoch.
        return millis / 60_000;
    }
}
