/*
 * Shows files as a grid of name-and-thumbnail cells and reports the tapped file's absolute path.
 * The adapter reads the caller's own list, not a copy, so callers change that list and then call
 * notifyDataChanged to redraw every cell.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.List;

import cache.ThumbnailCache;

/**
 * Grid of the files of a vault folder: a thumbnail over the file name; a tap hands the file's path
 * to the listener.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    public interface Listener {
        void onItemSelected(String path);
    }

    private final List<File> files;
    private final Listener listener;
    private final ThumbnailCache thumbnails;

    public FileAdapter(Context context, List<File> files, Listener listener) {
        this.files = files;
        this.listener = listener;
        // Each adapter gets its own ThumbnailCache at the default 150 by 150 pixels with no
        // placeholder.
        this.thumbnails = new ThumbnailCache(context);
    }

    /**
     * A full redraw, the only change notice here, so any insert, delete or reorder goes through
     * it.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vault_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files.get(position);
        holder.name.setText(file.getName());
        thumbnails.load(file, holder.thumbnail);
        // The click reports the File bound here rather than a position, so the path matches what
        // the cell shows until it is bound again.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(file.getAbsolutePath()));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            name = itemView.findViewById(R.id.name);
        }
    }
}
