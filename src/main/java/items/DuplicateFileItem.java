/*
 * A mutable bean for one file row of the duplicates list; getType always reports TYPE_FILE, so the
 * row is treated as a file and not as a header.
 */
package items;

import core.FileCategory;

import java.io.Serializable;

/**
 * One file of a duplicate group. Serializable so a group can travel to the detail screen and back.
 */
public class DuplicateFileItem implements ListItem, Serializable {

    /**
     * The fixed version id keeps serialized copies readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private FileCategory category;
    /**
     * Selection lives in the item itself, so it travels with the serialized copy.
     */
    private boolean selected;
    /**
     * Names the group this file belongs to; it is stored as given and never checked here.
     */
    private String groupKey;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileCategory getCategory() {
        return category;
    }

    public void setCategory(FileCategory category) {
        this.category = category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    @Override
    public int getType() {
        return TYPE_FILE;
    }
}
