/*
 * A header row that carries only its group key; getType always returns TYPE_HEADER, and unlike
 * file items it is not Serializable.
 */
package items;

/**
 * Heads the files of one duplicate group; the key is the group's content hash.
 */
public class DuplicateGroupHeader implements ListItem {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
