/*
 * Finds same-content files on external storage in two passes inside doInBackground. collect walks
 * the tree recursively and buckets non-empty, non-hidden files by length. Only buckets holding at
 * least two files then have each member hashed, and each hash shared by two or more paths becomes
 * a group posted to the handler. Sizing first means a file with a unique length is never read.
 */
package duplicates;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.km.recoverphotos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Walks external storage and finds files with the same content: files are grouped by size, and
 * each size shared by two or more files is split by the MD5 of the content. Posts 2020 (progress
 * text), 2021 (a DuplicateGroup) and, once done, 3030 to the handler.
 */
public class DuplicateScanTask extends AsyncTask<Void, Void, Void> {

    /** Copies found so far, not counting the first file of each group. */
    public static volatile int duplicateCount = 0;

    /**
     * key is the hex MD5 the files share and paths holds their paths in the order they were
     * hashed; a posted group always has two or more paths.
     */
    public static class DuplicateGroup {
        public final String key;
        public final String[] paths;

        public DuplicateGroup(String key, String[] paths) {
            this.key = key;
            this.paths = paths;
        }
    }

    private final Context context;
    private final Handler handler;

    public DuplicateScanTask(Context context, Handler handler) {
        // The application context keeps the task from holding on to a screen, and here it is used
        // only for string lookups.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Reset at the start of each run, so the count covers this scan only; three identical
        // files add 2.
        duplicateCount = 0;
        Map<Long, List<File>> bySize = new HashMap<>();
        collect(Environment.getExternalStorageDirectory(), bySize);
        // A bucket with one file is skipped, since a file whose length no other file has can't
        // match anything.
        for (List<File> sameSize : bySize.values()) {
            if (sameSize.size() < 2) {
                continue;
            }
            // A LinkedHashMap keeps hashes in first-seen order, so groups from one size bucket are
            // posted in the order their first file was hashed.
            Map<String, List<String>> byHash = new LinkedHashMap<>();
            for (File file : sameSize) {
                // Cancel is checked before every hash, because reading files is the slow part; a
                // cancelled run posts no more groups.
                if (isCancelled()) {
                    return null;
                }
                post(2020, context.getString(R.string.lbl_comparing_file, file.getName()));
                String hash = md5(file);
                // A file that can't be read yields null and is left out of every group.
                if (hash == null) {
                    continue;
                }
                List<String> paths = byHash.get(hash);
                if (paths == null) {
                    paths = new ArrayList<>();
                    byHash.put(hash, paths);
                }
                paths.add(file.getPath());
            }
            for (Map.Entry<String, List<String>> entry : byHash.entrySet()) {
                List<String> paths = entry.getValue();
                // Three files with one hash post one group of three paths and raise duplicateCount
                // by 2.
                if (paths.size() > 1) {
                    duplicateCount += paths.size() - 1;
                    post(2021, new DuplicateGroup(entry.getKey(), paths.toArray(new String[0])));
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground returns. A cancelled task gets onCancelled
        // instead, so 3030 is not sent for it.
        handler.sendEmptyMessage(3030);
    }

    private void collect(File dir, Map<Long, List<File>> bySize) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder, which ends that branch; a cancel also
        // stops the walk here, at the next folder entered.
        if (files == null || isCancelled()) {
            return;
        }
        post(2020, context.getString(R.string.lbl_scanning_folder, dir.getName()));
        for (File file : files) {
            // Names starting with a dot are skipped, whether files or folders, so hidden trees are
            // never walked.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collect(file, bySize);
            } else if (file.length() > 0) {
                List<File> sameSize = bySize.get(file.length());
                if (sameSize == null) {
                    sameSize = new ArrayList<>();
                    bySize.put(file.length(), sameSize);
                }
                sameSize.add(file);
            }
        }
    }

    /**
     * The message is handled on the handler's looper, not this background thread, so the receiver
     * can touch views there.
     */
    private void post(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Streams the file through MD5 in 8192-byte chunks, so memory stays fixed whatever the file
     * size. Each digest byte becomes two lowercase hex digits, 32 characters in all.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A missing MD5 algorithm also yields null, so the caller treats it like an unreadable
            // file.
            return null;
        }
    }
}
