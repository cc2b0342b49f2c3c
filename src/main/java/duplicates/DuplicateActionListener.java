/*
 * The two callbacks the duplicates list sends to its screen: delete a group by its name, or open a
 * group's files.
 */
package duplicates;

import items.DuplicateFileItem;

import java.util.ArrayList;

/**
 * What the duplicates list asks its screen to do for a group.
 */
public interface DuplicateActionListener {

    void onDeleteGroup(String groupName);

    void onOpenGroup(ArrayList<DuplicateFileItem> files, String groupName);
}
