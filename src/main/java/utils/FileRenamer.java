package utils;

import android.content.Context;

import java.io.File;

public class FileRenamer {

    /**
     * Renames the file in its folder to newName plus its old extension. False when the name is
     * taken or the rename fails.
     */
    public static boolean rename(Context context, File file, String newName) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(file.getParentFile(), newName + (dot >= 0 ? name.substring(dot) : ""));
        if (target.exists()) return false;
        return file.renameTo(target);
    }
}
