/*
 * Shows the groups of matching photo paths passed in by the launching screen in two tabs, exact
 * and similar, and lets the user delete files from them. onCreate clears the shared static lists
 * and starts LoadGroupsTask. On a background thread, that task splits the intent's list at its
 * separator entry, then reorders both lists so camera-folder photos lead. When it ends on the main
 * thread it sets groupsLoaded and has the pager rebuild its pages. Each ResultFragment, numbered 1
 * or 2 by the pager, builds an ExpandableGroupAdapter from the matching static list, deletes files
 * after a confirmation or when DetailsActivity returns, and removes those paths from its adapter.
 */
package com.km.recoverphotos.duplicatephotofinder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adkit.ads.BannerAdManager;
import com.adkit.ads.InterstitialAdManager;
import com.google.android.material.tabs.TabLayout;
import com.km.recoverphotos.R;
import com.km.recoverphotos.duplicatephotofinder.adapter.ExpandableGroupAdapter;
import com.km.recoverphotos.duplicatephotofinder.util.SelectionListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Interstitial ads are shown when the screen opens and when back is pressed, each time only if one
 * is ready, and a banner is loaded into the bottom frame.
 */
public class ResultActivity
        extends AppCompatActivity {
    /**
     * Static so the nested static ResultFragment can read the groups directly; onCreate clears
     * both lists, so each opening of this screen starts from empty instead of adding to the groups
     * of a previous run. The loading task fills them off the main thread, so the fragments read
     * them only once groupsLoaded is set on the main thread after it ends.
     */
    private static ArrayList<List<String>> exactGroups = new ArrayList<>();
    private static ArrayList<List<String>> similarGroups = new ArrayList<>();
    /**
     * False from onCreate until the loading task's onPostExecute sets it; while false,
     * onCreateView adds no groups, so a tab built during loading shows its empty view instead of
     * lists that are still being filled or sorted.
     */
    private static boolean groupsLoaded;
    private ResultPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // The pager and its adapter are set before the task starts, because dismissProgress later
        // calls notifyDataSetChanged on pagerAdapter.
        this.pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.container);
        this.viewPager.setAdapter(this.pagerAdapter);
        exactGroups.clear();
        similarGroups.clear();
        // Reset before the task runs so that fragment views created in the meantime stay empty
        // until this run's groups are sorted.
        groupsLoaded = false;
        // Runs loadGroupsFromIntent, then sortExactGroups, then sortSimilarGroups off the main
        // thread, showing a progress dialog meanwhile.
        new LoadGroupsTask().execute();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // getTabAt(0) and getTabAt(1) exist because setupWithViewPager makes one tab per page and
        // getCount returns 2; the texts set here match what getPageTitle supplies.
        tabLayout.setupWithViewPager(this.viewPager);
        tabLayout.getTabAt(0).setText(getString(R.string.exact));
        tabLayout.getTabAt(1).setText(getString(R.string.similar));
        BannerAdManager.loadBanner((FrameLayout) findViewById(R.id.adViewBottom), this);
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before super.onBackPressed closes the screen.
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to super, whose
        // result is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Photos from camera folders come first, both inside each group and among the groups.
    private void sortExactGroups() {
        // First pass: each group is rebuilt with camera-folder paths first, and each part is
        // ordered by last-modified time, oldest first. Example: [Pictures/a.jpg modified 300,
        // DCIM/b.jpg modified 200, Camera/c.jpg modified 100] becomes [c.jpg, b.jpg, a.jpg].
        ArrayList<List<String>> regroupedGroups = new ArrayList<>();
        int i = 0;
        while (i < exactGroups.size()) {
            List<String> group = exactGroups.get(i);
            ArrayList<String> cameraPaths = new ArrayList<>();
            int j = 0;
            while (j < group.size()) {
                String path = group.get(j);
                // A path counts as a camera photo if its lower-cased text contains dcim or camera
                // anywhere, so a folder or file name such as MyCameraBackup also matches.
                if ((path.toLowerCase().contains("dcim")) || (path.toLowerCase().contains("camera"))) {
                    cameraPaths.add(path);
                }
                j += 1;
            }
            if (cameraPaths.size() > 0) {
                Collections.sort(cameraPaths, new Comparator<String>() {
                    @Override
                    public int compare(String path1, String path2) {
                        return compareByModifiedTime(path1, path2);
                    }

                    public int compareByModifiedTime(String path1, String path2) {
                        return Long.compare(new File(path1).lastModified(), new File(path2).lastModified());
                    }
                });
            }
            // removeAll changes the group in place, leaving only non-camera paths; repeated copies
            // of a camera path are all removed here, and cameraPaths already holds each copy.
            group.removeAll(cameraPaths);
            if ((group != null) && (group.size() > 0)) {
                Collections.sort(group, new Comparator<String>() {
                    @Override
                    public int compare(String path1, String path2) {
                        return compareByModifiedTime(path1, path2);
                    }

                    public int compareByModifiedTime(String path1, String path2) {
                        return Long.compare(new File(path1).lastModified(), new File(path2).lastModified());
                    }
                });
            }
            // The rebuilt group holds the same paths as before, only reordered.
            cameraPaths.addAll(group);
            regroupedGroups.add(cameraPaths);
            i += 1;
        }
        // exactGroups is replaced before the second pass, which splits the groups by whether any
        // path is a camera photo.
        exactGroups.clear();
        exactGroups.addAll(regroupedGroups);
        // Second pass: groups with a camera photo come first, and within each half the groups are
        // ordered by their first path's last-modified time, oldest first. After the first pass, a
        // camera group's first path is its oldest camera photo.
        ArrayList<List<String>> cameraGroups = new ArrayList<>();
        ArrayList<List<String>> otherGroups = new ArrayList<>();
        Iterator<List<String>> groupIterator = exactGroups.iterator();
        while (groupIterator.hasNext()) {
            List<String> group = groupIterator.next();
            Iterator<String> pathIterator = group.iterator();
            boolean hasCameraPhoto = false;
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                if ((path.toLowerCase().contains("dcim")) || (path.toLowerCase().contains("camera"))) {
                    hasCameraPhoto = true;
                    break;
                }
            }
            if (hasCameraPhoto) {
                cameraGroups.add(group);
            } else {
                otherGroups.add(group);
            }
        }
        if (cameraGroups.size() > 0) {
            Collections.sort(cameraGroups, new Comparator<List<String>>() {
                public int compareGroupsByModifiedTime(List<String> group1, List<String> group2) {
                    if ((group1 != null) && (group1.size() > 0) && (group2 != null) && (group2.size() > 0)) {
                        return Long.compare(new File(group1.get(0)).lastModified(), new File(group2.get(0)).lastModified());
                    }
                    return 1;
                }

                @Override
                public int compare(List<String> group1, List<String> group2) {
                    return compareGroupsByModifiedTime(group1, group2);
                }
            });
        }
        if (otherGroups.size() > 0) {
            Collections.sort(otherGroups, new Comparator<List<String>>() {
                public int compareGroupsByModifiedTime(List<String> group1, List<String> group2) {
                    if ((group1 != null) && (group1.size() > 0) && (group2 != null) && (group2.size() > 0)) {
                        return Long.compare(new File(group1.get(0)).lastModified(), new File(group2.get(0)).lastModified());
                    }
                    return 1;
                }

                @Override
                public int compare(List<String> group1, List<String> group2) {
                    return compareGroupsByModifiedTime(group1, group2);
                }
            });
        }
        // Final order: every camera group, then every other group.
        exactGroups.clear();
        exactGroups.addAll(cameraGroups);
        exactGroups.addAll(otherGroups);
    }

    // Photos from camera folders come first, both inside each group and among the groups.
    private void sortSimilarGroups() {
        // Same two passes as sortExactGroups, but each part is ordered by file size, largest
        // first, instead of by modification time.
        ArrayList<List<String>> regroupedGroups = new ArrayList<>();
        int i = 0;
        while (i < similarGroups.size()) {
            List<String> group = similarGroups.get(i);
            ArrayList<String> cameraPaths = new ArrayList<>();
            int j = 0;
            while (j < group.size()) {
                String path = group.get(j);
                if ((path.toLowerCase().contains("dcim")) || (path.toLowerCase().contains("camera"))) {
                    cameraPaths.add(path);
                }
                j += 1;
            }
            if (cameraPaths.size() > 0) {
                Collections.sort(cameraPaths, new Comparator<String>() {
                    @Override
                    public int compare(String path1, String path2) {
                        return compareBySize(path1, path2);
                    }

                    public int compareBySize(String path1, String path2) {
                        // Subtracting path1's length from path2's puts larger files first: for
                        // sizes 5000 and 12000 the result is 7000, which is positive, so the
                        // 12000-byte file sorts ahead.
                        return (int) (new File(path2).length() - new File(path1).length());
                    }
                });
            }
            group.removeAll(cameraPaths);
            if ((group != null) && (group.size() > 0)) {
                Collections.sort(group, new Comparator<String>() {
                    @Override
                    public int compare(String path1, String path2) {
                        return compareBySize(path1, path2);
                    }

                    public int compareBySize(String path1, String path2) {
                        return (int) (new File(path2).length() - new File(path1).length());
                    }
                });
            }
            cameraPaths.addAll(group);
            regroupedGroups.add(cameraPaths);
            i += 1;
        }
        similarGroups.clear();
        similarGroups.addAll(regroupedGroups);
        // Among camera groups, and separately among the rest, the group whose first file is
        // largest comes first; in a camera group that first file is its largest camera photo.
        ArrayList<List<String>> cameraGroups = new ArrayList<>();
        ArrayList<List<String>> otherGroups = new ArrayList<>();
        Iterator<List<String>> groupIterator = similarGroups.iterator();
        while (groupIterator.hasNext()) {
            List<String> group = groupIterator.next();
            Iterator<String> pathIterator = group.iterator();
            boolean hasCameraPhoto = false;
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                if ((path.toLowerCase().contains("dcim")) || (path.toLowerCase().contains("camera"))) {
                    hasCameraPhoto = true;
                    break;
                }
            }
            if (hasCameraPhoto) {
                cameraGroups.add(group);
            } else {
                otherGroups.add(group);
            }
        }
        if (cameraGroups.size() > 0) {
            Collections.sort(cameraGroups, new Comparator<List<String>>() {
                public int compareGroupsBySize(List<String> group1, List<String> group2) {
                    if ((group1 != null) && (group1.size() > 0) && (group2 != null) && (group2.size() > 0)) {
                        return (int) (new File(group2.get(0)).length() - new File(group1.get(0)).length());
                    }
                    return 1;
                }

                @Override
                public int compare(List<String> group1, List<String> group2) {
                    return compareGroupsBySize(group1, group2);
                }
            });
        }
        if (otherGroups.size() > 0) {
            Collections.sort(otherGroups, new Comparator<List<String>>() {
                public int compareGroupsBySize(List<String> group1, List<String> group2) {
                    if ((group1 != null) && (group1.size() > 0) && (group2 != null) && (group2.size() > 0)) {
                        return (int) (new File(group2.get(0)).length() - new File(group1.get(0)).length());
                    }
                    return 1;
                }

                @Override
                public int compare(List<String> group1, List<String> group2) {
                    return compareGroupsBySize(group1, group2);
                }
            });
        }
        similarGroups.clear();
        similarGroups.addAll(cameraGroups);
        similarGroups.addAll(otherGroups);
    }

    // A single "dummy" entry separates the exact groups from the similar groups that follow it.
    private void loadGroupsFromIntent() {
        // The launching intent must carry a Bundle under BUNDLE holding an ArrayList of groups
        // under ARRAYLIST; if either is missing this throws, runLoadTask catches the exception,
        // and both lists stay empty.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        Iterator<List<String>> groupIterator = ((ArrayList<List<String>>) bundle.getSerializable("ARRAYLIST")).iterator();
        boolean pastSeparator = false;
        while (groupIterator.hasNext()) {
            List<String> group = groupIterator.next();
            // Example: [[a,b],[c,d],[dummy],[e,f]] gives two exact groups and one similar group.
            // The match ignores case, the separator itself is never kept, and with no separator
            // every group counts as exact.
            if ((group.size() == 1) && (group.get(0).equalsIgnoreCase("dummy"))) {
                pastSeparator = true;
            } else if (pastSeparator) {
                similarGroups.add(group);
            } else {
                exactGroups.add(group);
            }
        }
    }

    /**
     * An inner, non-static task, so its methods can call the activity's load and sort methods and
     * reach pagerAdapter.
     */
    class LoadGroupsTask
            extends AsyncTask<Void, Void, Void> {
        /**
         * Created and shown on the main thread in onPreExecute, before doInBackground starts.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(ResultActivity.this);
            this.progressDialog.setMessage(ResultActivity.this.getString(R.string.loading));
            this.progressDialog.show();
        }

        /**
         * Any exception is printed and swallowed, so onPostExecute still runs, dismisses the
         * dialog and shows the groups even when they are only partly loaded or sorted.
         */
        protected Void runLoadTask(Void... params) {
            // The order matters: both sorts work on the lists that loading has just filled.
            try {
                ResultActivity.this.loadGroupsFromIntent();
                ResultActivity.this.sortExactGroups();
                ResultActivity.this.sortSimilarGroups();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, so the dialog and pager are only touched
         * there and never from the background thread.
         */
        protected void dismissProgress(Void result) {
            super.onPostExecute(result);
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            // Tabs built while loading ran show no groups, so the pager rebuilds them now that the
            // lists are complete.
            groupsLoaded = true;
            ResultActivity.this.pagerAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // doInBackground and onPostExecute only delegate, to runLoadTask and dismissProgress.
            return runLoadTask(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            dismissProgress(result);
        }
    }

    /**
     * Non-static so that getPageTitle can read strings through the activity.
     */
    public class ResultPagerAdapter
            extends FragmentPagerAdapter {
        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives section 1, the exact groups, and position 1 gives section 2, the
            // similar groups; the fragment branches on this number throughout.
            return ResultActivity.ResultFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged then rebuilds both tabs' views from the loaded groups.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 returns the similar title, case 0 falls out of the switch to the exact
            // title below, and any other position reaches default and returns null.
            switch (position) {
                default:
                    return null;
                case 1:
                    return ResultActivity.this.getString(R.string.similar);
                case 0:
            }
            return ResultActivity.this.getString(R.string.exact);
        }
    }

    /**
     * Static, so it reaches the groups only through the activity's static lists and takes its
     * section from its arguments bundle, which the framework keeps when it recreates the fragment.
     */
    public static class ResultFragment
            extends Fragment {
        /**
         * Request code for DetailsActivity; onActivityResult acts only on results that carry it.
         */
        private final int detailsRequestCode = 100;
        /**
         * onCreateView creates only the adapter that matches this fragment's section; the other
         * one stays null.
         */
        ExpandableGroupAdapter exactAdapter;
        ExpandableGroupAdapter similarAdapter;
        private ExpandableListView expandableListView;

        private void showDeleteConfirmDialog() {
            // Yes deletes every selected path in this fragment's adapter; No has a null listener,
            // so it only closes the dialog.
            new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.delete_file)).setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete))).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResultActivity.ResultFragment.this.deleteSelectedPhotos();
                }
            }).setNegativeButton(getString(R.string.no), null).show();
        }

        public static ResultFragment newInstance(int sectionNumber) {
            ResultFragment fragment = new ResultFragment();
            Bundle args = new Bundle();
            // Section 1 means exact groups and 2 means similar groups; every other method reads
            // the number back from getArguments.
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            Log.i("FragCreateList", "onCreateOptionsMenu called");
            // Called because onCreateView sets setHasOptionsMenu(true); the inflated menu holds
            // action_delete, which is handled below.
            inflater.inflate(R.menu.menu_result, menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                showDeleteConfirmDialog();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Selected paths from all groups are deleted together. The count in the toast and the list
         * given to removeItems include every selected path whose file is gone, whether it was
         * removed now or did not exist; a file that could not be deleted stays listed.
         */
        public void deleteSelectedPhotos() {
            // getChildSelections maps Integer keys to selected paths, and the paths under every
            // key are deleted in one pass. Example: three selected paths, one already missing, one
            // deleted and one that fails, give a count of 2 and two paths for removeItems.
            if (getArguments().getInt("section_number") == 1) {
                Iterator<List<String>> selectionIterator = this.exactAdapter.getChildSelections().values().iterator();
                List<String> deletedPaths = new ArrayList<>();
                int deletedCount = 0;
                while (selectionIterator.hasNext()) {
                    for (String path : selectionIterator.next()) {
                        File file = new File(path);
                        if (file.exists() && !file.delete()) {
                            continue;
                        }
                        deletedCount += 1;
                        deletedPaths.add(path);
                    }
                }
                this.exactAdapter.removeItems(deletedPaths);
                Toast.makeText(getActivity(), deletedCount + " " + getString(R.string.deleted_photos_from_exact_menu), Toast.LENGTH_SHORT).show();
            } else {
                // The same loop for similar groups, except that the toast is shown before the
                // paths are removed from the adapter.
                HashMap<Integer, List<String>> selections = this.similarAdapter.getChildSelections();
                List<String> deletedPaths = new ArrayList<>();
                Iterator<List<String>> selectionIterator = selections.values().iterator();
                int deletedCount = 0;
                while (selectionIterator.hasNext()) {
                    for (String path : selectionIterator.next()) {
                        File file = new File(path);
                        if (file.exists() && !file.delete()) {
                            continue;
                        }
                        deletedCount += 1;
                        deletedPaths.add(path);
                    }
                }
                Toast.makeText(getActivity(), deletedCount + " " + getString(R.string.deleted_photos_from_similar_menu), Toast.LENGTH_SHORT).show();
                this.similarAdapter.removeItems(deletedPaths);
            }
        }

        /**
         * The groups are read from the static lists when this view is created, once loading has
         * finished; a view created earlier shows none until the pager rebuilds it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_result, container, false);
            // Registers this fragment's menu so that onCreateOptionsMenu adds the delete action.
            setHasOptionsMenu(true);
            this.expandableListView = ((ExpandableListView) rootView.findViewById(R.id.expandablelistview));
            if (getArguments().getInt("section_number") == 1) {
                List<String> groupTitles = new ArrayList<>();
                HashMap<String, List<String>> groupsByTitle = new HashMap<>();
                int i = 0;
                // Each title is the match string plus a one-based number and is also the map key
                // for its group, so the number keeps the keys distinct. Example: three groups give
                // match1, match2 and match3.
                while (ResultActivity.groupsLoaded && i < ResultActivity.exactGroups.size()) {
                    groupTitles.add(getString(R.string.match) + (i + 1));
                    groupsByTitle.put(groupTitles.get(i), ResultActivity.exactGroups.get(i));
                    i += 1;
                }
                // The adapter takes groupTitles for the group order and groupsByTitle for each
                // group's paths.
                this.exactAdapter = new ExpandableGroupAdapter(getActivity(), groupTitles, groupsByTitle);
                this.exactAdapter.setListener(new SelectionListener() {
                    @Override
                    public void onGroupImageClicked(List<String> paths, int position, List<String> selectedPaths, int groupIndex) {
                        Intent intent = new Intent();
                        intent.setClass(ResultActivity.ResultFragment.this.getActivity(), DetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putSerializable("ARRAYLIST", (Serializable) paths);
                        bundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) selectedPaths);
                        bundle.putInt("group_position", groupIndex);
                        intent.putExtra("BUNDLE", bundle);
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult.
                        ResultActivity.ResultFragment.this.startActivityForResult(intent, detailsRequestCode);
                    }

                    @Override
                    public void onItemClicked(List<String> selection, int groupIndex) {
                        // Asks for confirmation before deleting the paths the adapter passes for
                        // this group.
                        ResultActivity.ResultFragment.this.confirmDelete(selection);
                    }

                    @Override
                    public void onSelectionCountChanged(String path, int count) {
                    }
                });
                this.expandableListView.setAdapter(this.exactAdapter);
                View emptyView = rootView.findViewById(R.id.empty);
                // The empty view shows whenever the adapter has no groups, including while
                // groupsLoaded is still false.
                this.expandableListView.setEmptyView(emptyView);
                this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return false;
                    }
                });
                // Section 1 returns here, so the code below runs only for section 2 or some other
                // number.
                return rootView;
            }
            // Same setup for the similar groups with similarAdapter; these titles put a space
            // before the number, as in match 1.
            if (getArguments().getInt("section_number") == 2) {
                List<String> groupTitles = new ArrayList<>();
                HashMap<String, List<String>> groupsByTitle = new HashMap<>();
                int i = 0;
                while (ResultActivity.groupsLoaded && i < ResultActivity.similarGroups.size()) {
                    groupTitles.add(getString(R.string.match) + " " + (i + 1));
                    groupsByTitle.put(groupTitles.get(i), ResultActivity.similarGroups.get(i));
                    i += 1;
                }
                this.similarAdapter = new ExpandableGroupAdapter(getActivity(), groupTitles, groupsByTitle);
                this.similarAdapter.setListener(new SelectionListener() {
                    @Override
                    public void onGroupImageClicked(List<String> paths, int position, List<String> selectedPaths, int groupIndex) {
                        Intent intent = new Intent();
                        intent.setClass(ResultActivity.ResultFragment.this.getActivity(), DetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putSerializable("ARRAYLIST", (Serializable) paths);
                        bundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) selectedPaths);
                        bundle.putInt("group_position", groupIndex);
                        intent.putExtra("BUNDLE", bundle);
                        ResultActivity.ResultFragment.this.startActivityForResult(intent, detailsRequestCode);
                    }

                    @Override
                    public void onItemClicked(List<String> selection, int groupIndex) {
                        ResultActivity.ResultFragment.this.confirmDelete(selection);
                    }

                    @Override
                    public void onSelectionCountChanged(String path, int count) {
                    }
                });
                this.expandableListView.setAdapter(this.similarAdapter);
                View emptyView = rootView.findViewById(R.id.empty);
                this.expandableListView.setEmptyView(emptyView);
            }
            this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return false;
                }
            });
            return rootView;
        }

        /**
         * Only paths whose file existed and was deleted are removed from the adapter; a path whose
         * file was already gone or could not be deleted stays in the list.
         */
        private void deleteFiles(List<String> paths) {
            List<String> deletedPaths = new ArrayList<>();
            Iterator<String> pathIterator = paths.iterator();
            while (pathIterator.hasNext()) {
                String path = pathIterator.next();
                File file = new File(path);
                if (file.exists() && file.delete()) {
                    deletedPaths.add(path);
                }
            }
            // The deleted paths go to the adapter that matches this section.
            if (getArguments().getInt("section_number") == 1) {
                this.exactAdapter.removeItems(deletedPaths);
                return;
            }
            if (getArguments().getInt("section_number") == 2) {
                this.similarAdapter.removeItems(deletedPaths);
            }
        }

        /**
         * paths is captured by the dialog's listener and deleted only when the user confirms.
         */
        private void confirmDelete(List<String> paths) {
            new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.delete_file)).setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete))).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResultActivity.ResultFragment.this.deleteFiles(paths);
                }
            }).setNegativeButton(getString(R.string.no), null).show();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode is not checked, so any data returned with this request code is applied.
            if ((requestCode == detailsRequestCode) && (data != null)) {
                Bundle bundle = data.getBundleExtra("data_bundle");
                List<String> deletedPaths = (List<String>) bundle.getSerializable("deletedlist");
                List<String> selectedPaths = (List<String>) bundle.getSerializable("selectedList");
                // Reads deletedlist, selectedList and group_position from data_bundle; a missing
                // group_position reads as 0, Bundle's default.
                int groupPosition = bundle.getInt("group_position");
                if (getArguments().getInt("section_number") == 1) {
                    // Deleted paths are removed from the list before the group's selections are
                    // updated.
                    if ((deletedPaths != null) && (deletedPaths.size() > 0)) {
                        this.exactAdapter.removeItems(deletedPaths);
                    }
                    // A null or empty selection list leaves the group's selections unchanged.
                    if ((selectedPaths != null) && (selectedPaths.size() > 0)) {
                        this.exactAdapter.updateChildSelections(groupPosition, selectedPaths);
                    }
                } else if (getArguments().getInt("section_number") == 2) {
                    if ((deletedPaths != null) && (deletedPaths.size() > 0)) {
                        this.similarAdapter.removeItems(deletedPaths);
                    }
                    if ((selectedPaths != null) && (selectedPaths.size() > 0)) {
                        this.similarAdapter.updateChildSelections(groupPosition, selectedPaths);
                    }
                }
            }
            // super is called for every request code, after this fragment's own handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
