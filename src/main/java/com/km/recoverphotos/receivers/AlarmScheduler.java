package com.km.recoverphotos.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.km.recoverphotos.prefs.NotificationPrefs;
import com.km.recoverphotos.duplicatephotofinder.util.MathUtils;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * Picks the first trigger time from the stored last notification time, then replaces any
     * earlier alarm for AlarmReceiver.
     */
    public static void scheduleNext(Context context) {
        Calendar calendar = Calendar.getInstance();
        // A stored time of -1 means no notification has been recorded yet.
        if (NotificationPrefs.getLastNotificationTime(context) == -1) {
            // no notification shown yet: start in three days
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 3);
        } else if (calendar.get(Calendar.HOUR_OF_DAY) >= 5) {
            if (!MathUtils.isExpired(NotificationPrefs.getLastNotificationTime(context), 3)) {
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 3);
            }
        }
        // Only the hour and minute are reset. Seconds and milliseconds keep their current values.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);

        Intent i = new Intent(context, AlarmReceiver.class);

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code 0 give back the pending intent of any earlier schedule,
        // so cancelling it stops a duplicate repeating alarm.
        am.cancel(pi);

        // repeat every three days
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 3, pi);
    }
}
