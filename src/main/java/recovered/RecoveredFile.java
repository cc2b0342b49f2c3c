/*
 * A value object for one scanned file. Path and category are fixed at construction, while the
 * selection and recovered flags change as the user works. No equals is defined, so code that
 * matches copies must compare getPath.
 */
package recovered;

import java.io.Serializable;

import core.FileCategory;

/**
 * One file found by a scan. It travels between screens as a Serializable extra, so a copy that
 * comes back is matched to its list item by path.
 */
public class RecoveredFile implements Serializable {

    private final String path;
    private final FileCategory category;
    private boolean selected;
    /**
     * Controls whether the grid cell shows its recovered label.
     */
    private boolean recovered;

    public RecoveredFile(String path, FileCategory category) {
        this.path = path;
        this.category = category;
    }

    public String getPath() {
        return path;
    }

    public FileCategory getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isRecovered() {
        return recovered;
    }

    public void setRecovered(boolean recovered) {
        this.recovered = recovered;
    }
}
