/*
 * Copies chosen photos into the camera folder in the background and tells the caller when done. A
 * non-cancelable progress dialog shows on the UI thread before the work starts. Each photo is
 * copied under a timestamped name and handed to the media scanner. The dialog is then closed and
 * message 4040 is sent to the handler.
 */
package com.km.recoverphotos.prefs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.km.recoverphotos.R;
import com.km.recoverphotos.gallery.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecoverTask extends AsyncTask<String, Void, String> {
    private Context context;

    private Handler handler;

    private ProgressDialog progressDialog;
    private ArrayList<Photo> photos;

    public RecoverTask(Context context, ArrayList<Photo> photos,
                       Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
        this.photos = photos;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up while the copy runs.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog
                .setMessage(context.getResources().getString(R.string.photo_recovering));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // The execute arguments are not used; the photo list comes from the constructor.
        return recoverPhotos(params);
    }

    protected String recoverPhotos(String... uris) {

        File source = null;
        for (int i = 0; i < photos.size(); i++) {

            source = new File(photos.get(i).getPath());
            File cameraDir = new File(PhotoDirectory.findCameraDirectory().getAbsolutePath());

            File target = new File(PhotoDirectory.findCameraDirectory().getAbsolutePath()
                    + File.separator + buildFileName(i));

            try {

                // The target name is new, so this normally runs and creates the camera folder;
                // mkdirs does nothing if it already exists.
                if (!target.exists()) {
                    cameraDir.mkdirs();
                }
                copyFile(source, target);
                // Registers the new copy with the media store so gallery apps can list it.
                new SingleFileScanner(context, target);

            } catch (IOException ex) {

                // A failed copy is logged and the loop goes on to the next photo.
                ex.printStackTrace();
            }
        }
        // The result is always null, and it becomes the obj of the 4040 message.
        return null;
    }

    public void copyFile(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when the transfer throws.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from position 0 for the source channel's full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }

    }

    public String buildFileName(int i) {
        Date now = new Date();
        SimpleDateFormat simpleDate = new SimpleDateFormat(
                "yyyyMMdd_HH_mm_ss", Locale.ENGLISH);
        // The index i is appended after the seconds, so photos copied in the same second still get
        // distinct names. The extension is always .png.
        return simpleDate.format(now) + i + ".png";
    }

    protected void onPostExecute(String result) {
        showResult(result);
    }

    /**
     * Closes the progress dialog before notifying the handler, then reports completion with
     * message 4040.
     */
    protected void showResult(String result) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (handler != null) {
            Message message = Message.obtain();
            message.what = 4040;
            message.obj = result;
            handler.sendMessage(message);
        }
        super.onPostExecute(result);
    }
}
