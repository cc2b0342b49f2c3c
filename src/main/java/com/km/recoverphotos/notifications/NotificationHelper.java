package com.km.recoverphotos.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.km.recoverphotos.R;
import com.km.recoverphotos.SplashScreen;

public class NotificationHelper {

    /**
     * The channel is created before building because on API 26 and later a notification posted to
     * a missing channel is not shown. Its id must match the one used in createChannel.
     */
    public static Notification buildRecoverNotification(Context paramContext) {
        createChannel(paramContext);
        Intent intent = new Intent(paramContext, SplashScreen.class);
        intent.setFlags(268468224);
        intent.putExtra("isFromNotif", true);
        // SplashScreen can tell notification launches apart by isFromNotif and scanType. The value
        // 10101 is also the default that NotificationPrefs returns for the last type.
        intent.putExtra("scanType", 10101);
        // Intents that differ only in extras count as equal when pending intents are matched, so the
        // two builders use different request codes (0 and 1) to keep each its own scanType.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(paramContext, 0, intent, 1073741824);

        return new NotificationCompat.Builder(paramContext, "RecoverPhotosStore")
                .setSmallIcon(2131165330)
                .setContentText((CharSequence) paramContext.getString(R.string.recover_deleted_photos))
                .setContentTitle((CharSequence) paramContext.getString(R.string.app_name))
                .setPriority(0)
                .setCategory("msg")
                .setContentIntent(pendingIntent).build();
    }

    public static Notification buildCleanNotification(Context paramContext) {
        createChannel(paramContext);
        Intent intent = new Intent(paramContext, SplashScreen.class);
        intent.setFlags(268468224);
        intent.putExtra("isFromNotif", true);
        intent.putExtra("scanType", 10201);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(paramContext, 1, intent, 1073741824);

        return new NotificationCompat.Builder(paramContext, "RecoverPhotosStore")
                .setSmallIcon(2131165330)
                .setContentText((CharSequence) paramContext.getString(R.string.clean_duplicate_photos))
                .setContentTitle((CharSequence) paramContext.getString(R.string.app_name)).setPriority(0)
                .setCategory("msg").setContentIntent(pendingIntent).build();
    }

    @TargetApi(26)
    public static void createChannel(Context context) {
        // Channels exist only from API 26 onward. Creating a channel that already exists keeps its
        // importance, so calling this on every build is fine.
        if (Build.VERSION.SDK_INT >= 26) {
            String name = context.getString(R.string.duplicate_photo_service);
            String description = context.getString(R.string.channel_to_show_notification);
            NotificationChannel notificationChannel = new NotificationChannel("RecoverPhotosStore",
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }
}
