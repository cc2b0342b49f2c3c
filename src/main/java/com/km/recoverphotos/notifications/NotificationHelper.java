/*
 * Builds two notifications that reopen the app at SplashScreen, one to recover deleted photos and
 * one to clean duplicates. Both post to the channel "RecoverPhotosStore", and each builder first
 * calls createChannel so the channel exists on Android 8 and later. The two intents differ only in
 * the scanType extra, 10101 or 10201. They are kept apart by distinct request codes.
 */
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

    public static Notification buildRecoverNotification(Context context) {
        // On Android 8 and later a notification whose channel does not exist is not shown, so the
        // channel is created before building.
        createChannel(context);
        Intent intent = new Intent(context, SplashScreen.class);
        // Starts SplashScreen in a fresh task and clears any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras tell the launched screen it came from a notification and which scan to run,
        // 10101 here.
        intent.putExtra("isFromNotif", true);
        intent.putExtra("scanType", 10101);
        // Intents that differ only in extras count as equal when pending intents are matched, so the
        // two builders use different request codes (0 and 1) to keep each its own scanType.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id must match the one passed to NotificationChannel in createChannel.
        return new NotificationCompat.Builder(context, "RecoverPhotosStore")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(context.getString(R.string.recover_deleted_photos))
                .setContentTitle(context.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent).build();
    }

    /**
     * Same as buildRecoverNotification apart from the text, scanType 10201 and request code 1.
     */
    public static Notification buildCleanNotification(Context context) {
        createChannel(context);
        Intent intent = new Intent(context, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromNotif", true);
        intent.putExtra("scanType", 10201);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

        return new NotificationCompat.Builder(context, "RecoverPhotosStore")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(context.getString(R.string.clean_duplicate_photos))
                .setContentTitle(context.getString(R.string.app_name)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE).setContentIntent(pendingIntent).build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.duplicate_photo_service);
            String description = context.getString(R.string.channel_to_show_notification);
            NotificationChannel notificationChannel = new NotificationChannel("RecoverPhotosStore",
                    name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            context.getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }
}
