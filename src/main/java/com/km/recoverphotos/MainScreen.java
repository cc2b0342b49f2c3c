/*
 * Home screen with a navigation drawer that starts either the photo scan (ScanActivity) or the
 * duplicate photo scan, each only after a storage permission check. The buttons, drawer items and
 * notification launches all feed a request code (222 or 333) into checkPermissionAndScan, and that
 * same code later picks the activity in onRequestPermissionsResult. Extras from the launching
 * intent set fromNotif and scanType in onCreate, and onResume uses them once to start a scan
 * automatically before clearing the flag. Ads are placed around this flow: an interstitial on
 * create, unless the screen was opened from a notification, a back ad on leaving, and a bottom
 * banner.
 */
package com.km.recoverphotos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.adkit.ads.BannerAdManager;
import com.adkit.ads.InterstitialAdManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.km.recoverphotos.duplicatephotofinder.DuplicatePhotoScanActivity;

public class MainScreen extends AppCompatActivity
	implements NavigationView.OnNavigationItemSelectedListener {

	private View adView1, adView2;

	private FrameLayout adViewBottom = null;

	/**
	 * scanType falls back to 10101 and launchNumber to 0 when the extras are absent; if there is
	 * no intent at all, the fields keep their Java defaults of 0 and false.
	 */
	private int scanType, launchNumber;
	private boolean fromNotif;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//check if opened from notification
		final Intent intent = getIntent();
		setContentView(R.layout.activity_home_slide_screen);

		if (intent != null) {
			// A recreated screen (rotation) has a saved state: its notification scan was started already.
			fromNotif = savedInstanceState == null && intent.getBooleanExtra("isFromNotif", false);
			// The default 10101 means a notification intent without a scanType extra still runs
			// the photo scan, because onResume maps 10101 to request code 222.
			scanType = intent.getIntExtra("scanType", 10101);
			launchNumber = intent.getIntExtra("launchNumber", 0);
		}

		adView1 = findViewById(R.id.view_ad1);
		adView2 = findViewById(R.id.view_ad2);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
			this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		// syncState sets the toolbar's drawer indicator to match the drawer's current open or
		// closed state; without it the icon can show the wrong state at startup.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		//show interstitial ad
		if (InterstitialAdManager.isAdLoaded(getApplication()) && !fromNotif) {
			InterstitialAdManager.showAd();
		}

		adViewBottom = (FrameLayout) findViewById(R.id.adViewBottomfirst);

        Log.v("KM", "launchNumber =" + launchNumber + ", adViewBottom=" + adViewBottom);
		//show banner ad
		BannerAdManager.loadBanner(this, adViewBottom, 2);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// fromNotif and scanType are read only in onCreate, so a new intent delivered to a running
		// screen is stored for getIntent but does not start a scan by itself.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		// The flag is cleared after one use, so later resumes (returning from a scan, the settings
		// page or the permission dialog) do not repeat the scan. Example: scanType 10201 leads to
		// checkPermissionAndScan(333) and then DuplicatePhotoScanActivity; any value other than
		// 10101 or 10201 starts nothing.
		if (fromNotif) {
			switch (scanType) {
				case 10101:
					checkPermissionAndScan(222);
					break;
				case 10201:
					checkPermissionAndScan(333);
					break;
				default:
					break;
			}
			fromNotif = false;
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// When the back ad is ready, super.onBackPressed is not called on this press, so the
			// screen stays open while the ad is shown.
			if (InterstitialAdManager.isBackAdReady(getApplication())) {
				InterstitialAdManager.showBackAd(this);
			} else {
				super.onBackPressed();
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Every branch falls through to closing the drawer, and returning true marks the tapped
		// item as the selected one.
		if (id == R.id.nav_photoframe) {
			checkPermissionAndScan(222);
		} else if (id == R.id.nav_scan_duplicate_photos) {
			checkPermissionAndScan(333);
		} else if (id == R.id.nav_share) {
			shareApp();
		} else if (id == R.id.nav_privacy_policy) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www" +
				".recoverphotos.example/privacy2android.html"));
			startActivity(browser);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		final String appPackageName = getPackageName();

		intent.setType("text/plain");

		// The shared text is the share message, a space, the share-link prefix and this package
		// name, followed by a URL-encoded referrer query string.
		final String text = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) +
			appPackageName +
			"&referrer=utm_source%3Dsocialsharehome%26utm_medium%3Dgenericshare";
		intent.putExtra(Intent.EXTRA_TEXT, " " + text);

		// createChooser makes the system ask for a target app every time instead of reusing a
		// default handler.
		startActivity(Intent.createChooser(intent, getString(R.string.lbl_share_app)));
	}

	public void onClickScan(View view) {
		checkPermissionAndScan(222);
	}

	public void onClickScanDuplicatePhotos(View view) {
		checkPermissionAndScan(333);
	}

	/**
	 * Three outcomes: with both permissions granted the activity for requestCode starts at once;
	 * if a rationale is due, a snackbar asks first and requests only when OK is tapped; otherwise
	 * the system dialog is requested directly. A granted request code other than 222 or 333 starts
	 * nothing.
	 */
	private void checkPermissionAndScan(final int requestCode) {
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			//start scan
			switch (requestCode) {
				case 222:
					startScanActivity();
					break;
				case 333:
					startDuplicateScan();
					break;
			}
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			Manifest.permission.READ_EXTERNAL_STORAGE) ||
			ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

			// LENGTH_INDEFINITE keeps the snackbar on screen until OK is tapped or it is
			// dismissed, so no request is made unless the user taps OK.
			Snackbar.make(findViewById(R.id.LinearLayouthome), R.string.permissions_not_granted_rw,
				Snackbar.LENGTH_INDEFINITE)
				.setAction(R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityCompat.requestPermissions(MainScreen.this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
					}
				})
				.show();
		} else {
			// This branch is reached only when at least one of the two permissions is missing, and
			// both are requested together under the caller's code.
			if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}
		}
	}

	private void startScanActivity() {
		Intent intent = new Intent(this, ScanActivity.class);
		startActivityForResult(intent, 222);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The outcome is judged from the current write permission alone, not from grantResults. On
		// denial the snackbar offers the app's settings page, where the permission can still be
		// granted by hand.
		switch (requestCode) {
			case 222:
				if (hasWritePermission()) {
					startScanActivity();
				} else {
					Snackbar.make(findViewById(R.id.LinearLayouthome), R.string.permissions_not_granted_rw,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openAppSettings(MainScreen.this);
							}
						})
						.show();
				}
				break;
			case 333:
				if (hasWritePermission()) {
					startDuplicateScan();
				} else {
					Snackbar.make(findViewById(R.id.LinearLayouthome), R.string.permissions_not_granted_rw,
						Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								openAppSettings(MainScreen.this);
							}
						})
						.show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private boolean hasWritePermission() {
		// Only WRITE_EXTERNAL_STORAGE is checked here, although both permissions were requested.
		return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
			PackageManager.PERMISSION_GRANTED);
	}

	//show app settings
	public static void openAppSettings(final Activity activity) {
		// The package: URI opens this app's own details page, and FLAG_ACTIVITY_NEW_TASK lets the
		// settings screen open in its own task from the activity passed in.
		final Intent intent = new Intent(
			Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity
			.getPackageName(), null));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	private void startDuplicateScan() {
		// Started with plain startActivity, so unlike the photo scan no result is returned to this
		// screen.
		Intent intent = new Intent();
		intent.setClass(this, DuplicatePhotoScanActivity.class);
		startActivity(intent);
	}
}
