/*
 * Renders duplicate groups from one flat list: a DuplicateGroupHeader starts each group, and the
 * DuplicateFileItem rows after it belong to that group and carry its key. The three delete calls
 * all run deleteFiles over the list, which drops a row only once its file is gone from disk.
 * dropEmptyGroups then strips headers left with no files. Clicks go to the DuplicateActionListener
 * with lists built by groupFiles.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.R;

import core.FileCategory;

import duplicates.DuplicateActionListener;

import items.DuplicateFileItem;
import items.DuplicateGroupHeader;
import items.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Duplicate groups as a header row (delete the group) followed by one cell per file (tick to
 * select, tap to open the group). Deletes remove the files from disk and their rows from the list;
 * a header goes with its last file.
 */
public class DuplicatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final DuplicateActionListener listener;
    /**
     * Held by reference from setItems and trimmed in place by the deletes, so the list given must
     * support removal through its iterator.
     */
    private List<ListItem> items = new ArrayList<>();

    public DuplicatesAdapter(Context context, DuplicateActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Scans every row; the ticks live on the items, set by the checkboxes, not in the adapter.
     */
    public boolean hasSelection() {
        for (ListItem item : items) {
            if (item instanceof DuplicateFileItem && ((DuplicateFileItem) item).isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void deleteSelected() {
        deleteFiles(null, true);
    }

    public void deleteAll() {
        deleteFiles(null, false);
    }

    public void deleteGroup(String groupName) {
        deleteFiles(groupName, false);
    }

    /**
     * Deletes the files of groupName (null: of every group): the ticked ones if selectedOnly, else
     * every copy after the first file of each group, which is the one kept.
     */
    private void deleteFiles(String groupName, boolean selectedOnly) {
        // Set by each header and cleared by the next file row, so it is true only for the first
        // file after a header.
        boolean firstOfGroup = false;
        for (Iterator<ListItem> it = items.iterator(); it.hasNext(); ) {
            ListItem item = it.next();
            if (!(item instanceof DuplicateFileItem)) {
                firstOfGroup = true;
                continue;
            }
            DuplicateFileItem file = (DuplicateFileItem) item;
            File onDisk = new File(file.getPath());
            // Example: header, A, B, C with nothing ticked: deleteAll keeps A and deletes B and C.
            // With only A ticked, deleteSelected deletes A and keeps B and C, so the first file is
            // not kept in that mode.
            boolean keep = selectedOnly ? !file.isSelected() : firstOfGroup;
            firstOfGroup = false;
            // A row leaves the list when the delete succeeds or the file was already missing; a
            // file that could not be deleted keeps its row.
            if ((groupName == null || groupName.equals(file.getGroupKey()))
                    && !keep
                    && (onDisk.delete() || !onDisk.exists())) {
                it.remove();
            }
        }
        dropEmptyGroups();
    }

    /**
     * Takes the group's files back from the detail screen: the group's rows whose file is no longer
     * among them were deleted there and leave the list.
     */
    public void removeFiles(ArrayList<DuplicateFileItem> files, String groupName) {
        // Paths the detail screen still holds; rows are matched by path string, not by item
        // identity.
        List<String> kept = new ArrayList<>();
        for (DuplicateFileItem file : files) {
            kept.add(file.getPath());
        }
        for (Iterator<ListItem> it = items.iterator(); it.hasNext(); ) {
            ListItem item = it.next();
            if (item instanceof DuplicateFileItem && groupName.equals(((DuplicateFileItem) item).getGroupKey())
                    && !kept.contains(((DuplicateFileItem) item).getPath())) {
                it.remove();
            }
        }
        dropEmptyGroups();
    }

    private void dropEmptyGroups() {
        // Walks backwards so that removing a header never shifts an index still to be visited.
        // Example: in H1, A, H2, H3, H3 goes as the last row, then H2 becomes last and goes too,
        // and H1 stays because A follows it.
        for (int i = items.size() - 1; i >= 0; i--) {
            boolean lastOrFollowedByHeader = i == items.size() - 1 || items.get(i + 1) instanceof DuplicateGroupHeader;
            if (items.get(i) instanceof DuplicateGroupHeader && lastOrFollowedByHeader) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Collects the group's file rows in list order; the header's count and the list handed to
     * onOpenGroup both come from here.
     */
    private ArrayList<DuplicateFileItem> groupFiles(String groupName) {
        ArrayList<DuplicateFileItem> files = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof DuplicateFileItem && groupName.equals(((DuplicateFileItem) item).getGroupKey())) {
                files.add((DuplicateFileItem) item);
            }
        }
        return files;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type picks the holder: TYPE_HEADER builds a HeaderHolder, and any other
        // value builds a FileHolder.
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ListItem.TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_duplicate_header, parent, false));
        }
        return new FileHolder(inflater.inflate(R.layout.item_duplicate_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            String key = ((DuplicateGroupHeader) items.get(position)).getKey();
            HeaderHolder header = (HeaderHolder) holder;
            int count = groupFiles(key).size();
            header.title.setText(context.getResources().getQuantityString(R.plurals.duplicate_group_files, count, count));
            header.delete.setOnClickListener(v -> listener.onDeleteGroup(key));
            return;
        }
        DuplicateFileItem item = (DuplicateFileItem) items.get(position);
        FileHolder file = (FileHolder) holder;
        file.name.setText(new File(item.getPath()).getName());
        if (item.getCategory() == FileCategory.IMAGE) {
            // Only IMAGE files get a real thumbnail; every other category shows one fixed icon.
            Glide.with(context).load(new File(item.getPath())).into(file.thumb);
        } else {
            file.thumb.setImageResource(R.drawable.ic_duplicate_file);
        }
        // A recycled holder still carries the previous item's listener, which setChecked would
        // fire and so write this item's state onto that item; clearing it first prevents this.
        file.select.setOnCheckedChangeListener(null);
        file.select.setChecked(item.isSelected());
        file.select.setOnCheckedChangeListener((button, checked) -> item.setSelected(checked));
        // Tapping any file opens its whole group, with the files rebuilt from the current list at
        // tap time.
        file.thumb.setOnClickListener(v -> listener.onOpenGroup(groupFiles(item.getGroupKey()), item.getGroupKey()));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final Button delete;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_group_title);
            delete = view.findViewById(R.id.btn_delete_group);
        }
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final CheckBox select;

        FileHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            name = view.findViewById(R.id.tv_file_name);
            select = view.findViewById(R.id.cb_select);
        }
    }
}
