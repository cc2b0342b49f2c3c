/*
 * A process-wide singleton that holds one list reference. setFiles replaces the reference, and
 * getFiles returns that same list, not a copy, so edits through either side are seen by both.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import recovered.RecoveredFile;

/**
 * Holds the files of the category being shown, so they need not travel in an intent.
 */
public class RecoveredFilesStore {

    private static final RecoveredFilesStore INSTANCE = new RecoveredFilesStore();

    /**
     * Starts empty, so getFiles never returns null unless setFiles was given null.
     */
    private List<RecoveredFile> files = new ArrayList<>();

    public static RecoveredFilesStore getInstance() {
        return INSTANCE;
    }

    public List<RecoveredFile> getFiles() {
        return files;
    }

    public void setFiles(List<RecoveredFile> files) {
        this.files = files;
    }
}
