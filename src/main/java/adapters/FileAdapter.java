/*
 * Shows files as thumbnail cells with a check mark on selected ones, but holds no selection rules
 * itself. A tap only reports its position; the caller decides the selection and hands back the
 * whole list of selected positions through updateSelection, which redraws the one changed cell or
 * all of them. getItem lets the caller map those positions back to files.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cache.ThumbnailCache;

/**
 * Grid of vault files with multi-select: a tap asks the listener to toggle the row, and the rows
 * in the selection given to updateSelection show a check mark.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    public interface Listener {
        void toggleSelection(int position);
    }

    private final Context context;
    private final List<File> files;
    private final Listener listener;
    private final ThumbnailCache thumbnails;
    /**
     * Positions into files, not the files themselves; if the files list changes, the caller must
     * hand over a new selection, or the marks land on other cells.
     */
    private List<Integer> selected = new ArrayList<>();

    public FileAdapter(Context context, List<File> files, Listener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
        this.thumbnails = new ThumbnailCache(context);
    }

    public File getItem(int position) {
        return files.get(position);
    }

    /** changedPosition -1 redraws every row. */
    public void updateSelection(List<Integer> selected, int changedPosition) {
        this.selected = selected;
        if (changedPosition == -1) notifyDataSetChanged();
        else notifyItemChanged(changedPosition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_manage_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        thumbnails.load(files.get(position), holder.image);
        holder.check.setVisibility(selected.contains(position) ? View.VISIBLE : View.GONE);
        // The position is read at tap time, so it is current even after rows move.
        holder.itemView.setOnClickListener(v -> listener.toggleSelection(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            check = itemView.findViewById(R.id.check);
        }
    }
}
