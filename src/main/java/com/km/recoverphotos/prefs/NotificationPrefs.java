package com.km.recoverphotos.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.recoverphotos.R;

public class NotificationPrefs {
    /**
     * The preferences file is named after the app_name string, and all four accessors share it. A
     * value of -1 means no notification has been recorded.
     */
    public static long getLastNotificationTime(Context paramContext) {
        return paramContext
                .getSharedPreferences(paramContext
                        .getString(R.string.app_name), 0).getLong("lastnotification", -1L);
    }

    public static void setLastNotificationTime(Context paramContext, long paramLong) {
        SharedPreferences.Editor localEditor = paramContext
                .getSharedPreferences(paramContext.getString(R.string.app_name), 0)
                .edit();
        localEditor.putLong("lastnotification", paramLong);
        // commit() writes synchronously, and its success result is not checked.
        localEditor.commit();
    }

    /**
     * The default matches the scanType of the recover notification.
     */
    public static int getLastNotificationType(Context paramContext) {
        return paramContext
                .getSharedPreferences(paramContext
                        .getString(R.string.app_name), 0).getInt("lastnotificationType", 10101);
    }

    public static void setLastNotificationType(Context paramContext, int paramInt) {
        SharedPreferences.Editor localEditor = paramContext
                .getSharedPreferences(paramContext.getString(R.string.app_name), 0)
                .edit();
        localEditor.putInt("lastnotificationType", paramInt);
        localEditor.commit();
    }
}
