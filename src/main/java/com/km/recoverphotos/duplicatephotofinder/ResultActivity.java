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

public class ResultActivity
        extends AppCompatActivity {
    /**
     * Static so the nested static ResultFragment can read the groups directly; onCreate clears
     * both lists, so each opening of this screen starts from empty instead of adding to the groups
     * of a previous run. The loading task fills them off the main thread, so the fragments read
     * them only once groupsLoaded is set on the main thread after it ends.
     */
    private static ArrayList<List<String>> exactGroups = new ArrayList();
    private static ArrayList<List<String>> similarGroups = new ArrayList();
    private static boolean groupsLoaded;
    private ResultPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_result);
        this.pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.container);
        this.viewPager.setAdapter(this.pagerAdapter);
        exactGroups.clear();
        similarGroups.clear();
        groupsLoaded = false;
        // Reading the intent and both sorts run off the main thread; the progress dialog stays up
        // until they finish or throw.
        new LoadGroupsTask().execute(new Void[0]);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // getTabAt(0) and getTabAt(1) below exist only after the tabs are built from the adapter,
        // and only because getCount returns 2.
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
        // The interstitial is offered first; back navigation still goes ahead whether or not an ad
        // was ready.
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }

    // Photos from camera folders come first, both inside each group and among the groups.
    private void sortExactGroups() {
        // Each rebuilt group is its camera paths, oldest modified first, then the other paths,
        // oldest first. Example: [a/x.jpg t=5, DCIM/y.jpg t=9, DCIM/z.jpg t=3] becomes
        // [DCIM/z.jpg, DCIM/y.jpg, a/x.jpg].
        ArrayList localArrayList2 = new ArrayList();
        int i = 0;
        while (i < exactGroups.size()) {
            List localList = (List) exactGroups.get(i);
            ArrayList localArrayList1 = new ArrayList();
            int j = 0;
            while (j < localList.size()) {
                String str = (String) localList.get(j);
                // This is a case-insensitive substring test on the whole path, so any folder or
                // file name containing either word counts, such as "/sdcard/MyCameraBackup/a.jpg".
                if ((str.toLowerCase().contains("dcim")) || (str.toLowerCase().contains("camera"))) {
                    localArrayList1.add(str);
                }
                j += 1;
            }
            if (localArrayList1.size() > 0) {
                Collections.sort(localArrayList1, new Comparator() {
                    @Override
                    public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                        return compareByModifiedTime((String) paramAnonymousObject1, (String) paramAnonymousObject2);
                    }

                    public int compareByModifiedTime(String paramAnonymousString1, String paramAnonymousString2) {
                        // File.lastModified returns 0 for a path that no longer exists, so such a
                        // path sorts as the oldest.
                        return Long.compare(new File(paramAnonymousString1).lastModified(), new File(paramAnonymousString2).lastModified());
                    }
                });
            }
            // This changes the group list held in exactGroups in place. removeAll drops every
            // equal path, and a camera path listed twice was also collected twice above, so no
            // copy is lost.
            localList.removeAll(localArrayList1);
            if ((localList != null) && (localList.size() > 0)) {
                Collections.sort(localList, new Comparator() {
                    @Override
                    public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                        return compareByModifiedTime((String) paramAnonymousObject1, (String) paramAnonymousObject2);
                    }

                    public int compareByModifiedTime(String paramAnonymousString1, String paramAnonymousString2) {
                        return Long.compare(new File(paramAnonymousString1).lastModified(), new File(paramAnonymousString2).lastModified());
                    }
                });
            }
            localArrayList1.addAll(localList);
            localArrayList2.add(localArrayList1);
            i += 1;
        }
        // This is written back before the second pass because that pass iterates exactGroups.
        exactGroups.clear();
        exactGroups.addAll(localArrayList2);
        localArrayList2 = new ArrayList();
        ArrayList localArrayList3 = new ArrayList();
        // After the first pass a group that has any camera path starts with one, so this split
        // matches testing only each group's first path.
        Iterator localIterator = exactGroups.iterator();
        while (localIterator.hasNext()) {
            List localList = (List) localIterator.next();
            Iterator localIterator1 = localList.iterator();
            boolean hasCameraPhoto = false;
            while (localIterator1.hasNext()) {
                String str = (String) localIterator1.next();
                if ((str.toLowerCase().contains("dcim")) || (str.toLowerCase().contains("camera"))) {
                    hasCameraPhoto = true;
                    break;
                }
            }
            if (hasCameraPhoto) {
                localArrayList2.add(localList);
            } else {
                localArrayList3.add(localList);
            }
        }
        // Groups are ordered by the modified time of their first path, oldest first; for camera
        // groups that is their oldest camera photo.
        if (localArrayList2.size() > 0) {
            Collections.sort(localArrayList2, new Comparator() {
                public int compareGroupsByModifiedTime(List<String> paramAnonymousList1, List<String> paramAnonymousList2) {
                    if ((paramAnonymousList1 != null) && (paramAnonymousList1.size() > 0) && (paramAnonymousList2 != null) && (paramAnonymousList2.size() > 0)) {
                        return Long.compare(new File((String) paramAnonymousList1.get(0)).lastModified(), new File((String) paramAnonymousList2.get(0)).lastModified());
                    }
                    return 1;
                }

                @Override
                public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                    return compareGroupsByModifiedTime((List) paramAnonymousObject1, (List) paramAnonymousObject2);
                }
            });
        }
        // Groups without camera paths keep their own order by time and are placed after all camera
        // groups.
        if (localArrayList3.size() > 0) {
            Collections.sort(localArrayList3, new Comparator() {
                public int compareGroupsByModifiedTime(List<String> paramAnonymousList1, List<String> paramAnonymousList2) {
                    if ((paramAnonymousList1 != null) && (paramAnonymousList1.size() > 0) && (paramAnonymousList2 != null) && (paramAnonymousList2.size() > 0)) {
                        return Long.compare(new File((String) paramAnonymousList1.get(0)).lastModified(), new File((String) paramAnonymousList2.get(0)).lastModified());
                    }
                    return 1;
                }

                @Override
                public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                    return compareGroupsByModifiedTime((List) paramAnonymousObject1, (List) paramAnonymousObject2);
                }
            });
        }
        exactGroups.clear();
        exactGroups.addAll(localArrayList2);
        exactGroups.addAll(localArrayList3);
    }

    // Photos from camera folders come first, both inside each group and among the groups.
    private void sortSimilarGroups() {
        ArrayList localArrayList2 = new ArrayList();
        int i = 0;
        while (i < similarGroups.size()) {
            List localList = (List) similarGroups.get(i);
            ArrayList localArrayList1 = new ArrayList();
            int j = 0;
            while (j < localList.size()) {
                String str = (String) localList.get(j);
                // The same path test as in sortExactGroups; only the sort key differs between the
                // two sorts.
                if ((str.toLowerCase().contains("dcim")) || (str.toLowerCase().contains("camera"))) {
                    localArrayList1.add(str);
                }
                j += 1;
            }
            if (localArrayList1.size() > 0) {
                Collections.sort(localArrayList1, new Comparator() {
                    @Override
                    public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                        return compareBySize((String) paramAnonymousObject1, (String) paramAnonymousObject2);
                    }

                    public int compareBySize(String paramAnonymousString1, String paramAnonymousString2) {
                        // Ordered by file size, largest first: sizes 300 and 100 give 100 - 300 =
                        // -200, so the 300-byte file comes first. File.length returns 0 for a
                        // missing file, so it sorts last.
                        return (int) (new File(paramAnonymousString2).length() - new File(paramAnonymousString1).length());
                    }
                });
            }
            // Changes the group list held in similarGroups in place, as in sortExactGroups.
            localList.removeAll(localArrayList1);
            if ((localList != null) && (localList.size() > 0)) {
                Collections.sort(localList, new Comparator() {
                    @Override
                    public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                        return compareBySize((String) paramAnonymousObject1, (String) paramAnonymousObject2);
                    }

                    public int compareBySize(String paramAnonymousString1, String paramAnonymousString2) {
                        return (int) (new File(paramAnonymousString2).length() - new File(paramAnonymousString1).length());
                    }
                });
            }
            localArrayList1.addAll(localList);
            localArrayList2.add(localArrayList1);
            i += 1;
        }
        similarGroups.clear();
        similarGroups.addAll(localArrayList2);
        localArrayList2 = new ArrayList();
        ArrayList localArrayList3 = new ArrayList();
        Iterator localIterator = similarGroups.iterator();
        while (localIterator.hasNext()) {
            List localList = (List) localIterator.next();
            Iterator localIterator1 = localList.iterator();
            boolean hasCameraPhoto = false;
            while (localIterator1.hasNext()) {
                String str = (String) localIterator1.next();
                if ((str.toLowerCase().contains("dcim")) || (str.toLowerCase().contains("camera"))) {
                    hasCameraPhoto = true;
                    break;
                }
            }
            if (hasCameraPhoto) {
                localArrayList2.add(localList);
            } else {
                localArrayList3.add(localList);
            }
        }
        if (localArrayList2.size() > 0) {
            Collections.sort(localArrayList2, new Comparator() {
                public int compareGroupsBySize(List<String> paramAnonymousList1, List<String> paramAnonymousList2) {
                    if ((paramAnonymousList1 != null) && (paramAnonymousList1.size() > 0) && (paramAnonymousList2 != null) && (paramAnonymousList2.size() > 0)) {
                        // Groups are ordered by the size of their first path, largest first;
                        // camera groups still come before all others.
                        return (int) (new File((String) paramAnonymousList2.get(0)).length() - new File((String) paramAnonymousList1.get(0)).length());
                    }
                    return 1;
                }

                @Override
                public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                    return compareGroupsBySize((List) paramAnonymousObject1, (List) paramAnonymousObject2);
                }
            });
        }
        if (localArrayList3.size() > 0) {
            Collections.sort(localArrayList3, new Comparator() {
                public int compareGroupsBySize(List<String> paramAnonymousList1, List<String> paramAnonymousList2) {
                    if ((paramAnonymousList1 != null) && (paramAnonymousList1.size() > 0) && (paramAnonymousList2 != null) && (paramAnonymousList2.size() > 0)) {
                        return (int) (new File((String) paramAnonymousList2.get(0)).length() - new File((String) paramAnonymousList1.get(0)).length());
                    }
                    return 1;
                }

                @Override
                public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                    return compareGroupsBySize((List) paramAnonymousObject1, (List) paramAnonymousObject2);
                }
            });
        }
        similarGroups.clear();
        similarGroups.addAll(localArrayList2);
        similarGroups.addAll(localArrayList3);
    }

    // A single "dummy" entry separates the exact groups from the similar groups that follow it.
    private void loadGroupsFromIntent() {
        // Groups before the marker are exact and groups after it are similar; with no marker every
        // group is exact, and after the first marker every later group is similar. A group is only
        // taken as the marker if it holds exactly one path equal to "dummy", ignoring case. If the
        // bundle or list is missing, the exception is caught in runLoadTask and the lists stay as
        // far as they were filled.
        Bundle localBundle = getIntent().getBundleExtra("BUNDLE");
        Iterator localIterator = ((ArrayList) localBundle.getSerializable("ARRAYLIST")).iterator();
        boolean bool = false;
        while (localIterator.hasNext()) {
            List localList = (List) localIterator.next();
            if ((localList.size() == 1) && (((String) localList.get(0)).equalsIgnoreCase("dummy"))) {
                bool = true;
            } else if (bool) {
                similarGroups.add(localList);
            } else {
                exactGroups.add(localList);
            }
        }
    }

    class LoadGroupsTask
            extends AsyncTask<Void, Void, Void> {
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
        protected Void runLoadTask(Void... paramVarArgs) {
            try {
                ResultActivity.this.loadGroupsFromIntent();
                // Loading must finish before either sort, since both sorts read the static lists
                // it fills.
                ResultActivity.this.sortExactGroups();
                ResultActivity.this.sortSimilarGroups();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void dismissProgress(Void paramVoid) {
            super.onPostExecute(paramVoid);
            // The check allows for the dialog already being closed when the task ends.
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            // Tabs built while loading ran show no groups, so the pager rebuilds them now that the
            // lists are complete.
            groupsLoaded = true;
            ResultActivity.this.pagerAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void[] paramArrayOfVoid) {
            return runLoadTask(paramArrayOfVoid);
        }

        @Override
        protected void onPostExecute(Void paramVoid) {
            dismissProgress(paramVoid);
        }
    }

    /**
     * Page 0 becomes section 1 (exact) and page 1 becomes section 2 (similar); the fragments
     * branch on those two numbers.
     */
    public class ResultPagerAdapter
            extends FragmentPagerAdapter {
        public ResultPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);
        }

        @Override
        public Fragment getItem(int paramInt) {
            // The +1 is needed because ResultFragment tests section_number against 1 and 2, not 0
            // and 1.
            return ResultActivity.ResultFragment.newInstance(paramInt + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object paramObject) {
            // notifyDataSetChanged then rebuilds both tabs' views from the loaded groups.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int paramInt) {
            switch (paramInt) {
                default:
                    return null;
                case 1:
                    return ResultActivity.this.getString(R.string.similar);
                case 0:
            }
            return ResultActivity.this.getString(R.string.exact);
        }
    }

    public static class ResultFragment
            extends Fragment {
        /**
         * Holds the same 100 that is passed to startActivityForResult and tested in
         * onActivityResult.
         */
        private final int detailsRequestCode = 100;
        ExpandableGroupAdapter exactAdapter;
        ExpandableGroupAdapter similarAdapter;
        private ExpandableListView expandableListView;

        private void showDeleteConfirmDialog() {
            new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme).setIcon(17301543).setTitle(getString(R.string.delete_file)).setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete))).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    ResultActivity.ResultFragment.this.deleteSelectedPhotos();
                }
            }).setNegativeButton(getString(R.string.no), null).show();
        }

        /**
         * Every branch of the fragment reads "section_number" from these arguments, so fragments
         * must be created through this method.
         */
        public static ResultFragment newInstance(int paramInt) {
            ResultFragment localResultFragment = new ResultFragment();
            Bundle localBundle = new Bundle();
            localBundle.putInt("section_number", paramInt);
            localResultFragment.setArguments(localBundle);
            return localResultFragment;
        }

        @Override
        public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
            Log.i("FragCreateList", "onCreateOptionsMenu called");
            paramMenuInflater.inflate(R.menu.menu_result, paramMenu);
            super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
            int i = paramMenuItem.getItemId();
            if (i == R.id.action_delete) {
                showDeleteConfirmDialog();
                return true;
            }
            return super.onOptionsItemSelected(paramMenuItem);
        }

        /**
         * Selected paths from all groups are deleted together. The count in the toast and the list
         * given to removeItems include every selected path whose file is gone, whether it was
         * removed now or did not exist; a file that could not be deleted stays listed.
         */
        public void deleteSelectedPhotos() {
            if (getArguments().getInt("section_number") == 1) {
                // Section 1 works on exactAdapter and any other section on similarAdapter; each
                // adapter exists only in the fragment of its own section.
                Iterator<List<String>> localIterator = this.exactAdapter.getChildSelections().values().iterator();
                List<String> localList = new ArrayList<>();
                int j = 0;
                while (localIterator.hasNext()) {
                    for (String str : localIterator.next()) {
                        File localFile = new File(str);
                        if (localFile.exists() && !localFile.delete()) {
                            continue;
                        }
                        j += 1;
                        localList.add(str);
                    }
                }
                this.exactAdapter.removeItems(localList);
                Toast.makeText(getActivity(), j + " " + getString(R.string.deleted_photos_from_exact_menu), Toast.LENGTH_SHORT).show();
            } else {
                HashMap<Integer, List<String>> localHashMap = this.similarAdapter.getChildSelections();
                List<String> localList = new ArrayList<>();
                Iterator<List<String>> localIterator = localHashMap.values().iterator();
                int i = 0;
                while (localIterator.hasNext()) {
                    for (String str : localIterator.next()) {
                        File localFile = new File(str);
                        if (localFile.exists() && !localFile.delete()) {
                            continue;
                        }
                        i += 1;
                        localList.add(str);
                    }
                }
                Toast.makeText(getActivity(), i + " " + getString(R.string.deleted_photos_from_similar_menu), Toast.LENGTH_SHORT).show();
                this.similarAdapter.removeItems(localList);
            }
        }

        /**
         * The groups are read from the static lists when this view is created, once loading has
         * finished; a view created earlier shows none until the pager rebuilds it.
         */
        @Override
        public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
            View localView = paramLayoutInflater.inflate(R.layout.fragment_result, paramViewGroup, false);
            setHasOptionsMenu(true);
            this.expandableListView = ((ExpandableListView) localView.findViewById(R.id.expandablelistview));
            if (getArguments().getInt("section_number") == 1) {
                List localArrayList = new ArrayList();
                HashMap localHashMap = new HashMap();
                int i = 0;
                while (ResultActivity.groupsLoaded && i < ResultActivity.exactGroups.size()) {
                    // Labels double as keys in the map below, so they must be unique; the running
                    // number makes them so. The exact tab puts no space before the number and the
                    // similar tab does.
                    localArrayList.add(getString(R.string.match) + (i + 1));
                    localHashMap.put(localArrayList.get(i), ResultActivity.exactGroups.get(i));
                    i += 1;
                }
                this.exactAdapter = new ExpandableGroupAdapter(getActivity(), localArrayList, localHashMap);
                this.exactAdapter.setListener(new SelectionListener() {
                    @Override
                    public void onGroupImageClicked(List<String> paramAnonymousList1, int paramAnonymousInt1, List<String> paramAnonymousList2, int paramAnonymousInt2) {
                        Intent localIntent = new Intent();
                        localIntent.setClass(ResultActivity.ResultFragment.this.getActivity(), DetailsActivity.class);
                        Bundle localBundle = new Bundle();
                        localBundle.putInt("position", paramAnonymousInt1);
                        localBundle.putSerializable("ARRAYLIST", (Serializable) paramAnonymousList1);
                        localBundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) paramAnonymousList2);
                        localBundle.putInt("group_position", paramAnonymousInt2);
                        localIntent.putExtra("BUNDLE", localBundle);
                        // The result comes back in onActivityResult under request code 100.
                        ResultActivity.ResultFragment.this.startActivityForResult(localIntent, 100);
                    }

                    @Override
                    public void onItemClicked(List<String> paramAnonymousList, int paramAnonymousInt) {
                        ResultActivity.ResultFragment.this.confirmDelete(paramAnonymousList);
                    }

                    @Override
                    public void onSelectionCountChanged(String paramAnonymousString, int paramAnonymousInt) {
                    }
                });
                this.expandableListView.setAdapter(this.exactAdapter);
                View localEmptyView = localView.findViewById(R.id.empty);
                this.expandableListView.setEmptyView(localEmptyView);
                this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView paramAnonymousExpandableListView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                        // Returning false leaves the group click unhandled, so the list still
                        // expands and collapses the group.
                        return false;
                    }
                });
                // The exact section returns here, so the listener after the similar branch serves
                // section 2 and any other value.
                return localView;
            }
            if (getArguments().getInt("section_number") == 2) {
                List localArrayList = new ArrayList();
                HashMap localHashMap = new HashMap();
                int i = 0;
                while (ResultActivity.groupsLoaded && i < ResultActivity.similarGroups.size()) {
                    localArrayList.add(getString(R.string.match) + " " + (i + 1));
                    localHashMap.put(localArrayList.get(i), ResultActivity.similarGroups.get(i));
                    i += 1;
                }
                this.similarAdapter = new ExpandableGroupAdapter(getActivity(), localArrayList, localHashMap);
                this.similarAdapter.setListener(new SelectionListener() {
                    @Override
                    public void onGroupImageClicked(List<String> paramAnonymousList1, int paramAnonymousInt1, List<String> paramAnonymousList2, int paramAnonymousInt2) {
                        Intent localIntent = new Intent();
                        localIntent.setClass(ResultActivity.ResultFragment.this.getActivity(), DetailsActivity.class);
                        Bundle localBundle = new Bundle();
                        localBundle.putInt("position", paramAnonymousInt1);
                        localBundle.putSerializable("ARRAYLIST", (Serializable) paramAnonymousList1);
                        localBundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) paramAnonymousList2);
                        localBundle.putInt("group_position", paramAnonymousInt2);
                        localIntent.putExtra("BUNDLE", localBundle);
                        ResultActivity.ResultFragment.this.startActivityForResult(localIntent, 100);
                    }

                    @Override
                    public void onItemClicked(List<String> paramAnonymousList, int paramAnonymousInt) {
                        ResultActivity.ResultFragment.this.confirmDelete(paramAnonymousList);
                    }

                    @Override
                    public void onSelectionCountChanged(String paramAnonymousString, int paramAnonymousInt) {
                    }
                });
                this.expandableListView.setAdapter(this.similarAdapter);
                View localEmptyView = localView.findViewById(R.id.empty);
                this.expandableListView.setEmptyView(localEmptyView);
            }
            this.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView paramAnonymousExpandableListView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    return false;
                }
            });
            return localView;
        }

        /**
         * Only paths whose file existed and was deleted are removed from the adapter; a path whose
         * file was already gone or could not be deleted stays in the list.
         */
        private void deleteFiles(List<String> paramList) {
            ArrayList localArrayList = new ArrayList();
            Iterator localIterator = paramList.iterator();
            while (localIterator.hasNext()) {
                String str = (String) localIterator.next();
                File localFile = new File(str);
                if (localFile.exists() && localFile.delete()) {
                    localArrayList.add(str);
                }
            }
            if (getArguments().getInt("section_number") == 1) {
                this.exactAdapter.removeItems(localArrayList);
                return;
            }
            if (getArguments().getInt("section_number") == 2) {
                this.similarAdapter.removeItems(localArrayList);
            }
        }

        /**
         * paramList is captured by the dialog's listener and deleted only when the user confirms.
         */
        private void confirmDelete(List<String> paramList) {
            new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme).setIcon(17301543).setTitle(getString(R.string.delete_file)).setMessage(Html.fromHtml(getString(R.string.are_you_sure_you_want_to_delete))).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    ResultActivity.ResultFragment.this.deleteFiles(paramList);
                }
            }).setNegativeButton(getString(R.string.no), null).show();
        }

        @Override
        public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
            // Only request code 100 with a returned intent is handled; the result code is not
            // checked.
            if ((paramInt1 == 100) && (paramIntent != null)) {
                Bundle localBundle = paramIntent.getBundleExtra("data_bundle");
                List localList = (List) localBundle.getSerializable("deletedlist");
                List<String> localList1 = (List) localBundle.getSerializable("selectedList");
                int j = localBundle.getInt("group_position");
                if (getArguments().getInt("section_number") == 1) {
                    // Deleted paths are removed from the list before selections of group j are
                    // updated.
                    if ((localList != null) && (localList.size() > 0)) {
                        this.exactAdapter.removeItems(localList);
                    }
                    if ((localList1 != null) && (localList1.size() > 0)) {
                        this.exactAdapter.updateChildSelections(j, localList1);
                    }
                } else if (getArguments().getInt("section_number") == 2) {
                    if ((localList != null) && (localList.size() > 0)) {
                        this.similarAdapter.removeItems(localList);
                    }
                    if ((localList1 != null) && (localList1.size() > 0)) {
                        this.similarAdapter.updateChildSelections(j, localList1);
                    }
                }
            }
            super.onActivityResult(paramInt1, paramInt2, paramIntent);
        }
    }
}
