package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.km.recoverphotos.receivers.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's start from its launcher entry. Also the README's start command: with -Dscreens=DIR it
 * saves a PNG of each screen shown into DIR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensSplashWhichHandsOnToDrawerHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(SplashScreen.class.getName(), launcher.activityInfo.name);
        launch.setClassName(app, launcher.activityInfo.name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        try (ActivityController<? extends Activity> splash = Robolectric.buildActivity(splashClass, launch).setup()) {
            snap(splash.get(), "1-splash");
            // first launch: MainScreen at once, launch 1 stored, reminder alarm set
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("launchNumber", 0));
            assertTrue(splash.get().isFinishing());
            assertEquals(1, app.getSharedPreferences(app.getString(R.string.app_name), 0).getInt("launchNumber", 0));
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
            assertNotNull(alarm);
            assertEquals(AlarmManager.INTERVAL_DAY * 3, alarm.getIntervalMs());
            assertEquals(AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            try (ActivityController<MainScreen> home = Robolectric.buildActivity(MainScreen.class, next).setup()) {
                MainScreen a = home.get();
                assertEquals(app.getString(R.string.app_name), a.getSupportActionBar().getTitle().toString());
                snap(a, "2-home");
                DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
                drawer.openDrawer(GravityCompat.START, false);
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(drawer.isDrawerOpen(GravityCompat.START));
                snap(a, "3-home-drawer");
            }
        }
    }

    @Test
    public void laterLaunchLeftWithBackBeforeItsDelayOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putInt("launchNumber", 2).commit();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void snap(Activity activity, String name) throws Exception {
        String dir = System.getProperty("screens");
        if (dir == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
