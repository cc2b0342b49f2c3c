/*
 * getType returns TYPE_HEADER or TYPE_FILE to tell the two row kinds apart.
 */
package items;

/**
 * One row of the duplicates list: a group header or a file of that group.
 */
public interface ListItem {
    int TYPE_HEADER = 0;
    int TYPE_FILE = 1;

    int getType();
}
