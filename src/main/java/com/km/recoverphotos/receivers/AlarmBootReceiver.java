/*
 * Re-registers the repeating notification alarm whenever this receiver gets any broadcast, by
 * handing off to AlarmScheduler.scheduleNext.
 */
package com.km.recoverphotos.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // set our repeating alarm
        AlarmScheduler.scheduleNext(context);
    }
}
