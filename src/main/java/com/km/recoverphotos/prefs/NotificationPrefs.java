/*
 * Stores when the last notification was sent and which kind it was. Both values live in a private
 * SharedPreferences file named by the app_name string.
 */
package com.km.recoverphotos.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.recoverphotos.R;

public class NotificationPrefs {
    public static long getLastNotificationTime(Context context) {
        // -1 means no notification time has been saved yet.
        return context
                .getSharedPreferences(context
                        .getString(R.string.app_name), Context.MODE_PRIVATE).getLong("lastnotification", -1L);
    }

    public static void setLastNotificationTime(Context context, long timeMillis) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit();
        editor.putLong("lastnotification", timeMillis);
        // commit writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        editor.commit();
    }

    public static int getLastNotificationType(Context context) {
        // With no saved type this returns 10101, the same scanType as the recover notification.
        return context
                .getSharedPreferences(context
                        .getString(R.string.app_name), Context.MODE_PRIVATE).getInt("lastnotificationType", 10101);
    }

    public static void setLastNotificationType(Context context, int type) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
                .edit();
        editor.putInt("lastnotificationType", type);
        editor.commit();
    }
}
