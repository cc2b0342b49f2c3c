/*
 * A RecyclerView adapter over RecoveredFile items that keeps selection and recovered state inside
 * the items themselves. A check box tap writes the item's flag and asks the activity to update its
 * recover button. The onRecovered methods mark items as recovered, clear selections and redraw
 * every row. The cell layout passed in must contain iv_thumb, cb_select and tv_recovered.
 */
package recovered;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.AllRecoveredFilesActivity;
import com.km.recoverphotos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recovered files: the check box selects a file, a tap on the picture opens its preview.
 */
public class RecoveredFilesAdapter extends RecyclerView.Adapter<RecoveredFilesAdapter.Holder> {

    private final AllRecoveredFilesActivity activity;
    private final int layoutId;
    /**
     * Holds the caller's list itself, so later changes the caller makes show up after the next
     * notify.
     */
    private List<RecoveredFile> items = new ArrayList<>();

    public RecoveredFilesAdapter(AllRecoveredFilesActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public void setItems(List<RecoveredFile> items) {
        this.items = items;
        // Every row is redrawn, because nothing here tells which rows changed.
        notifyDataSetChanged();
    }

    public List<RecoveredFile> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call by scanning every item, so getSelectedCount also costs a full
     * pass.
     */
    public List<RecoveredFile> getSelectedItems() {
        List<RecoveredFile> selected = new ArrayList<>();
        for (RecoveredFile file : items) {
            if (file.isSelected()) {
                selected.add(file);
            }
        }
        return selected;
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * Recovered items are also deselected, so the selected count drops to zero.
     */
    public void onSelectedItemsRecovered() {
        for (RecoveredFile file : items) {
            if (file.isSelected()) {
                file.setRecovered(true);
                file.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /** The file may be a copy that came back through an intent, so it is matched by path. */
    public void onItemRecovered(RecoveredFile recovered) {
        // Every item is deselected, not only the match, and only items whose path equals the
        // returned file's are marked recovered. For example, with a and b selected and b returned,
        // b becomes recovered and neither stays selected.
        for (RecoveredFile file : items) {
            if (file.getPath().equals(recovered.getPath())) {
                file.setRecovered(true);
            }
            file.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void onAllItemsRecovered() {
        for (RecoveredFile file : items) {
            // Marks every item, whether or not it was selected.
            file.setRecovered(true);
            file.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecoveredFile file = items.get(position);
        // Glide loads the file as a centered crop, tied to the activity's lifecycle.
        Glide.with(activity).load(new File(file.getPath())).centerCrop().into(holder.image);
        // The checked state is set on every bind, because holders are recycled between rows.
        holder.select.setChecked(file.isSelected());
        holder.recovered.setVisibility(file.isRecovered() ? View.VISIBLE : View.GONE);
        // Listeners are set again at each bind so that they act on the item now in this holder and
        // not on one bound earlier.
        holder.select.setOnClickListener(v -> {
            // The box is read after the click has toggled it, so the flag matches what the user
            // sees.
            file.setSelected(holder.select.isChecked());
            activity.updateRecoverButton();
        });
        holder.image.setOnClickListener(v -> activity.openPreview(file));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox select;
        final TextView recovered;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_thumb);
            select = view.findViewById(R.id.cb_select);
            recovered = view.findViewById(R.id.tv_recovered);
        }
    }
}
