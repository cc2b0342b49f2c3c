/*
 * Reschedules the next alarm through AlarmScheduler on every broadcast it receives, without
 * checking the intent's action.
 */
package com.km.recoverphotos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.km.recoverphotos.receivers.AlarmScheduler;

public class AlarmBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.scheduleNext(context);
    }
}
