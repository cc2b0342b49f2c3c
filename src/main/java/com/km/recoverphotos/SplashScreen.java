/*
 * Launch screen that plays an animation, counts launches in SharedPreferences and then opens
 * MainScreen, passing on the notification extras and the launch number. On the first two launches
 * it opens MainScreen at once; later it waits until either the 5 second timer fires or the
 * interstitial ad is closed. The navigated flag lets only the first of those two paths open
 * MainScreen. The next notification is scheduled on every create.
 */
package com.km.recoverphotos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.alphamovie.lib.AlphaMovieView;
import com.adkit.ads.InterstitialAdManager;
import com.km.recoverphotos.receivers.AlarmScheduler;

/**
 * Splash screen for the app. Opens MainScreen right away on the first launches,
 * later after 5 seconds or once the interstitial ad is closed.
 */
public class SplashScreen extends AppCompatActivity implements InterstitialAdManager.AdListener {

    final int splashDelayMillis = 5 * 1000;

    private boolean fromNotif;
    private int launchNumber, scanType;

    private AlphaMovieView videoPlayer;

    /**
     * Created on the main thread, so the delayed runnable runs on the UI thread; onDestroy removes
     * it.
     */
    private final Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Intent intent = getIntent();
        if (intent != null) {
            fromNotif = intent.getBooleanExtra("isFromNotif", false);
            scanType = intent.getIntExtra("scanType", 10101);
        }

        setupVideo();

        launchNumber = incrementLaunchCount();

        // Launches 1 and 2 open MainScreen at once; launch 3 sets a 45 second ad delay, and launch
        // 4 or later sets 30 seconds, both waiting on the timer or the ad.
        if (launchNumber < 3) {//first launches
            //initialise ads without a listener and open the app right away
            InterstitialAdManager.init(null, getApplication());

            // openMainScreen finishes this activity, but the rest of onCreate still runs, so
            // notifications are scheduled on these launches too.
            openMainScreen();
        } else {
            //open app after delay interval
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!navigated) {
                        openMainScreen();
                    }
                }
            }, splashDelayMillis);

            //now initialise interstitial ad
            if (launchNumber > 3) {
                //delay by 30 seconds
                InterstitialAdManager.adDelayMillis = 30 * 1000;
            } else {
                //delay by 45 seconds
                InterstitialAdManager.adDelayMillis = 45 * 1000;
            }

            // Passing this as the listener is what lets onAdClosed open MainScreen.
            InterstitialAdManager.init(this, getApplication());
        }

        //schedule notifications
        scheduleNotifications();
    }

    /**
     * Set only in openMainScreen; both the timer and onAdClosed check it, so MainScreen is started
     * at most once from those paths.
     */
    private boolean navigated = false;

    public void scheduleNotifications() {
        AlarmScheduler.scheduleNext(this);
    }

    public void openMainScreen() {
        Intent intent = new Intent(SplashScreen.this, MainScreen.class);
        intent.putExtra("isFromNotif", fromNotif);
        intent.putExtra("scanType", scanType);
        intent.putExtra("launchNumber", launchNumber);
        navigated = true;
        SplashScreen.this.startActivity(intent);
        SplashScreen.this.finish();
    }

    @Override
    public void onAdClosed() {
        if (!navigated) {
            openMainScreen();
        }
    }

    private int incrementLaunchCount() {
        SharedPreferences shPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // The stored count starts at 0, so the first launch returns 1. commit writes
        // synchronously, so the new count is saved before the method returns.
        int launchNumber = shPreferences.getInt("launchNumber", 0);
        launchNumber = launchNumber + 1;

        SharedPreferences.Editor editor = shPreferences.edit();
        editor.putInt("launchNumber", launchNumber);
        editor.commit();

        return launchNumber;
    }

    private void setupVideo() {
        videoPlayer = (AlphaMovieView) findViewById(R.id.video_player);
        videoPlayer.setVideoFromAssets("logo_animation1_1.webm");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is resumed and paused together with the activity, so playback follows the
        // screen's visibility.
        videoPlayer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayer.onPause();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay (e.g. with back) opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
