/*
 * Backs the reorderable folder list. FolderItemTouchCallback moves rows through onItemMove, a
 * touch on a row's handle asks the FolderDragListener to start the drag, and the delete button
 * reports the folder and its current position. Deleting leaves the list as it is; removing the row
 * is left to the listener.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.List;

/**
 * Folder rows of the manage-folders screen: a drag handle to reorder and a delete button. The list
 * given is the one reordered, so getFolders returns the current order.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface Listener {
        void deleteFolder(File file, int position);
    }

    private final List<File> folders;
    private final FolderDragListener dragListener;
    private final Listener listener;

    public FolderAdapter(List<File> folders, FolderDragListener dragListener, Listener listener) {
        this.folders = folders;
        this.dragListener = dragListener;
        this.listener = listener;
    }

    public List<File> getFolders() {
        return folders;
    }

    public void onItemMove(int from, int to) {
        // Remove then insert shifts the rows in between: moving 0 to 2 in [a, b, c] gives [b, c,
        // a].
        folders.add(to, folders.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(folders.get(position).getName());
        holder.deleteButton.setOnClickListener(v -> {
            // Read at tap time, so a row moved by dragging deletes the folder it now shows.
            int current = holder.getAdapterPosition();
            listener.deleteFolder(folders.get(current), current);
        });
        holder.dragHandle.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN starts the drag; returning false leaves the touch unconsumed for
            // the view.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dragListener.startDrag(holder);
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView deleteButton;
        final ImageView dragHandle;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            deleteButton = itemView.findViewById(R.id.delete_button);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }
    }
}
