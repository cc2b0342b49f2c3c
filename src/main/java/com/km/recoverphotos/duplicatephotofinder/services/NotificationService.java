/*
 * Runs a duplicate-photo scan on a background thread inside a bound service and streams progress
 * to one client over Messengers. A client message with what 1 stores the reply Messenger, picks
 * the image source, and, when the command is start, launches runScan. runScan calls collectGroups,
 * which calls findDuplicates to hash images and pair them into identical and similar groups,
 * reporting percentages through sendStatus. The volatile scanning flag gates sendStatus, so
 * clearing it in onDestroy makes a running scan return null at its next checked progress step; the
 * result lands in the static duplicateGroups.
 */
package com.km.recoverphotos.duplicatephotofinder.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.DuplicatePhotoScanActivity;
import com.km.recoverphotos.duplicatephotofinder.util.SuffixFileFilter;
import com.km.recoverphotos.duplicatephotofinder.util.MediaImageFinder;
import com.km.recoverphotos.duplicatephotofinder.util.BitmapUtils;
import com.km.recoverphotos.duplicatephotofinder.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationService extends Service  {

    /**
     * Reply target of the latest start message; static, so it is shared across service instances
     * and replaced on every such message.
     */
    static Messenger clientMessenger;
    Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Incremented once for each new identical or similar group of two paths; reset to zero when a
     * scan starts.
     */
    public static int groupCount;
    /**
     * Last scan result: identical groups, then the one-element list ["dummy"], then similar
     * groups; null when no images were found or the scan stopped early.
     */
    public static List<List<String>> duplicateGroups;
    private static ImageLoader thumbnailLoader;
    /**
     * Set by the scan thread and cleared by onDestroy on the main thread; volatile so each thread
     * sees the other's write.
     */
    private static volatile boolean scanning;


    private Thread scanThread;
    /**
     * Set by each client message: true scans every image from MediaImageFinder, false scans one
     * folder on external storage.
     */
    private boolean scanComplete = false;
    private NotificationManager notificationManager;
    private final String TAG = "NotificationService";

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);

        // The scan loops here never check the interrupt flag; the scan ends at its next progress
        // step because clearing scanning below makes sendStatus return false.
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
            scanThread = null;
        }

        if (notificationManager != null) {
            notificationManager.cancel(5555);
        }

        if (scanning)
            scanning = false;
        Log.e("service", "Service stopped");
    }


    @SuppressLint("NewApi")
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger, whose handler runs on the looper
        // of the thread that created the service.
        return messenger.getBinder();
    }

    @SuppressLint("NewApi")
    private boolean sendStatus(String status) {
        if (!scanning)
            return false;

        if (clientMessenger != null) {
            try {
                showNotification(status);
                Message msg = new Message();
                msg.obj = "" + status;
                clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void runScan() {
        // scanning must be true before collectGroups runs, or the first changed percentage makes
        // sendStatus return false and the scan aborts.
        groupCount = 0;
        scanning = true;
        thumbnailLoader = new ImageLoader(getApplicationContext(), 15, 15);
        duplicateGroups = collectGroups(null);
        // Sent while scanning is still true so the final status reaches the client; clearing the
        // flag afterwards lets a later start request run a new scan.
        sendStatus(getString(R.string.stop));
        scanning = false;
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    // "complete" defaults to false, which selects the single-folder scan.
                    String status = data.getString("rec");
                    scanComplete = data.getBoolean("complete", false);
                    clientMessenger = msg.replyTo;
                    // Reaches the client only if a scan is already running, since sendStatus drops
                    // messages while scanning is false.
                    sendStatus(getString(R.string.preparing_to_scan));
                    if (status.equalsIgnoreCase(getString(R.string.start))) {
                        // A second start request is ignored while a scan is in progress; a
                        // finished thread cannot start again, so a new one runs the next scan.
                        if (!scanning) {
                            if (scanThread == null || !scanThread.isAlive()) {
                                scanThread = new Thread(new Runnable() {
                                    public void run() {
                                        runScan();
                                    }
                                });
                            }
                            // start throws IllegalThreadStateException when this Thread was
                            // started before and is still alive, which occurs only between
                            // scanning being cleared and the thread finishing; that case is
                            // ignored.
                            try {
                                scanThread.start();
                            } catch (Exception e) {
                            }
                        }
                    }

                    break;

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * Counts the positions whose characters differ. Only counts from 1 to 8 are similar, so equal
     * hashes fall to isIdenticalHash: "a1b2c3" against "a1x2c9" differs at two positions and
     * returns true.
     */
    private boolean isSimilarHash(String hash1, String hash2) {
        if (hash1.length() != hash2.length()) {
            return false;
        }

        int maxDif = 8;
        int diff = 0;

        for (int i = 0; i < hash1.length(); i++) {
            if (hash1.charAt(i) != hash2.charAt(i)) {
                diff++;
            }
        }

        return (diff > 0 && diff <= maxDif);
    }

    private boolean isIdenticalHash(String hash1, String hash2) {
        if (hash1.length() != hash2.length()) {
            return false;
        }

        if (hash1.equalsIgnoreCase(hash2)) {
            return true;
        }

        return false;
    }

    private List<File> listImageFiles(String imagesFolder) {
        String[] extensions = new String[]{"bmp", "gif", "jpeg", "jpg", "png", "psd", "pspimage", "thm", "tif"};

        File[] files = null;
        File dir = new File(imagesFolder);
        if (dir.isDirectory()) {
            SuffixFileFilter fileFilter = new SuffixFileFilter(extensions);
            // listFiles returns only the folder's direct entries, so subfolders are not searched,
            // and it returns null when the folder can't be read.
            files = dir.listFiles(fileFilter);
        }

        // missing or unreadable folder: nothing to scan
        if (files == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Three phases: hash each image (0–55%), compare each ordered pair of hashes (55–94%), then
     * add each ungrouped image as its own one-element group (94–98%). Returns null when there are
     * no images or when sendStatus reports a stop during the first two phases.
     */
    private List<Map<String, Integer>> findDuplicates(String scanPath) {
        List<Map<String, Integer>> duplicateGroups = new ArrayList<>();

        sendStatus(getString(R.string.scanning_for_images));

        List<File> images;
        if (scanComplete) {
            images = MediaImageFinder.getAllImages(getApplicationContext());
        } else {
            String sideloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/trip_photos";
            images = listImageFiles(sideloadFolder);
        }

        if (images == null || images.isEmpty()) {
            return null;
        }
        HashMap<String, Integer> imageSizes = new HashMap<>();
        // Insertion order makes the pair passes, and so group creation, follow the image list's
        // order.
        LinkedHashMap<String, String> imageHashes = new LinkedHashMap<>();
        HashMap<String, Integer> imgDimensions = new HashMap<>();
        List<Map<String, Integer>> identicalGroups = new ArrayList<>();
        List<Map<String, Integer>> groups = new ArrayList<>();
        Set<String> imagesInIdenticalGroup = new HashSet<>();
        Set<String> imagesInGroup = new HashSet<>();

        int perc, prv_perc;
        prv_perc = 0;
        sendStatus("0% ");
        int c = 0;
        for (File file : images) {
            // Cleared for each image so the width read below can't come from the previous image;
            // the hash call fills it.
            imgDimensions.clear();
            Bitmap image = thumbnailLoader.loadBitmap(file.getAbsolutePath());
            String hash = null;
            if (image != null)
                hash = BitmapUtils.computeHash(file, image, imgDimensions);

            // Images that fail to load or give no hash are left out of every map, so they appear
            // in no group, not even as a single.
            if (hash != null && !hash.isEmpty()) {
                imageSizes.put(file.getAbsolutePath(), imgDimensions.get("IMAGE_WIDTH") * imgDimensions.get("IMAGE_WIDTH"));
                imageHashes.put(file.getAbsolutePath(), hash);
            }
            // With 200 images, c = 100 gives (100 / 200) * 55 = 27.5, truncated to 27; a status
            // goes out only when the whole percentage changes.
            perc = (int) (((c * 1.0f) / (images.size() * 1.0f)) * 55f);

            if (prv_perc != perc) {
                prv_perc = perc;
                if (!sendStatus(perc + "% " + getString(R.string.done))) {
                    return null;
                }
            }
            c++;

        }

        c = 0;
        // Each unordered pair is visited twice, once per order, and the key check skips a path
        // paired with itself. A matching pair joins the first group holding either path, or else
        // starts a new group and increments groupCount.
        for (Map.Entry<String, String> entry : imageHashes.entrySet()) {
            for (Map.Entry<String, String> other : imageHashes.entrySet()) {
                if (!entry.getKey().equalsIgnoreCase(other.getKey())) {
                    if (isIdenticalHash(entry.getValue(), other.getValue())) {
                        boolean matchFound = false;
                        for (Map<String, Integer> othersPaths : identicalGroups) {
                            if (othersPaths.containsKey(entry.getKey()) || othersPaths.containsKey(other.getKey())) {
                                // Identical group found
                                othersPaths.put(entry.getKey(), imageSizes.get(entry.getKey()));
                                othersPaths.put(other.getKey(), imageSizes.get(other.getKey()));
                                matchFound = true;
                                break;
                            }
                        }

                        if (!matchFound) {
                            Map<String, Integer> m = new HashMap<>();
                            m.put(entry.getKey(), imageSizes.get(entry.getKey()));
                            m.put(other.getKey(), imageSizes.get(other.getKey()));
                            identicalGroups.add(m);
                            groupCount++;
                        }


                        imagesInIdenticalGroup.add(entry.getKey());
                        imagesInIdenticalGroup.add(other.getKey());
                    }
                }
                // Similar pairs are grouped the same way in a separate list, so one image can sit
                // in both an identical and a similar group.
                if (!entry.getKey().equalsIgnoreCase(other.getKey())) {
                    if (isSimilarHash(entry.getValue(), other.getValue())) {
                        boolean matchFound = false;
                        for (Map<String, Integer> othersPaths : groups) {
                            if (othersPaths.containsKey(entry.getKey()) || othersPaths.containsKey(other.getKey())) {
                                // Similar group found
                                othersPaths.put(entry.getKey(), imageSizes.get(entry.getKey()));
                                othersPaths.put(other.getKey(), imageSizes.get(other.getKey()));
                                matchFound = true;
                                break;
                            }
                        }

                        if (!matchFound) {
                            Map<String, Integer> m = new HashMap<>();
                            m.put(entry.getKey(), imageSizes.get(entry.getKey()));
                            m.put(other.getKey(), imageSizes.get(other.getKey()));
                            groups.add(m);
                            groupCount++;
                        }


                        imagesInGroup.add(entry.getKey());
                        imagesInGroup.add(other.getKey());
                    }
                }
            }
            // c counts hashed images but is divided by the total image count, so this phase goes
            // from 55 to at most 93.
            perc = (int) (((c * 1.0f) / (images.size() * 1.0f)) * 39f) + 55;

            if (prv_perc != perc) {
                prv_perc = perc;
                if (!sendStatus(perc + "% " + getString(R.string.done))) {
                    return null;
                }
            }
            c++;
        }

        // Copies are required because removeAll on keySet() itself would delete entries from
        // imageSizes.
        Set<String> unmatchedSimilarPaths = new HashSet<>(imageSizes.keySet());
        Set<String> unmatchedIdenticalPaths = new HashSet<>(imageSizes.keySet());

        unmatchedSimilarPaths.removeAll(imagesInGroup);
        unmatchedIdenticalPaths.removeAll(imagesInIdenticalGroup);

        c = 0;
        // Each image outside every identical pair becomes a one-element group here, and likewise
        // for similar pairs below; collectGroups drops these singletons.
        for (String loc : unmatchedIdenticalPaths) {
            Map<String, Integer> m = new HashMap<>();
            m.put(loc, imageSizes.get(loc));
            identicalGroups.add(m);
            perc = (int) (((c * 1.0f) / (images.size() * 1.0f)) * 2f) + 94;
            if (prv_perc != perc) {
                prv_perc = perc;
                // The return value is ignored here, so a stop requested after the pairwise
                // phase does not abort the scan.
                sendStatus(perc + "% " + getString(R.string.done));
            }
            c++;
        }

        c = 0;
        for (String loc : unmatchedSimilarPaths) {
            Map<String, Integer> m = new HashMap<>();
            m.put(loc, imageSizes.get(loc));
            groups.add(m);
            perc = (int) (((c * 1.0f) / (images.size() * 1.0f)) * 2f) + 96;
            if (prv_perc != perc) {
                prv_perc = perc;
                sendStatus(perc + "% " + getString(R.string.done));
            }
            c++;
        }

        // The marker map {"dummy": -1} sits between the identical groups and the similar ones in
        // the returned list.
        duplicateGroups.addAll(identicalGroups);

        Map<String, Integer> m = new HashMap<>();
        m.put("dummy", -1);

        duplicateGroups.add(m);

        duplicateGroups.addAll(groups);

        return duplicateGroups;
    }

    // collect groups into corresponding cluster
    public List<List<String>> collectGroups(String scanPath) {
        // Keeps only groups of two or more paths plus the "dummy" marker, as path lists in HashMap
        // key order. For example, [{a,b}, {c}, {dummy}, {a,d}] becomes [[a,b], [dummy], [a,d]].
        List<Map<String, Integer>> groups = findDuplicates(scanPath);
        List<List<String>> duplicateGroups = new ArrayList<>();

        if (groups == null || groups.isEmpty()) {
            return null;
        }

        int perc;
        int prv_perc = 0;
        int cc = 0;
        for (Map<String, Integer> group : groups) {
            if ((!group.isEmpty() && group.keySet().size() > 1) || group.containsKey("dummy")) {
                duplicateGroups.add(new ArrayList<>(group.keySet()));
            }
            // With 50 groups, cc = 25 gives (25 / 50) * 2 = 1, so 99%.
            perc = (int) (((cc * 1.0f) / (groups.size() * 1.0f)) * 2f) + 98;
            if (prv_perc != perc) {
                prv_perc = perc;
                sendStatus(perc + "% " + getString(R.string.done));
            }
            cc++;
        }

        return duplicateGroups;
    }

    @SuppressLint("NewApi")
    private void showNotification(String prg) {
        Intent intent = new Intent(getApplicationContext(), DuplicatePhotoScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String txt = getString(R.string.text_app_running) + " " + prg;
        Notification notification;

        final String CHANNEL_ID = "RecoverPhotosStore";

        // Channels exist only from API 26; creating one again with the same ID on each update
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.duplicate_photo_service);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_NONE);

            mChannel.setLightColor(Color.BLUE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Build notification
        notification =
                new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(getString(R.string.app_name)).setContentText(txt).setSmallIcon(R.drawable.ic_file_download_white_24dp).setWhen(System.currentTimeMillis()).build();
        // Every status re-promotes the service to foreground under the same id 5555, which
        // replaces the notification's text instead of adding another; onDestroy cancels this id.
        startForeground(5555, notification);
        if (notificationManager != null) {
            notificationManager.notify(5555, notification);
        }
    }

}
