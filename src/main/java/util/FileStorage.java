/*
 * Static helpers around vault files. A camera capture gets a timestamped temporary JPEG. A picked
 * document is streamed from its content Uri into a vault folder, named by the caller or by the
 * provider's display name. A vault file is handed to another app through a FileProvider Uri with
 * read permission. A failed copy leaves no partial file behind.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import utils.FileHelper;

/**
 * Files going into and out of the vault: camera capture files, copies of picked documents, and
 * opening a vault file in another app.
 */
public class FileStorage {

    /** A new empty JPEG in the app's Pictures folder, outside the vault, for the camera to fill. */
    public static File createImageFile(Context context) throws IOException {
        // Locale.US keeps the stamp in Western digits whatever the device locale is.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the prefix and suffix, so two captures in
        // the same second still get distinct names.
        return File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
    }

    /**
     * Copies the content at uri into folder under name, or under the document's own name when name
     * is empty; an existing name gets a number. The copy, or null when it fails.
     */
    public static File copyIn(Context context, Uri uri, String name, String folder) {
        if (uri == null) return null;
        // A null or empty name falls back to the document's display name.
        if (name == null || name.isEmpty()) name = displayName(context, uri);
        File target = FileHelper.freeName(new File(folder), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partly written copy, so a failed import leaves nothing in the folder.
            target.delete();
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        // Asks the provider for the display name column only.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // A cursor that is null, empty or has a null name falls through to the fallbacks.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Falls back first to the Uri's last path segment reduced to a file name, then to "file_"
        // plus the current milliseconds.
        return uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName()
                : "file_" + System.currentTimeMillis();
    }

    public static String mimeType(File file) {
        // The guess comes from the file name's extension alone; the contents are not read.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "*/*" : type;
    }

    /** Lets another app show a vault file that is not an image. */
    public static void view(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the app's declared FileProvider and the file must lie under a
        // path it exposes, or getUriForFile throws IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.km.recoverphotos.fileprovider", file),
                mimeType(file));
        // Grants the chosen app read access to this one Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser titled with the file name is shown every time.
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
