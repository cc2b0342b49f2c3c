/*
 * Lists folders by name. A tap reports the position the row holds when tapped, and a long press
 * reports the folder File bound to the row. The folder list is the caller's own and is read on
 * every bind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.List;

/**
 * Row of the vault's folders; a tap opens one (by position), a long press asks for its options.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface Listener {
        void onFolderClick(int position);

        void onFolderLongClick(File file);
    }

    private final List<File> folders;
    private final Listener listener;

    public FolderAdapter(List<File> folders, Listener listener) {
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vault_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File folder = folders.get(position);
        holder.name.setText(folder.getName());
        // getAdapterPosition is read at tap time, so a row that moved since binding reports where
        // it is now.
        holder.itemView.setOnClickListener(v -> listener.onFolderClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onFolderLongClick(folder);
            // Returning true consumes the long press, so the tap listener does not fire as well.
            return true;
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
            // The item layout's root must be the TextView itself; any other root makes this cast
            // throw.
            name = (TextView) itemView;
        }
    }
}
