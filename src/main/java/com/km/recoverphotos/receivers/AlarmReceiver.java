/*
 * Shows one reminder notification when the alarm fires, alternating between a duplicate-cleaning
 * and a deleted-photo-recovery notification. The stored last notification time and type in
 * NotificationPrefs are shared with AlarmScheduler, which reads the same time to pick the next
 * trigger. Each firing that passes the expiry check writes a new type and a new time before
 * posting.
 */
package com.km.recoverphotos.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.km.recoverphotos.notifications.NotificationHelper;
import com.km.recoverphotos.prefs.NotificationPrefs;
import com.km.recoverphotos.duplicatephotofinder.util.MathUtils;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    // type of the notification shown last
    private static final int RECOVER_DELETED = 10101;
    private static final int CLEAN_DUPLICATES = 10201;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("AlarmReceiver", "Receiver Started.");
        long lastNotificationTime = NotificationPrefs.getLastNotificationTime(context);
        // Nothing happens until MathUtils.isExpired reports the stored time as expired with a
        // threshold of 3, so extra alarm firings are ignored.
        if (MathUtils.isExpired(lastNotificationTime, 3)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = null;

            // A stored type that matches neither constant builds no notification, but the time
            // below is still updated.
            int recentState = NotificationPrefs.getLastNotificationType(context);
            if (recentState == RECOVER_DELETED) {
                Log.d("AlarmReceiver", "notif for duplicate remover.");
                n = NotificationHelper.buildCleanNotification(context);
                NotificationPrefs.setLastNotificationType(context, CLEAN_DUPLICATES);

            } else if (recentState == CLEAN_DUPLICATES) {
                Log.d("AlarmReceiver", "notif for recover deleted.");
                n = NotificationHelper.buildRecoverNotification(context);
                NotificationPrefs.setLastNotificationType(context, RECOVER_DELETED);
            }
            // The recorded time is today at 05:00, not the moment of posting, so the next expiry
            // check is measured from that morning hour.
            Calendar updatedCal = Calendar.getInstance();
            updatedCal.set(Calendar.DAY_OF_YEAR, updatedCal.get(Calendar.DAY_OF_YEAR));
            updatedCal.set(Calendar.HOUR_OF_DAY, 5);
            updatedCal.set(Calendar.MINUTE, 0);
            NotificationPrefs.setLastNotificationTime(context, updatedCal.getTimeInMillis());

            if (n != null) {
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                // Posting always uses id 1, so a new reminder replaces any earlier one still
                // showing.
                nm.notify(1, n);
            }
        }


    }

}
