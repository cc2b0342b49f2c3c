package utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

/**
 * Copies an image into the gallery's Pictures folder under a new name, has the media scanner add
 * it, and calls back with the saved file. Nothing is called back when the copy fails.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    public interface Callback {
        void onSaved(File file);
    }

    private final Context context;
    private final File image;
    private final Callback callback;

    public SaveImageTask(Context context, String imagePath, Callback callback) {
        this.context = context.getApplicationContext();
        this.image = new File(imagePath);
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "Enhanced_" + System.currentTimeMillis() + "_" + image.getName());
        if (!FileHelper.copy(image, file)) {
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            callback.onSaved(file);
        }
    }
}
