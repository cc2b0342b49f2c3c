/*
 * Starts Mobile Ads, tracks the most recently started activity and shows an app-open ad each time
 * the whole process comes to the foreground. Activity callbacks record the current activity only
 * while no ad is on screen. The process lifecycle ON_START event calls AppOpenAdManager.showAd
 * with that activity. The manager holds at most one ad, treats it as usable for four hours after
 * loading, drops it after it is shown or fails to show, and starts a new load whenever none is
 * usable.
 */
package com.km.recoverphotos;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import ads.AdsHelper;

public class RecoverApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private AppOpenAdManager adManager;
    private Activity currentActivity;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities that start while an ad is on screen are not recorded, so currentActivity
        // keeps pointing at the last activity started when no ad was up.
        if (!adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first so that every activity start is seen.
        registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The process lifecycle sends ON_START once when the app as a whole enters the foreground,
        // not on each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Created in onCreate, before any activity can start, because onActivityStarted reads
        // adManager.isShowingAd.
        adManager = new AppOpenAdManager();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Shows over the last recorded activity; if no usable ad is held, this call only starts a
        // load for the next foreground.
        adManager.showAd(currentActivity);
    }

    /**
     * Called when showing ends, fails or is skipped because no ad is ready.
     */
    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private class AppOpenAdManager {
        /**
         * isLoadingAd blocks parallel loads. isShowingAd blocks a second show and also controls
         * activity tracking in onActivityStarted.
         */
        private boolean isLoadingAd = false;
        private boolean isShowingAd = false;
        private String adUnitId;

        private AppOpenAd appOpenAd = null;
        /**
         * Time in epoch milliseconds of the last successful load; it stays 0 until an ad loads.
         */
        private long loadTime = 0;

        public AppOpenAdManager() {
        }

        private void loadAd(Context context) {
            // Returns early while a request is pending or a fresh ad is held, so at most one load
            // is ever in flight.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }

            // The ad unit id is looked up under the key "openad" on every load.
            adUnitId = AdsHelper.getAdUnitId(RecoverApp.this, "openad");
            isLoadingAd = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(
                    context, adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // Called when an app open ad has loaded.
                            appOpenAd = ad;
                            isLoadingAd = false;
                            // This timestamp starts the four-hour usable window checked by
                            // isAdAvailable.
                            loadTime = (new Date()).getTime();
                        }

                        // A failed load only clears the flag; there is no retry until the next
                        // show attempt calls loadAd.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Called when an app open ad has failed to load.
                            isLoadingAd = false;

                        }
                    });
        }

        private void showAdIfAvailable(final Activity activity,
                                       OnShowAdCompleteListener listener) {
            if (isShowingAd) {
                return;
            }
            // With no usable ad, the listener is told at once and a load begins, so the first
            // foreground after launch normally shows nothing.
            if (!isAdAvailable()) {
                listener.onShowAdComplete();
                loadAd(activity);
                return;
            }
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;
                            listener.onShowAdComplete();
                        }

                        // A failed show clears the ad and reloads right away, while a dismissal
                        // only clears it, so the next load waits for the next foreground.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            listener.onShowAdComplete();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
            // Set before show() so a foreground event during the ad returns early;
            // AdsHelper.lastAdShownTime records when this show began.
            isShowingAd = true;
            AdsHelper.lastAdShownTime = System.currentTimeMillis();
            appOpenAd.show(activity);
        }

        private boolean isAdAvailable() {
            return appOpenAd != null && wasLoadedWithinHours(4);
        }

        /**
         * The listener does nothing; foreground shows need no follow-up.
         */
        private void showAd(Activity activity) {
            // Show the ad (if available) when the app moves to foreground.
            showAdIfAvailable(
                    activity,
                    new OnShowAdCompleteListener() {
                        @Override
                        public void onShowAdComplete() {
                        }
                    });
        }


        /**
         * Example with 4 hours: the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded at
         * 10:00 is usable until just before 14:00.
         */
        private boolean wasLoadedWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * hours));
        }

    }
}
