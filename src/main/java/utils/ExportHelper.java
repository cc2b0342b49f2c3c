package utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.km.recoverphotos.R;

import java.io.File;

/**
 * Takes a file out of the vault: it is moved into a visible Pictures folder named after the app and
 * handed to the media scanner.
 */
public class ExportHelper {

    public boolean export(Context context, String path) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        folder.mkdirs();
        File file = FileHelper.move(new File(path), folder);
        if (file == null) return false;
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }
}
