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
		public int compare(Object paramT, Object paramT2) {
			return compareByModified((File) paramT, (File) paramT2);
		}

		@SuppressWarnings("unchecked")
		public int compareByModified(File paramFile1, File paramFile2) {
			// Nulls go last. Times of 200 and 100 compare as -1, which puts the file at 200 first.
			if (paramFile1 == null)
				return 1;

			if (paramFile2 == null)
				return -1;

			try {
				if (paramFile1.lastModified() >= paramFile2.lastModified())
					return (paramFile1.lastModified() == paramFile2
							.lastModified()) ? 0 : -1;
				return 1;
			} catch (Throwable throwable) {
				return 0;
			}
		}
	}

}
