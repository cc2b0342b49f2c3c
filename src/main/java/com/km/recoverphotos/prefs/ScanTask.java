/*
 * Finds images on external storage in the background and streams them to a handler. Message 1010
 * marks the start, 2020 carries each found Photo, and 3030 marks the end. The default gallery
 * app's cache folder is scanned first. The rest of external storage is then gathered into one flat
 * list, leaving out that cache folder, and scanned. A file counts as an image only if
 * BitmapFactory can read its bounds.
 */
package com.km.recoverphotos.prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.km.recoverphotos.gallery.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanTask extends AsyncTask<String, Photo, Void> {
	private Context context;
	private Handler handler;
	private final String tag = getClass().getName();
	public ScanTask(Context context, Handler handler) {

		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 1010;
			handler.sendMessage(message);
		}
	}
	@Override
	protected Void doInBackground(String... params) {

		return scanGallery(params);
	}

	@Override
	protected void onPostExecute(Void result) {

		showDone(result);
	}

	@Override
	protected void onProgressUpdate(Photo... values) {
		publishPhotos(values);
	}

	protected Void scanGallery(String... uris) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Resolves the app that would handle picking an image, to find its package's cache folder.
		ResolveInfo gallery = context.getPackageManager().resolveActivity(intent, 0);
		// Without a gallery app there is no gallery cache folder to scan first.
		String galleryPackage = gallery == null ? null : gallery.activityInfo.applicationInfo.packageName;
		Log.e(tag, "galleryPackage = : "+galleryPackage);
		String galleryCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + galleryPackage + "/cache";
		Log.e(tag, "galleryCacheDir = : "+galleryCacheDir);
		// listChildren returns null when the folder is missing, and scanFiles then returns at
		// once.
		scanFiles(listChildren(galleryCacheDir));
		String dir = Environment
                .getExternalStorageDirectory().getAbsolutePath();
		Log.e(tag, "dir = : "+dir);
		// Collects every file under the storage root except the gallery cache, which has already
		// been scanned.
		final List<File> files = findFilesRecursively(galleryCacheDir,
				new File(dir));

		if (files != null && files.size() > 0) {
			// The whole flat list is sorted newest first in scanFiles before any photo is
			// published.
			scanFiles(files.toArray(new File[files.size()]));
		}

		return null;
	}

	// scan for files
	private void scanFiles(File[] files) {

		if (files == null || files.length == 0)
			return;

		// Sorting happens at each level, so the files within each folder are published newest
		// first.
		FileSorter.sortByModified(files);

		for (File file : files) {
			if (file.isDirectory()) {
				scanFiles(listChildren(file.getPath()));
			} else {

				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				// inJustDecodeBounds reads only the header and allocates no pixels. A file that
				// cannot be decoded leaves outWidth and outHeight at -1.
				BitmapFactory.decodeFile(file.getPath(), bounds);

				if ((bounds.outWidth != -1) && (bounds.outHeight != -1)) {
					Photo photo = new Photo(file.getPath(), false);
					// publishProgress delivers the photo on the UI thread through onProgressUpdate
					// and then publishPhotos.
					publishProgress(photo);
				}
			}
		}

	}

	// list files from directory
	private File[] listChildren(String fullPath) {
		File dir = new File(fullPath);

		if (!dir.isDirectory()) {
			return null;
		}

		return dir.listFiles();
	}

	// find files recursively
	private List<File> findFilesRecursively(String excludedDir, File dir) {

		if (!dir.isDirectory()) {
			return null;
		}

		List<File> files = new ArrayList<File>();

		File[] subs = dir.listFiles();

		if (subs != null && subs.length != 0) {
			for (File file : subs) {
				// The test is on the parent folder, so when the recursion reaches the excluded
				// folder every child is skipped and an empty list comes back.
				if (dir.getAbsolutePath().equalsIgnoreCase(excludedDir))
					continue;
				if (file.isDirectory()) {
					List<File> filesSub = findFilesRecursively(excludedDir, file);
					files.addAll(filesSub);
				} else {
					files.add(file);
				}

			}
		}

		return files;
	}

	protected void publishPhotos(Photo... photos) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 2020;
			// Each publishProgress call passes a single photo, so only the first element is sent.
			message.obj = photos[0];
			handler.sendMessage(message);
		}
	}

	protected void showDone(Void result) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 3030;
			handler.sendMessage(message);
		}
		// Reports completion with message 3030 after the last 2020 message has been queued.
		super.onPostExecute(result);
	}
}
