/*
 * Orders files newest first by last-modified time, for the scanner to walk recent images first.
 */
package com.km.recoverphotos.prefs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileSorter {
	@SuppressWarnings("unchecked")
	public static File[] sortByModified(File[] files) {
		try {
			Arrays.sort(files, new ModifiedTimeComparator());
		} catch (Throwable tr) {

		}
		return files;
	}

	private static class ModifiedTimeComparator implements Comparator {

		@SuppressWarnings("unchecked")
		public int compare(Object o1, Object o2) {
			return compareByModified((File) o1, (File) o2);
		}

		@SuppressWarnings("unchecked")
		public int compareByModified(File file1, File file2) {
			if (file1 == null)
				return 1;

			if (file2 == null)
				return -1;

			try {
				if (file1.lastModified() >= file2.lastModified())
					return (file1.lastModified() == file2
							.lastModified()) ? 0 : -1;
				return 1;
			} catch (Throwable throwable) {
				// A failure reading either timestamp makes the pair compare as equal.
				return 0;
			}
		}
	}

}
