/*
 * Tracks two states: selectedPosition, the one row drawn as activated, and each item's own ticked
 * flag, which marks it for deletion. Taps and box changes go out through Callback, and
 * setSelectedPosition redraws only the old and new rows. deleteSelectedItems removes items from
 * the shared list, then asks the callback to show a file that is still there.
 */
package h6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.R;

import items.DuplicateFileItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * The strip of a group's files on the detail screen: tap shows a file, the box ticks it for
 * deletion. Works on the caller's list, so deleted files leave that list too.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface Callback {
        void onSelectionChanged();

        void onItemSelected(int position);
    }

    private final Context context;
    private final List<DuplicateFileItem> items;
    private final Callback callback;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public ImageAdapter(Context context, List<DuplicateFileItem> items, Callback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    /**
     * Rebinds only the previous row, when there was one, and the new row; moving from 2 to 5
     * rebinds rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns true at the first ticked item, and false for an empty list.
     */
    public boolean hasSelectedItems() {
        for (DuplicateFileItem item : items) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the ticked files from disk and the list, then shows the file now at the shown place.
     */
    public void deleteSelectedItems() {
        // Iterator.remove lets items leave the list during the walk without
        // ConcurrentModificationException. A file counts as gone if delete succeeds or it no
        // longer exists; one that can't be deleted stays in the list, still ticked.
        for (Iterator<DuplicateFileItem> it = items.iterator(); it.hasNext(); ) {
            DuplicateFileItem item = it.next();
            File file = new File(item.getPath());
            if (item.isSelected() && (file.delete() || !file.exists())) {
                it.remove();
            }
        }
        // Refreshes the whole list, since several rows may have gone from different places.
        notifyDataSetChanged();
        callback.onSelectionChanged();
        if (!items.isEmpty()) {
            // Clamps the old highlight into the new range: with selectedPosition 4 and three items
            // left, item 2 is shown, and with -1, item 0. selectedPosition itself is not changed
            // here.
            callback.onItemSelected(Math.min(Math.max(selectedPosition, 0), items.size() - 1));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_detail_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DuplicateFileItem item = items.get(position);
        // Only the row at selectedPosition is activated, so a recycled holder drops the highlight
        // when it is bound elsewhere.
        holder.itemView.setActivated(position == selectedPosition);
        Glide.with(context).load(new File(item.getPath())).into(holder.image);
        // The old listener is removed before setChecked; otherwise restoring a recycled box's
        // state would fire it and overwrite the ticked flag of the item it showed before.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(item.isSelected());
        // Captures this row's item, and the listener is replaced at each bind, so a tick always
        // goes to the file now shown.
        holder.select.setOnCheckedChangeListener((button, checked) -> {
            item.setSelected(checked);
            callback.onSelectionChanged();
        });
        // The position is read at click time, because the bound one may be stale after removals;
        // during a layout change it can be NO_POSITION, which is -1.
        holder.image.setOnClickListener(v -> callback.onItemSelected(holder.getBindingAdapterPosition()));
    }

    /**
     * Holds the image and check box of item_detail_image, looked up once per holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox select;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_image);
            select = view.findViewById(R.id.cb_select);
        }
    }
}
