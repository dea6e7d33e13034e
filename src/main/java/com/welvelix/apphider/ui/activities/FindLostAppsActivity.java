/*
 * Finds apps whose labelled activities are disabled but not recorded as hidden by HiddenAppHelper,
 * lists them by label with fast-scroll sections, and lets the user re-enable a chosen set.
 * onCreate wires the list and the unhide button, then reloadApps clears the selection and starts
 * LoadAppsTask. Its background step calls findLostApps and sorts the result, and its post step
 * fills the adapter and rebuilds the section sizes and headers. Tapping a row flips its selected
 * flag and its key in selectedPackages. The button runs UnhideAppsTask, which enables each chosen
 * component off the main thread, dismisses its progress dialog and reloads, so lostApps, the
 * adapter rows and the section lists are always replaced together in LoadAppsTask.onPostExecute.
 */
package com.welvelix.apphider.ui.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.ComponentToggler;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.view.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FindLostAppsActivity extends ExitOnStopActivity {
    static final ThLogger logger = ThLogger.create("FindLostAppsActivity");

    private LoadAppsTask loadTask;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;

    private Button unhideButton;
    /**
     * Holds the getKey() values of checked rows; the unhide task matches lostApps entries against
     * this set, and the button label shows its size.
     */
    Set<String> selectedPackages;
    AppListAdapter adapter;
    /**
     * The same list the adapter was filled from, in the same order, so a list position indexes
     * both; null until the first load finishes.
     */
    List<HiddenAppHelper.SelectableAppInfo> lostApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.b4);

        TitleBar titleBar = (TitleBar) findViewById(R.id.rc);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.lr).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }).setElevation(0.0F).apply();

        ListView listView = (ListView) findViewById(R.id.kx);
        contentLayout = (LinearLayout) findViewById(R.id.k9);
        progressBar = (ProgressBar) findViewById(R.id.m7);

        TextView emptyView = (TextView) findViewById(R.id.ti);
        listView.setEmptyView(emptyView);

        if (selectedPackages == null) {
            selectedPackages = new HashSet<String>();
        }
        adapter = new AppListAdapter(this);
        // While loading is true the adapter reports itself non-empty, so the empty view stays
        // hidden until the first results arrive.
        adapter.loading = true;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logger.logInfo("==> onListItemClick, position=" + position + ", id=" + id);
                // Indexing lostApps by the clicked position works only because the adapter holds
                // exactly these items in this order.
                final HiddenAppHelper.SelectableAppInfo item = lostApps.get(position);
                item.selected = !item.selected;
                // getView reads item.selected, so redrawing is what updates the checkbox.
                adapter.notifyDataSetChanged();
                if (item.selected) {
                    selectedPackages.add(item.getKey());
                } else {
                    selectedPackages.remove(item.getKey());
                }
                updateUnhideButton();
            }

        });

        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);

        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

        unhideButton = (Button) findViewById(R.id.c9);
        unhideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live selection set; the task reads it on a worker thread and
                // matches it against lostApps.
                new UnhideAppsTask(FindLostAppsActivity.this).execute(selectedPackages);
            }
        });

        updateUnhideButton();

        reloadApps();
    }

    @Override
    public void onDestroy() {
        // Cancelling makes AsyncTask skip onPostExecute, so results are not pushed into views of a
        // destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onDestroy();
    }

    private void reloadApps() {
        // Each reload starts with nothing selected and the button disabled, including the reload
        // after an unhide.
        selectedPackages.clear();
        updateUnhideButton();

        loadTask = new LoadAppsTask();
        loadTask.execute();
    }

    void updateUnhideButton() {
        // With no selection the button is disabled; with 3 selected its text is R.string.c9
        // formatted with 3.
        unhideButton.setEnabled(selectedPackages.size() > 0);
        unhideButton.setText(getString(R.string.c9, selectedPackages.size()));
    }

    /**
     * Runs on LoadAppsTask's worker thread. A failure for one package is logged and that package
     * is skipped; a failure of the whole scan is logged and the entries found so far are returned,
     * so the result is never null.
     */
    private List<HiddenAppHelper.SelectableAppInfo> findLostApps() {
        List<HiddenAppHelper.SelectableAppInfo> results = new ArrayList<HiddenAppHelper.SelectableAppInfo>();
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                logger.logInfo("Installed package: " + packageInfo.packageName);
                try {
                    // Disabled activities are only reported with GET_DISABLED_COMPONENTS.
                    PackageInfo pInfo = pm.getPackageInfo(packageInfo.packageName,
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS);

                    // Packages without activities cannot hold a lost entry and are skipped.
                    if (pInfo.activities == null) {
                        continue;
                    }

                    HiddenAppHelper helper = new HiddenAppHelper();

                    for (ActivityInfo activityInfo : pInfo.activities) {
                        // Activities whose label loads as empty are ignored, so only entries with
                        // a visible name are listed.
                        if (!TextUtils.isEmpty(activityInfo.loadLabel(pm))) {
                            int enableState = pm.getComponentEnabledSetting(new ComponentName(
                                    activityInfo.packageName, activityInfo.name));
                            // Only an explicit disabled state counts; an activity still in the
                            // default or enabled state is not lost.
                            if (enableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                // A disabled activity that HiddenAppHelper does not record as
                                // hidden was disabled outside this app's hide list, and that is
                                // what this screen offers to restore.
                                if (!HiddenAppHelper.isAppHidden(this, activityInfo.packageName, activityInfo.name)) {
                                    HiddenAppHelper.SelectableAppInfo appInfo = new HiddenAppHelper.SelectableAppInfo(pm,
                                            activityInfo);
                                    results.add(appInfo);
                                }
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    logger.logThrowable(e);
                } catch (Exception e) {
                    logger.logErrorWithTrace("Some error happened", e);
                }
            }
        } catch (Exception e) {
            logger.logErrorWithTrace("unknown error happened, may PackageManager die", e);
        }
        return results;
    }

    final class LoadAppsTask extends AsyncTask<Void, Void, List<HiddenAppHelper.SelectableAppInfo>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(List<HiddenAppHelper.SelectableAppInfo> results) {
            // Clearing the flag lets the list show its empty view when no lost apps were found.
            adapter.loading = false;
            lostApps = results;

            adapter.clear();
            if (results != null) {
                adapter.addAll(results);
            }

            adapter.sectionSizes.clear();
            adapter.sectionHeaders.clear();
            if (results != null && results.size() > 0) {
                // Groups runs of equal first characters of the sort label, so sorted labels Alpha,
                // Apple, Beta give sectionSizes [2, 1] and headers [A, B]; a character that
                // reappears after a different one starts a new section. Each sort label must have
                // at least one character.
                char currentSectionHeader = results.get(0).getSortLabel().charAt(0);
                int currentSectionSize = 0;
                for (final HiddenAppHelper.SelectableAppInfo item : results) {
                    final char ch = item.getSortLabel().charAt(0);
                    if (currentSectionHeader == ch) {
                        currentSectionSize++;
                    } else {
                        // The header changed, store what section we were just
                        // in
                        adapter.sectionSizes.add(currentSectionSize);
                        // Store the new section header
                        adapter.sectionHeaders.add(new SectionHeader(currentSectionHeader));

                        currentSectionHeader = ch;
                        // Set the size to 1 for the first item
                        currentSectionSize = 1;
                    }

                    // Restores each row's check state from the current selection.
                    item.selected = selectedPackages.contains(item.getKey());
                }

                // Add the number of items in the last section
                adapter.sectionSizes.add(currentSectionSize);
                // Store the last header
                adapter.sectionHeaders.add(new SectionHeader(currentSectionHeader));
            }

            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<HiddenAppHelper.SelectableAppInfo> doInBackground(Void... params) {
            List<HiddenAppHelper.SelectableAppInfo> results = findLostApps();
            // Sorting here keeps the work off the main thread and puts rows in the order the
            // section scan expects.
            Collections.sort(results, HiddenAppHelper.LABEL_COMPARATOR);
            return results;
        }

    }

    /**
     * Its toString gives the single letter the fast-scroll thumb displays for a section.
     */
    final static class SectionHeader {

        private char letter;

        private SectionHeader(char l) {
            this.letter = l;
        }

        @Override
        public String toString() {
            return Character.toString(letter);
        }
    }

    public static final class AppListAdapter extends ArrayAdapter<HiddenAppHelper.SelectableAppInfo> implements
            SectionIndexer {

        private final LayoutInflater inflater;
        boolean loading = false;
        List<Integer> sectionSizes;
        List<SectionHeader> sectionHeaders;
        private Context context;

        public AppListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            sectionSizes = new LinkedList<Integer>();
            sectionHeaders = new ArrayList<SectionHeader>();
            this.context = context;
        }

        @Override
        public boolean isEmpty() {
            // Reporting non-empty while loading keeps ListView from showing the empty view over an
            // unfinished load.
            if (loading) {
                return false;
            } else {
                return super.isEmpty();
            }
        }

        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view;
            final HiddenAppHelper.SelectableAppInfo item;
            ViewHolder holder;

            // Recycled rows reuse the ViewHolder stored in their tag instead of repeating the
            // findViewById lookups.
            if (convertView == null) {
                view = inflater.inflate(R.layout.dt, parent, false);

                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.h6);
                holder.label = (TextView) view.findViewById(R.id.sn);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cr);

                view.setTag(holder);
            } else {
                view = convertView;
            }

            holder = (ViewHolder) view.getTag();

            item = getItem(position);
            holder.label.setText(item.getLabel());
            holder.checkBox.setChecked(item.selected);

            // Tagging the icon with its item lets AppIconLoadTask drop a result that arrives after
            // this view was recycled for another row, and clearing the drawable stops the previous
            // row's icon from showing meanwhile.
            holder.icon.setTag(item);
            holder.icon.setImageDrawable(null);
            AppIconLoadTask iconLoadTask = new AppIconLoadTask(context, holder.icon, item);
            // On Honeycomb and later plain execute runs tasks one at a time, so the thread pool
            // lets icons for visible rows load in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                iconLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                iconLoadTask.execute();
            }

            return view;
        }
        
        @Override
        public int getPositionForSection(int section) {
            // Sums the sizes of the sections before the requested one: with sizes [2, 1], section
            // 1 starts at position 2, and an index past the last section yields the total count,
            // 3.
            int position = 0;
            for (int i = 0; i < section; i++) {
                if (i >= sectionSizes.size()) {
                    break;
                }

                position += sectionSizes.get(i);
            }

            return position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Walks a running total until it passes the position: with sizes [2, 1], position 2
            // gives totals 2 then 3, so section 1; a position beyond all rows, or an empty list,
            // gives -1.
            int section = -1;
            int size = 0;
            for (int i = 0; i < sectionSizes.size(); i++) {
                size += sectionSizes.get(i);
                if (size > position) {
                    section = i;
                    break;
                }
            }

            return section;
        }

        @Override
        public Object[] getSections() {
            // Passing a typed array makes toArray return SectionHeader[] sized to the header list.
            Object[] sections = new SectionHeader[sectionHeaders.size()];
            return sectionHeaders.toArray(sections);
        }

        final class ViewHolder {
            ImageView icon;
            TextView label;
            CheckBox checkBox;
        }
    }

    static final class AppIconLoadTask extends AsyncTask<Void, Void, Drawable> {

        ImageView icon;
        HiddenAppHelper.SelectableAppInfo item;
        Context context;

        public AppIconLoadTask(Context context, ImageView v, HiddenAppHelper.SelectableAppInfo appInfo) {
            icon = v;
            item = appInfo;
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Loads the icon off the main thread, handing the platform default app icon to
            // getIcon.
            return item.getIcon(context.getResources().getDrawable(
                    android.R.drawable.sym_def_app_icon));
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Applies the icon only if the ImageView is still tagged with this item, i.e. it has
            // not been rebound to another row.
            if (result != null && icon.getTag() == item) {
                icon.setImageDrawable(result);
            }
        }
    }

    static final class UnhideAppsTask extends AsyncTask<Set<String>, Void, Boolean> {

        /**
         * A weak reference keeps the task from holding a finished activity alive; every step
         * returns early once it is gone.
         */
        WeakReference<FindLostAppsActivity> activityRef;

        public UnhideAppsTask(FindLostAppsActivity activity) {
            activityRef = new WeakReference<FindLostAppsActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            FindLostAppsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The non-cancellable dialog is registered under the tag "unhidingAppsDialog", which
            // onPostExecute uses to find and dismiss it.
            ProgressDialogFragment2.newInstance().show(activity.getSupportFragmentManager(), "unhidingAppsDialog");
        }

        @Override
        protected Boolean doInBackground(Set<String>... params) {
            FindLostAppsActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }

            // params[0] is the selection set passed from the button; without it or without a
            // loaded list there is nothing to enable.
            if (params[0] == null || activity.lostApps == null) {
                return false;
            }

            // Iterating lostApps rather than the key set means only keys matching a listed entry
            // are acted on.
            for (HiddenAppHelper.SelectableAppInfo appInfo : activity.lostApps) {
                if (params[0].contains(appInfo.getKey())) {
                    new ComponentToggler(activity).enableComponent(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FindLostAppsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            try {
                // An IllegalStateException from the lookup or dismissal is logged and swallowed so
                // the reload below still runs.
                androidx.fragment.app.DialogFragment progressDialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("unhidingAppsDialog");

                if (progressDialog != null) {
                    progressDialog.dismiss();
                } else {
                    logger.logError("do not find hidingAppsDialog");
                }
            } catch (IllegalStateException e) {
                logger.logThrowable(e);
            }
            // Reloading rescans packages, so entries just re-enabled drop out of the list and the
            // selection is cleared.
            activity.reloadApps();
        }
    }

    public static final class ProgressDialogFragment2 extends BaseDialogFragment {
        public static ProgressDialogFragment2 newInstance() {
            ProgressDialogFragment2 fragment = new ProgressDialogFragment2();
            // Not cancellable, so the user cannot close the dialog while components are being
            // enabled.
            fragment.setCancelable(false);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog() {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(com.welvelix.apphider.R.string.gy));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
