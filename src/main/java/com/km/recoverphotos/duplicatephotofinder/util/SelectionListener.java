/*
 * Callbacks the grid adapters use to report selection counts, delete requests and image taps, each
 * with its group index.
 */
package com.km.recoverphotos.duplicatephotofinder.util;

import java.util.List;

public interface SelectionListener {
    public void onSelectionCountChanged(String path, int count);

    void onItemClicked(List<String> selection, int groupIndex);

    public void onGroupImageClicked(List<String> paths, int position, List<String> selectedPaths, int groupIndex);
}
