/*
 * Posts one of two notifications in turn when the alarm fires, but only if the AbTestHelper
 * variant policy and the platform version allow it. The type posted last is read from
 * NotificationPrefs and written back flipped, and a reference time is stored with it.
 */
package com.km.recoverphotos.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import abtest.AbTestHelper;
import com.km.recoverphotos.notifications.NotificationHelper;
import com.km.recoverphotos.prefs.NotificationPrefs;
import reminder.NotificationPolicy;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String variant = AbTestHelper.getVariant(context);

        // The policy is asked with the fixed argument 3; a refusal returns before anything is read
        // or stored.
        if (!NotificationPolicy.isAllowed(variant, 3))
            return;

        // On API levels above S_V2 the receiver returns here, so nothing is posted and no time is
        // recorded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) return;
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;

        // Any stored value other than 10101 or 10201 leaves notification null and the stored type
        // unchanged, so nothing is posted on this run.
        int lastId = NotificationPrefs.getLastNotificationType(context);

        // Alternates between the two notifications on each run
        switch (lastId) {
            case 10101:
                notification = NotificationHelper.buildCleanNotification(context);
                NotificationPrefs.setLastNotificationType(
                        context,
                        10201
                );
                break;

            case 10201:
                notification = NotificationHelper.buildRecoverNotification(context);
                NotificationPrefs.setLastNotificationType(
                        context,
                        10101
                );
                break;
        }

        // 设置下一次执行时间
        Calendar cal = Calendar.getInstance();
        // The saved time is today at 05:00 with the current seconds and milliseconds kept: a run
        // at 14:32:17 stores today 05:00:17. It is saved even when no notification was built.
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);

        NotificationPrefs.setLastNotificationTime(
                context,
                cal.getTimeInMillis()
        );

        if (notification != null) {
            // Auto-cancel removes the notification when tapped, and the fixed id 1 makes each post
            // replace the previous one.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(1, notification);
        }
    }
}
