/*
 * Fills one group's grid: each cell shows the image loaded through Glide, its file size in
 * megabytes and a checkbox. The checkbox state comes from selectedItems, a list the caller
 * supplies through setSelectedItems; this adapter edits that list in place when the user presses a
 * box and reports the new count to the SelectionListener. Tapping an image reports the whole path
 * list, the tapped index, the selection and the group index. The listener has to be set before
 * binding, since check changes made during binding also report to it.
 */
package com.km.recoverphotos.duplicatephotofinder.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.util.SelectionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

    private SelectionListener listener;

    /**
     * Cached views of one cell, stored as the cell's tag so a recycled view skips the lookups.
     */
    public class ViewHolder {
        public TextView sizeText;
        public ImageView imageView;
        public AppCompatCheckBox checkBox;

        public void recycle() {
            sizeText.setText("");
            imageView.setImageDrawable(null);
        }
    }

    private Context context;

    private final List<String> items;
    private List<String> selectedItems;
    /**
     * Passed back unchanged in image-tap callbacks so the listener knows which group the grid
     * shows.
     */
    private int groupIndex;

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public GalleryGridAdapter(Context context, List<String> items, int groupIndex) {
        super();
        this.context = context;
        this.items = items;
        // Replaced by setSelectedItems; until then the grid starts with nothing ticked.
        this.selectedItems = new ArrayList<String>();
        this.groupIndex = groupIndex;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * One listener serves every cell and reads the path from the checkbox tag, so the tag must be
     * set before the check state.
     */
    CompoundButton.OnCheckedChangeListener onCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (selectedItems != null) {
                // Only toggle the selection on user interaction, not on programmatic changes
                if (compoundButton.isPressed()) {
                    // A press flips membership: a ticked path is removed, an unticked one is
                    // added.
                    if (selectedItems.contains(compoundButton.getTag().toString())) {
                        selectedItems.remove(compoundButton.getTag().toString());
                    } else {
                        selectedItems.add(compoundButton.getTag().toString());
                    }
                }
                // Runs on programmatic changes too, so binding a row reports the unchanged count.
                listener.onSelectionCountChanged(compoundButton.getTag().toString(), selectedItems.size());
            }
        }
    };

    public String getPath(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_gallery_item, null);

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.textSize);
            viewHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.toggleButton1);
            // Attached only when a cell is first inflated; recycled cells keep it.
            viewHolder.checkBox.setOnCheckedChangeListener(onCheckedListener);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.recycle();

        viewHolder.checkBox.setTag(items.get(position));
        // The check state is applied on every bind, after the tag, because a recycled row may
        // still show the state of another path.
        viewHolder.checkBox.setChecked(false);
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                // Paths are matched ignoring case, so a selection entry that differs only in
                // letter case still ticks the box.
                if (selectedItems.get(i).equalsIgnoreCase(items.get(position))) {
                    viewHolder.checkBox.setChecked(true);
                }
            }
        }

        viewHolder.imageView.setTag(R.id.imageView1, items);
        // The view id encodes the item position, offset by 5000
        viewHolder.imageView.setId(position + 5000);

        // The byte count is integer-divided by 1024 first, then divided by 1024.0 and rounded to
        // two places: 1,500,000 bytes gives 1464, then 1.4296875, then 143 / 100 = 1.43, shown as
        // "1.43MB". A missing file has length 0 and shows 0.0MB.
        double sizeMB = new File(items.get(position)).length() / 1024 / 1024.0f;
        sizeMB = Math.round(sizeMB * 100);
        sizeMB = sizeMB / 100;
        String size = sizeMB + "MB";
        viewHolder.sizeText.setText(size);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.imageView1);
                if (tag != null) {
                    List<String> groupPaths = (List<String>) tag;
                    // Recovers the cell position from the id set at bind time, so id 5003 gives
                    // position 3.
                    int pos = v.getId() - 5000;
                    listener.onGroupImageClicked(groupPaths, pos, selectedItems, groupIndex);
                }
            }
        });
        Uri uri = Uri.fromFile(new File(items.get(position)));
        Glide.with(context).load(uri).centerCrop().into(viewHolder.imageView);
        return convertView;
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }

}
