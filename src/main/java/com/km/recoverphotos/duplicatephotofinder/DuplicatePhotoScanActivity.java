/*
 * Shows a looping search animation while a duplicate scan runs in NotificationService, and reacts
 * to the status messages the service sends back. On creation it decodes the animation frames and
 * binds the service. Once connected, it sends a start request that carries a reply Messenger. Each
 * reply other than the stop string updates the progress text and the group count. The stop reply
 * ends the animation, unbinds, and either opens ResultActivity with the static duplicateGroups or
 * reports that none were found.
 */
package com.km.recoverphotos.duplicatephotofinder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.adkit.ads.BannerAdManager;
import com.adkit.ads.InterstitialAdManager;
import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.services.NotificationService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DuplicatePhotoScanActivity extends Activity {
    private ImageView animationView;
    TextView progressView;
    private TextView photoCountView;
    private Handler handler;
    /**
     * Resource ids of the animation frames, decoded once in onCreate into frames.
     */
    private int[] animationFrames = {R.drawable.anim_search_1, R.drawable.anim_search_2, R.drawable.anim_search_3,
            R.drawable.anim_search_4, R.drawable.anim_search_5, R.drawable.anim_search_6};
    private int frameIndex = 0;
    ArrayList<Bitmap> frames = new ArrayList<>();
    /**
     * Delay between animation frames. It also sets the wait before the first frame change.
     */
    private final int frameDelay = 100; // 100 ms
    /**
     * Advances frameIndex with wrap-around. With 6 frames it shows indices 1 to 5, then 0, one
     * every 100 ms.
     */
    private Runnable animationRunnable = new Runnable() {

        public void run() {
            if (frameIndex >= frames.size() - 1) {
                frameIndex = 0;
            } else {
                frameIndex++;
            }
            animationView.setImageBitmap(frames.get(frameIndex));
            animationView.invalidate();
            // The runnable reposts itself. It stops when removeCallbacks is called at the end of
            // the scan or when the activity is destroyed.
            handler.postDelayed(this, frameDelay);
        }
    };
    /**
     * Set true in onCreate before binding, and sent to the service as the "complete" flag of the
     * start request.
     */
    private boolean scanComplete = false;
    /**
     * Tracks whether a bind request is outstanding, so that unbindScanService acts only once.
     */
    private boolean serviceBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_photo_scan);
        animationView = (ImageView) findViewById(R.id.imageViewAnimation);
        progressView = (TextView) findViewById(R.id.textViewProgress);
        photoCountView = (TextView) findViewById(R.id.textViewPhotoCount);
        handler = new Handler();
        AppCompatButton backgroundButton = (AppCompatButton) findViewById(R.id.button_background_scan);
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToBackground();
            }
        });
        // Each frame is decoded once here. A frame that fails to decode is stored as null.
        for (int i = 0; i < animationFrames.length; i++) {
            frames.add(decodeFrame(animationFrames[i], false));
        }
        animationView.invalidate();
        scanComplete = true;
        // Binding completes asynchronously, and the start request is sent only in
        // onServiceConnected.
        bindScanService();
        // On Android 10 and later the bottom bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            findViewById(R.id.view_bottom_bar).setVisibility(View.GONE);
        }

        FrameLayout frameLayout = findViewById(R.id.adViewBottom);
        BannerAdManager.loadBanner(frameLayout, this);
        if (InterstitialAdManager.isAdLoaded(getApplication())) {
            InterstitialAdManager.showAd();
        }
        handler.postDelayed(animationRunnable, frameDelay);

    }

    Messenger serviceMessenger;
    /**
     * When the service connects, sends it a message with what, arg1 and arg2 all 1, carrying the
     * start string and the scanComplete flag. replyTo lets the service answer through ScanHandler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            try {
                Message msg = Message.obtain(null, 1, 1, 1);
                msg.replyTo = replyMessenger;
                Bundle bundle = new Bundle();
                bundle.putString("rec", getString(R.string.start));
                bundle.putBoolean("complete", scanComplete);
                msg.setData(bundle);
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Clears the messenger so the dropped binder is no longer referenced, and tells the user.
        public void onServiceDisconnected(ComponentName className) {
            serviceMessenger = null;
            Toast.makeText(DuplicatePhotoScanActivity.this, getString(R.string.service_disconnected), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. serviceBound is set right
     * after the request, so repeated unbind calls do nothing after the first.
     */
    void bindScanService() {
        Intent intent = new Intent(DuplicatePhotoScanActivity.this, NotificationService.class);
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    void unbindScanService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(animationRunnable);
        unbindScanService();
    }

    /**
     * Messages the service sends to this Messenger are handled by ScanHandler on the thread that
     * created it.
     */
    Messenger replyMessenger = new Messenger(new ScanHandler());

    /**
     * The message object's text is the status. Text matching the stop string, ignoring case, ends
     * the scan; any other text is shown as progress.
     */
    class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String status = msg.obj.toString();
            if (status.equalsIgnoreCase(getString(R.string.stop))) {
                // Groups are read from NotificationService's static field, not from the message.
                // Results open only when there is more than one group, so with exactly one group
                // the else branch reports that no duplicates were found.
                List<List<String>> duplicateList = NotificationService.duplicateGroups;
                Log.e("duplicate", "*******************scanning stopped *********************");
                // Either way the scan is over, so the animation stops and the service is unbound.
                if (duplicateList != null && duplicateList.size() > 1) {
                    handler.removeCallbacks(animationRunnable);
                    unbindScanService();
                    Intent intent = new Intent();
                    intent.setClass(DuplicatePhotoScanActivity.this, ResultActivity.class);
                    Bundle args = new Bundle();
                    // The groups travel to ResultActivity as a Serializable under "ARRAYLIST"
                    // inside the "BUNDLE" extra.
                    args.putSerializable("ARRAYLIST", (Serializable) duplicateList);
                    intent.putExtra("BUNDLE", args);
                    DuplicatePhotoScanActivity.this.startActivity(intent);
                    DuplicatePhotoScanActivity.this.finish();
                    progressView.setText(getString(R.string.scanning_completed));
                } else {
                    handler.removeCallbacks(animationRunnable);
                    unbindScanService();
                    progressView.setText(getString(R.string.scanning_completed_no_duplicate_image_found));

                }
            } else {
                // groupCount is read from the service's static field on each progress message.
                photoCountView.setText(NotificationService.groupCount + " " + getString(R.string.duplicate_photo_found));
                progressView.setText(status);
            }
        }

    }

    /**
     * Moves the whole task behind others without finishing the activity, so the binding stays in
     * place.
     */
    public void sendToBackground() {
        moveTaskToBack(true);
    }

    /**
     * Decodes a drawable resource as RGB_565 with dithering. With scaleIfNeeded false, the bitmap
     * keeps the resource's pixel size with no density scaling. Any exception is logged and null is
     * returned.
     */
    private Bitmap decodeFrame(int id, boolean scaleIfNeeded) {
        Bitmap bm = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaleIfNeeded) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            bm = BitmapFactory.decodeResource(getResources(), id, options);
        } catch (Exception ex) {
            Log.v("ERROR", ex.toString());
        }
        return bm;
    }

    /**
     * Back does not leave directly; it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        confirmStop();
    }

    private void confirmStop() {
        new AlertDialog.Builder(DuplicatePhotoScanActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.stop_scan))
                .setMessage(getString(R.string.are_you_sure_you_want_to_stop_scanning))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Confirming unbinds, may show an interstitial, then finishes. The later
                    // unbind in onDestroy then does nothing, because serviceBound is already
                    // false.
                    public void onClick(DialogInterface dialog, int which) {
                        unbindScanService();
                        if (InterstitialAdManager.isAdLoaded(getApplication())) {
                            InterstitialAdManager.showAd();
                        }
                        finish();
                    }

                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

}
