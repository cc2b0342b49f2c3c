/*
 * Lists candidate folders by name and reports the tapped one, with its current position, to the
 * listener. The folder list is the caller's own and is read on every bind.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.List;

/** Destination folders of the move screen; a tap moves the files there. */
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {

    public interface Listener {
        void moveFilesTo(File folder, int position);
    }

    private final List<File> folders;
    private final Listener listener;

    public FolderListAdapter(List<File> folders, Listener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(folders.get(position).getName());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so the folder passed is the one the row shows now.
            int current = holder.getAdapterPosition();
            listener.moveFilesTo(folders.get(current), current);
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a TextView, or this cast throws.
            name = (TextView) itemView;
        }
    }
}
