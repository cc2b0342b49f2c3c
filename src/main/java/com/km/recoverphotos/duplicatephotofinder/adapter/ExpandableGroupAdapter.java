/*
 * Builds an expandable list in which each group title maps, through childMap, to a list of image
 * paths. Each group has one child row holding a three-column grid of those paths. Each group's
 * selection list lives in childSelections, keyed by group position. getChildView creates that list
 * on first bind and hands the same list to a GalleryGridAdapter, which edits it as boxes are
 * ticked. Clicks on a group's details button or on the child's delete icon pass that list and the
 * group index to the SelectionListener, so setListener must be called before either click.
 */
package com.km.recoverphotos.duplicatephotofinder.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.util.SelectionListener;
import com.km.recoverphotos.duplicatephotofinder.views.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    /**
     * Maps each group title to its path list; removeItems edits these lists in place, so the
     * caller's map changes too.
     */
    private HashMap<String, List<String>> childMap;
    private SelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Selection per group position; the lists are shared with the grid adapters, so a change made
     * through either is seen by both.
     */
    private HashMap<Integer, List<String>> childSelections;

    public ExpandableGroupAdapter(Context context, List<String> groupTitles,
                                  HashMap<String, List<String>> groupsByTitle) {
        this.context = context;
        groups = groupTitles;
        childMap = groupsByTitle;
        inflater = LayoutInflater.from(context);
        childSelections = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child: the grid row that shows all of the group's paths.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String title = (String) getGroup(groupPosition);
        final ImageButton imageButton;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.expandablelist_group, null);

        }
        TextView titleView = ((TextView) convertView
                .findViewById(R.id.tv_headder));
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setText(title);
        imageButton = ((ImageButton) convertView
                .findViewById(R.id.imgbtnDetails));
        // The tag holds the group position as an Integer, which matches the boxed keys of
        // childSelections when the click looks the selection up.
        imageButton.setTag(groupPosition);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> groupPaths = childMap.get(groups.get((Integer) imageButton.getTag()));
                // Position 0 is sent, so the receiver gets the group's first image as the starting
                // index.
                listener.onGroupImageClicked(groupPaths, 0, childSelections.get(v.getTag()), groupPosition);
            }
        });
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public HashMap<Integer, List<String>> getChildSelections() {
        return childSelections;
    }

    @Override
    public View getChildView(final int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view,
                    null);
        }

        final CustomGridView gridView = (CustomGridView) convertView
                .findViewById(R.id.GridView_toolbar);
        ImageView cleanBtn = (ImageView) convertView.findViewById(R.id.imageView_delete_row_image);
        // The tag is the group position, used on click to fetch that group's current selection,
        // which is empty if the user unticked every box.
        cleanBtn.setTag(groupPosition);

        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selection = childSelections.get(v.getTag());
                listener.onItemClicked(selection, (Integer) v.getTag());
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Object tag = view.getTag();
                if (tag != null) {
                    List<String> paths = (List<String>) tag;
                    Toast.makeText(context, context.getString(R.string.group_has) + paths.size()
                            + " " + context.getString(R.string.images), Toast.LENGTH_SHORT).show();
                }
            }

        });
        List<String> paths;
        String key = groups.get(groupPosition);
        paths = childMap.get(key);
        gridView.setTag(paths);
        // By default every image of the group except the first one is selected
        if (!childSelections.containsKey(groupPosition)) {
            // Created only on a group's first bind, so ticks made later survive rebinds and
            // scrolling.
            List<String> selections = new ArrayList<>();
            // For paths [a, b, c] this yields [b, c], leaving only a unticked.
            for (int i = 0; i < paths.size(); i++) {
                if (i != 0) {
                    selections.add(paths.get(i));
                }
            }
            childSelections.put(groupPosition, selections);
        }
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(10);
        // A new grid adapter is built on every bind; it receives the stored list itself, so its
        // checkbox edits write straight into childSelections.
        GalleryGridAdapter gridAdapter = new GalleryGridAdapter(context, paths, groupPosition);
        gridAdapter.setListener(listener);
        gridAdapter.setSelectedItems(childSelections.get(groupPosition));
        gridView.setAdapter(gridAdapter);
        return convertView;
    }

    public void removeItems(List<String> selectedItems) {

        // Every selected path is removed from every group that contains it; groups left empty stay
        // in the title list.
        for (int i = 0; i < groups.size(); i++) {
            List<String> paths = childMap.get(groups.get(i));
            for (int j = 0; j < selectedItems.size(); j++) {
                if (paths.contains(selectedItems.get(j))) {
                    paths.remove(selectedItems.get(j));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateChildSelections(int groupIndex, List<String> childSelections) {

        // A null or empty list is ignored, and only a group that already has a selection entry
        // gets replaced; notifyDataSetChanged runs in every case so the grids rebind.
        if (childSelections!=null && childSelections.size()>0)
            if (this.childSelections.containsKey(groupIndex)) {
                this.childSelections.remove(groupIndex);
                this.childSelections.put(groupIndex, childSelections);
            }
        notifyDataSetChanged();
    }
}
