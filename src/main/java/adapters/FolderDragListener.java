/*
 * Lets a row's drag handle hand its holder to whatever runs the drag.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

/** Starts dragging a row, from its drag handle. */
public interface FolderDragListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
