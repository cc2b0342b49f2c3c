/*
 * Accepts a file when its path ends with any of the given suffixes, comparing letters without
 * regard to case.
 */
package com.km.recoverphotos.duplicatephotofinder.util;

import java.io.File;
import java.io.FileFilter;

public class SuffixFileFilter implements FileFilter {

    private char[][] suffixes;

    public SuffixFileFilter(String[] extList) {

        super();

        suffixes = new char[extList.length][];
        // Suffixes are stored in reverse order of the input array, so later entries are tried
        // first.
        for (int i = 0, k = suffixes.length-1; i < extList.length; i++, k--) {
            suffixes[k] = extList[i].toCharArray();
        }

    }

    @Override
    public boolean accept(File pathname) {

        boolean matched = false;
        char[] path = pathname.getPath().toCharArray();
        //noinspection ALL
        suffix:
        for (char[] ext : suffixes) {
            if (ext.length > path.length) {
                continue suffix;
            }
            // Case-insensitive comparison of the path's tail with the suffix
            for (int ie = ext.length-1, is = path.length-1; ie >= 0; ie--, is--) {
                // OR-ing with 0x20 folds ASCII letters to lower case, so "JPG" matches "jpg"; the
                // suffix is matched against the path's tail, so "jpg" also accepts "ajpg".
                if ((ext[ie] | 0x20) != (path[is] | 0x20)) {
                    continue suffix;
                }
            }
            matched = true;
            break;
        }

        return matched;

    }

}
