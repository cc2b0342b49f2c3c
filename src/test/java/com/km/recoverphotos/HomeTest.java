package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The later home screen's permission path (PermissionActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sets the all-files access the settings page grants. */
    private void allFilesAccess(boolean granted) {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                context.getApplicationInfo().uid, context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Understood opens the settings page; returning without access keeps the screen, with it closes. */
    @Test
    public void permissionScreenOpensSettingsAndClosesOnceGranted() {
        allFilesAccess(false);
        try (ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup()) {
            PermissionActivity a = c.get();
            assertTrue(a.findViewById(R.id.btn_understood).performClick());
            ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
            assertEquals("package:com.km.recoverphotos", settings.intent.getData().toString());
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertFalse(Environment.isExternalStorageManager());
            assertFalse(a.isFinishing());

            assertTrue(a.findViewById(R.id.btn_understood).performClick());
            settings = shadowOf(a).getNextStartedActivityForResult();
            allFilesAccess(true);
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(a.isFinishing());
        }
    }
}
