/*
 * Lets the user pick launchable apps from a filtered list and hide the chosen ones. A loader,
 * chosen by a filter id that is restored from AppPreferences and changed by the toolbar spinner,
 * builds the list in the background. onLoadFinished groups entries that share a package and passes
 * the list to AppListAdapter, which builds first-letter sections for fast scroll and queues icons
 * with AppIconManager. Clicks toggle keys in selectedPackages, a whole package group at a time.
 * The hide button starts HideAppsTask through root or through the default launcher, and on success
 * the activity closes.
 */
package com.welvelix.apphider.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppIconManager;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.ComponentToggler;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.LauncherHelper;
import com.welvelix.apphider.ui.dialog.CrossPromotionDialogFragment;
import com.welvelix.apphider.ui.dialog.HtmlTextDialogFragment;
import com.welvelix.apphider.ui.dialog.ConfirmActionDialogFragment;
import com.welvelix.common.AsyncTaskHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Implements the loader callbacks itself, so each initLoader call passes this activity as the
 * callback. Results arrive in onLoadFinished on the main thread, and a dropped loader arrives in
 * onLoaderReset.
 */
public class AddAppActivity extends ExitOnStopActivity implements LoaderManager.LoaderCallbacks<List<HiddenAppHelper.SelectableAppInfo>> {

    static final ThLogger log = ThLogger.create("AddAppActivity");
    private View listContainer;
    private ProgressBar progressBar;
    private AppIconManager iconLoader;
    /**
     * -1 means the filter has not been read yet, so onCreate replaces it with the id saved by
     * AppPreferences. The spinner then keeps it current, and onDestroy writes it back.
     */
    private int filterType = -1;
    /**
     * The current loader result in display order. Positions from the list view and from the
     * checkbox listener index straight into it. It is null after onLoaderReset.
     */
    List<HiddenAppHelper.SelectableAppInfo> apps;

    /**
     * Maps a package name to every entry launched from that package, holding only groups of two or
     * more. A lookup miss means the click toggles a single entry.
     */
    HashMap<String, List<HiddenAppHelper.SelectableAppInfo>> appsByPackage;
    AppListAdapter adapter;
    /**
     * Holds getKey() values, not bare package names. Switching filters keeps the set, and setApps
     * re-marks any entry whose key is in it, so a pick made under one filter still shows under
     * another until onLoaderReset clears it.
     */
    Set<String> selectedPackages;
    Button hideButton;

    /**
     * Gives the checkbox in each row a path back to the same toggle logic that a row click uses.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Repeats the logic of the list's item listener in onCreate, so a change to one must be made
     * in the other too. For example, if a package has two launcher entries and neither is
     * selected, a click on either sets both flags, adds both keys and makes the button count read
     * 2.
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public final void onItemClick(int position) {
            log.logDebug("==> onListItemClick, position=" + position + ", id=" + position);
            HiddenAppHelper.SelectableAppInfo app = apps.get(position);
            List<HiddenAppHelper.SelectableAppInfo> duplicateApps = appsByPackage.get(app.activityInfo.packageName);

            // Groups in appsByPackage always have at least two entries, so this branch is taken
            // for any app whose package has no group.
            if (duplicateApps == null || duplicateApps.size() < 2) {
                app.selected = !app.selected;
                if (app.selected) {
                    selectedPackages.add(app.getKey());
                } else {
                    selectedPackages.remove(app.getKey());
                }
            } else {
                // Every member takes the clicked app's new state, so the whole group changes
                // together; the clicked app is a member, and its new state, read after the loop,
                // picks the dialog message.
                boolean newState = !app.selected;
                for (HiddenAppHelper.SelectableAppInfo duplicateApp : duplicateApps) {
                    duplicateApp.selected = newState;
                    if (duplicateApp.selected) {
                        selectedPackages.add(duplicateApp.getKey());
                    } else {
                        selectedPackages.remove(duplicateApp.getKey());
                    }
                }

                // Shows the whole group so the user sees that the other entries changed as well.
                // The boolean picks one of two message strings in the dialog.
                RemindMultipleAppsDialog.newInstance(app.selected, duplicateApps).show(getSupportFragmentManager(), "RemindMultipleAppsToHideDialogFragment");
            }

            // getView reads each entry's selected flag, so the list must be redrawn after the
            // flags change.
            adapter.notifyDataSetChanged();

            // The label is formatted with the number of selected keys. The button is disabled at
            // zero, so a hide task never starts with nothing selected.
            hideButton.setText(getString(R.string.bx, selectedPackages.size()));
            hideButton.setEnabled(selectedPackages.size() > 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3);

        Toolbar toolbar = findViewById(R.id.s1);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The list stays hidden behind the progress bar until the first onLoadFinished swaps their
        // visibility.
        listContainer = findViewById(R.id.k9);
        listContainer.setVisibility(View.GONE);
        progressBar = findViewById(R.id.m7);
        ListView appListView = findViewById(R.id.kx);
        // Fast scroll reads the adapter's SectionIndexer methods, so the letters shown are the
        // sections built in setApps.
        appListView.setFastScrollEnabled(true);
        appListView.setFastScrollAlwaysVisible(true);
        appListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        if (selectedPackages == null) {
            selectedPackages = new HashSet<>();
        }

        // The same icon manager is handed to the adapter, which queues views on it. onResume and
        // onDestroy resume it and tear it down.
        iconLoader = new AppIconManager(this);
        adapter = new AppListAdapter(this, iconLoader, itemClickListener);
        appListView.setAdapter(adapter);

        // Shown whenever the adapter holds no items, as after a null or empty load or
        // onLoaderReset.
        View emptyView = findViewById(R.id.ti);
        appListView.setEmptyView(emptyView);

        // Row clicks and checkbox clicks run the same toggle. See the field itemClickListener,
        // which holds the copy for the checkbox.
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                log.logDebug("==> onListItemClick, position=" + position + ", id=" + id);
                HiddenAppHelper.SelectableAppInfo app = apps.get(position);
                List<HiddenAppHelper.SelectableAppInfo> duplicateApps = appsByPackage.get(app.activityInfo.packageName);

                if (duplicateApps == null || duplicateApps.size() < 2) {
                    app.selected = !app.selected;
                    if (app.selected) {
                        selectedPackages.add(app.getKey());
                    } else {
                        selectedPackages.remove(app.getKey());
                    }
                } else {
                    boolean newState = !app.selected;
                    for (HiddenAppHelper.SelectableAppInfo duplicateApp : duplicateApps) {
                        duplicateApp.selected = newState;
                        if (duplicateApp.selected) {
                            selectedPackages.add(duplicateApp.getKey());
                        } else {
                            selectedPackages.remove(duplicateApp.getKey());
                        }
                    }

                    RemindMultipleAppsDialog.newInstance(app.selected, duplicateApps).show(getSupportFragmentManager(), "RemindMultipleAppsToHideDialogFragment");
                }

                adapter.notifyDataSetChanged();

                hideButton.setText(getString(R.string.bx, selectedPackages.size()));
                hideButton.setEnabled(selectedPackages.size() > 0);
            }
        });

        // Each new instance starts at -1, so the filter saved in onDestroy is restored here before
        // a loader starts.
        if (filterType < 0) {
            filterType = AppPreferences.getAppListLastFilterId(this);
        }
        // Filter ids 0 to 3 are the same ids onCreateLoader maps to loaders; any other value starts nothing.
        if (filterType == 0) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        } else if (filterType == 1) {
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else if (filterType == 2) {
            LoaderManager.getInstance(this).initLoader(2, null, this);
        } else if (filterType == 3) {
            LoaderManager.getInstance(this).initLoader(3, null, this);
        }

        hideButton = findViewById(R.id.c9);
        // Starts at a count of zero and disabled. Item clicks and onLoaderReset keep the label and
        // enabled state in step with the set.
        hideButton.setText(getString(R.string.bx, 0));
        hideButton.setEnabled(false);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With root access the apps are hidden through root. Without it they are hidden
                // only through the launcher, and only when it is installed and is the default
                // launcher. In every other case one of two dialogs is shown and no task starts.
                if (ComponentToggler.hasRootAccess(AddAppActivity.this)) {
                    AppPreferences.setHasBeenRooted(AddAppActivity.this, true);

                    HideAppsTask task = new HideAppsTask(AddAppActivity.this, true);
                    // The live selection set is wrapped in an array as the task's single
                    // parameter. The task reads it on a worker thread.
                    AsyncTaskHelper.execute(task, new Set[]{selectedPackages});
                } else {
                    if (LauncherHelper.isLauncherInstalled(AddAppActivity.this)) {
                        if (LauncherHelper.isDefaultLauncher(AddAppActivity.this)) {
                            HideAppsTask task = new HideAppsTask(AddAppActivity.this, false);
                            AsyncTaskHelper.execute(task, new Set[]{selectedPackages});
                        } else {
                            ConfirmActionDialogFragment dialogFragment = ConfirmActionDialogFragment.newInstance();
                            dialogFragment.show(AddAppActivity.this.getSupportFragmentManager(), "RemindSetDefaultLauncherDialogFragment");
                        }
                    } else {
                        CrossPromotionDialogFragment dialogFragment = CrossPromotionDialogFragment.newInstance();
                        dialogFragment.show(AddAppActivity.this.getSupportFragmentManager(), "RemindInstallLauncherDialogFragment");
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.a, menu);

        MenuItem filterMenuItem = menu.findItem(R.id.p5);
        // The cast assumes that the menu resource declares a Spinner as this item's action view.
        Spinner filterSpinner = (Spinner) filterMenuItem.getActionView();
        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(
                this, R.array.g, R.layout.f7);
        filterAdapter.setDropDownViewResource(R.layout.f6);

        filterSpinner.setAdapter(filterAdapter);
        // Spinner positions double as filter ids, so the entries in R.array.g must stay in the
        // same order as the loaders in onCreateLoader.
        filterSpinner.setSelection(filterType);
        // initLoader reuses a loader that already exists for that id and redelivers its data.
        // Switching back to an earlier filter therefore shows its kept list without a new scan.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    LoaderManager.getInstance(AddAppActivity.this).initLoader(0, null, AddAppActivity.this);
                } else if (position == 1) {
                    LoaderManager.getInstance(AddAppActivity.this).initLoader(1, null, AddAppActivity.this);
                } else if (position == 2) {
                    LoaderManager.getInstance(AddAppActivity.this).initLoader(2, null, AddAppActivity.this);
                } else if (position == 3) {
                    LoaderManager.getInstance(AddAppActivity.this).initLoader(3, null, AddAppActivity.this);
                }
                // Only positions 0 to 3 start a loader, but any position is stored and then saved
                // in onDestroy.
                filterType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unpauses the manager and starts loading for any views that were queued while it was
        // paused.
        iconLoader.paused = false;
        if (!iconLoader.viewIcons.isEmpty()) {
            iconLoader.scheduleLoad();
        }
    }

    @Override
    public void onDestroy() {
        // Pausing first stops getView from scheduling new loads. The loader thread is then stopped
        // and dropped, and the pending views and the cached icons are emptied.
        iconLoader.paused = true;
        if (iconLoader.loaderThread != null) {
            iconLoader.loaderThread.quit();
            iconLoader.loaderThread = null;
        }
        iconLoader.viewIcons.clear();
        iconLoader.iconCache.clear();

        // This is the value onCreate reads back on the next launch.
        AppPreferences.setAppListLastFilterId(this, filterType);

        super.onDestroy();
    }

    /**
     * Lists the entries of one package group after a group toggle. Only the boolean goes into the
     * arguments bundle. The list is held in a plain field.
     */
    public static final class RemindMultipleAppsDialog extends BaseDialogFragment {

        private List<HiddenAppHelper.SelectableAppInfo> apps;

        public static RemindMultipleAppsDialog newInstance(boolean op, List<HiddenAppHelper.SelectableAppInfo> apps) {
            RemindMultipleAppsDialog fragment = new RemindMultipleAppsDialog();

            Bundle b = new Bundle();
            b.putBoolean("op", op);
            fragment.apps = apps;

            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog() {
            View customView;
            customView = getActivity().getLayoutInflater().inflate(R.layout.cy, null);

            RecyclerView recyclerView = customView.findViewById(R.id.l0);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gj));
            recyclerView.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            AppsRecyclerAdapter adapter = new AppsRecyclerAdapter(getContext(), apps);
            recyclerView.setAdapter(adapter);

            TextView messageTextView = customView.findViewById(R.id.uu);
            // Reads the flag stored by newInstance to choose between two message strings.
            messageTextView.setText(getString(getArguments().getBoolean("op") ? R.string.h1 : R.string.h2));

            BaseDialogFragment.Builder builder =
                    new BaseDialogFragment.Builder(getContext())
                            .setTitle(R.string.x3)
                            .setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null);

            // The inflated layout with the list and message is given to the builder through its
            // field. The positive button has no listener of its own.
            builder.customView = customView;
            return builder.create();
        }
    }

    /**
     * A read-only list of label and icon for each entry in a group. It shares the same entry
     * objects as the main list.
     */
    public static final class AppsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<HiddenAppHelper.SelectableAppInfo> apps;
        private Context context;

        private AppsRecyclerAdapter(Context context, List<HiddenAppHelper.SelectableAppInfo> apps) {
            this.apps = apps;
            this.context = context;
        }

        static final class AppViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView title;

            AppViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.is);
                title = itemView.findViewById(R.id.ut);
            }
        }

        @Override
        public final int getItemCount() {
            // A null list shows no rows instead of failing.
            if (apps == null) {
                return 0;
            } else {
                return apps.size();
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            HiddenAppHelper.SelectableAppInfo appInfo = apps.get(position);
            appViewHolder.title.setText(appInfo.getLabel());

            // Each bind fetches the platform's default app icon and passes it to getIcon.
            appViewHolder.icon.setImageDrawable(appInfo.getIcon(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon)));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e8, parent, false);
            return new AppViewHolder(v);
        }
    }

    /**
     * Hides the selected apps off the main thread. Only a weak reference to the activity is kept,
     * and each step checks it first and skips its work once the activity is gone.
     */
    static final class HideAppsTask extends AsyncTask<Set<String>, Void, Boolean> {

        private WeakReference<AddAppActivity> activityRef;

        /**
         * True when hiding goes through root and false when it goes through the launcher. It also
         * picks the event name and whether a toast is shown on success.
         */
        private Boolean useRoot;

        private List<HiddenAppHelper.SelectableAppInfo> selectedApps;

        public HideAppsTask(AddAppActivity activity, boolean root) {
            activityRef = new WeakReference<>(activity);

            useRoot = root;
        }

        @Override
        protected final void onPreExecute() {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                // onPostExecute looks the dialog up again by this tag, so the two tags must match.
                HidingAppsDialog.newInstance().show(activity.getSupportFragmentManager(), "hidingAppsDialog");
            }
        }

        @Override
        protected final Boolean doInBackground(Set<String>... params) {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                Set<String> selectedPackageNames = params[0];
                if (selectedPackageNames != null && activity.apps != null) {
                    // Keys are turned back into entries by scanning the current list, so a key
                    // whose entry is not in this list is not passed on. For example, with keys {a,
                    // c} and the list [a, b], only a is hidden.
                    selectedApps = new ArrayList<>(selectedPackageNames.size());
                    for (HiddenAppHelper.SelectableAppInfo app : activity.apps) {
                        if (selectedPackageNames.contains(app.getKey())) {
                            selectedApps.add(app);
                        }
                    }

                    // The result of setAppsHidden becomes the task result. A gone activity, a null
                    // set or a null list yields false instead.
                    return HiddenAppHelper.setAppsHidden(activity, selectedApps, useRoot);
                }
            }

            return Boolean.FALSE;
        }

        @Override
        protected final void onPostExecute(Boolean succeeded) {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    // Dismissing can throw IllegalStateException once the activity's state has
                    // been saved. It is logged rather than rethrown, so the result is still
                    // handled.
                    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hidingAppsDialog");
                    if (dialog != null) {
                        dialog.dismiss();
                    } else {
                        log.logError("do not find hidingAppsDialog");
                    }
                } catch (IllegalStateException e) {
                    log.logThrowable(e);
                }

                log.logDebug("==> onAppsHiddenResult, succeeded=" + succeeded);
                // On success an event is sent, a toast is shown only on the launcher path, and the
                // activity closes. On failure a different event is sent, a dialog is shown and the
                // activity stays open.
                if (succeeded) {
                    CallbackRegistry.getInstance().sendEvent(useRoot ? "root_access" : "launcher_access",
                            new CallbackRegistry.EventParams().put("value", "hide").values);

                    if (!useRoot) {
                        Toast.makeText(activity,
                                R.string.xq,
                                Toast.LENGTH_SHORT).show();
                    }

                    activity.finish();
                } else {
                    CallbackRegistry.getInstance().sendEvent("launcher_access",
                            new CallbackRegistry.EventParams().put("value", "hide").values);

                    HtmlTextDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "HideAppFailedDialogFragment");
                }
            }
        }
    }

    /**
     * An indeterminate progress dialog shown for the length of HideAppsTask, which dismisses it by
     * tag.
     */
    public static final class HidingAppsDialog extends BaseDialogFragment {

        public static HidingAppsDialog newInstance() {
            HidingAppsDialog dialog = new HidingAppsDialog();
            // Not cancelable, so the user cannot back out of it while the task still runs.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public final Dialog onCreateDialog() {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.gy));
            dialog.setIndeterminate(true);

            return dialog;
        }
    }

    /**
     * Wraps one first letter so that getSections returns objects whose toString is that letter,
     * which is what the fast-scroll overlay shows.
     */
    static final class SectionLetter {

        private char letter;

        private SectionLetter(char letter) {
            this.letter = letter;
        }

        @Override
        public final String toString() {
            return Character.toString(letter);
        }
    }

    /**
     * Backs the main list. It holds the entries, builds first-letter sections for SectionIndexer,
     * and binds icons through AppIconManager, queuing the ones not ready for background loading.
     */
    public static final class AppListAdapter extends ArrayAdapter<HiddenAppHelper.SelectableAppInfo> implements
            SectionIndexer {

        private final LayoutInflater inflater;
        private final AppIconManager iconLoader;
        private final ItemClickListener itemClickListener;
        /**
         * Holds the number of entries in each section, in order, rather than start positions.
         * Positions are recovered by adding these counts.
         */
        private List<Integer> sectionStarts;
        private List<SectionLetter> sections;

        public AppListAdapter(Context context,
                              AppIconManager iconLoader,
                              ItemClickListener itemClickListener) {
            // The built-in layout id is only the ArrayAdapter default, because getView inflates
            // its own row layout.
            super(context, android.R.layout.simple_list_item_2);

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.iconLoader = iconLoader;
            this.itemClickListener = itemClickListener;
            sectionStarts = new LinkedList<>();
            sections = new ArrayList<>();
        }

        /**
         * Replaces the items, rebuilds the sections and sets each entry's selected flag from the
         * key set. Sections follow runs of equal first characters, so a letter appears once only
         * if the list is already grouped by first character. Each sort label must be non-empty for
         * charAt(0).
         */
        public final void setApps(List<HiddenAppHelper.SelectableAppInfo> apps, Set<String> selectedPackageNames) {
            clear();

            if (apps != null) {
                addAll(apps);
            }
            sectionStarts.clear();
            sections.clear();
            if (apps != null && apps.size() > 0) {
                // For example, the sort labels Apple, Avocado and Banana give sections [A, B] with
                // sizes [2, 1].
                char currentChar = apps.get(0).getSortLabel().charAt(0);
                int currentSize = 0;
                for (HiddenAppHelper.SelectableAppInfo appInfo : apps) {
                    char nextChar = appInfo.getSortLabel().charAt(0);
                    if (nextChar == currentChar) {
                        currentSize++;
                    } else {
                        // A new first character closes the previous run by storing its size and
                        // letter. The count restarts at 1 to include the current entry.
                        sectionStarts.add(currentSize);
                        sections.add(new SectionLetter(currentChar));
                        currentChar = nextChar;
                        currentSize = 1;
                    }

                    // selectedPackageNames is read for every app, so it may be null only when apps
                    // is null or empty, as onLoaderReset passes it.
                    appInfo.selected = selectedPackageNames.contains(appInfo.getKey());
                }
                // finish last section
                sectionStarts.add(currentSize);
                sections.add(new SectionLetter(currentChar));
            }

        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row caches its child views in a ViewHolder tag, and a
            // recycled row reuses them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dt, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.h6);
                holder.label = convertView.findViewById(R.id.sn);
                holder.checkBox = convertView.findViewById(R.id.cr);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HiddenAppHelper.SelectableAppInfo appInfo = getItem(position);
            ImageView iconView = holder.icon;
            // A recycled ImageView may still be queued for an earlier entry, so every branch
            // updates the pending map. The view is removed when its icon is set now, and its entry
            // is replaced when the icon must load later.
            if (appInfo == null) {
                iconView.setImageResource(iconLoader.defaultIconRes);
                iconLoader.viewIcons.remove(iconView);
            } else if (iconLoader.bindIcon(iconView, appInfo)) {
                iconLoader.viewIcons.remove(iconView);
            } else {
                // queue the icon for background loading
                iconLoader.viewIcons.put(iconView, appInfo);
                if (!iconLoader.paused) {
                    iconLoader.scheduleLoad();
                }
            }
            holder.label.setText(appInfo.getLabel());
            // The listener is replaced on each bind, so a recycled checkbox reports this row's
            // position and not an old one.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
            // The checkbox only mirrors the flag. Toggling happens in the click listener, which
            // updates the flags and then redraws the list.
            holder.checkBox.setChecked(appInfo.selected);

            return convertView;
        }

        /**
         * Adds the sizes of the sections before the requested one. With sizes [3, 2, 4], section 2
         * starts at 3 + 2 = 5, and any section past the end stops at the total, 9.
         */
        @Override
        public final int getPositionForSection(int section) {

            int position = 0;
            for (int i = 0; i < section; i++) {
                if (i >= sectionStarts.size()) {
                    break;
                }
                position += sectionStarts.get(i);
            }
            return position;
        }

        /**
         * Subtracts each size from position until one is larger than what remains. With sizes [3,
         * 2, 4], position 6 becomes 3 and then 1, so section 2 is returned, and positions of 9 or
         * more give -1.
         */
        @Override
        public final int getSectionForPosition(int position) {
            int sectionStart;
            for (int i = 0; i < sectionStarts.size(); i++) {
                sectionStart = sectionStarts.get(i);
                if (sectionStart > position) {
                    return i;
                } else {
                    position -= sectionStart;
                }
            }
            return -1;
        }

        @Override
        public final Object[] getSections() {
            // Copies into a new array on every call, so callers never hold the live list.
            SectionLetter[] sectionArray = new SectionLetter[sections.size()];
            sections.toArray(sectionArray);
            return sectionArray;
        }

        /**
         * The child views of one row, cached in the row's tag.
         */
        final class ViewHolder {
            ImageView icon;
            TextView label;
            CheckBox checkBox;
        }
    }

    /**
     * Stores the new list, rebuilds appsByPackage, then hands the list to the adapter and shows
     * it. The icon manager's cache is cleared before anything else.
     */
    @Override
    public final void onLoadFinished(Loader<List<HiddenAppHelper.SelectableAppInfo>> loader, List<HiddenAppHelper.SelectableAppInfo> data) {
        List<HiddenAppHelper.SelectableAppInfo> appList = data;
        iconLoader.clearCache();

        this.apps = appList;

        // find apps with same package name
        HashMap<String, List<HiddenAppHelper.SelectableAppInfo>> appsMap = new HashMap<>();
        if (apps != null && !apps.isEmpty()) {
            for (int i = 0; i < apps.size(); i++) {
                HiddenAppHelper.SelectableAppInfo app = apps.get(i);

                // For example, a package with the launcher entries X and Y ends up with the list
                // [X, Y].
                if (appsMap.get(app.activityInfo.packageName) != null) {
                    appsMap.get(app.activityInfo.packageName).add(app);
                } else {
                    List<HiddenAppHelper.SelectableAppInfo> list = new ArrayList<>();
                    list.add(app);

                    appsMap.put(app.activityInfo.packageName, list);
                }
            }

            // group Google Photos together with Google+
            List<HiddenAppHelper.SelectableAppInfo> photoApps = appsMap.get("com.google.android.apps.photos");
            List<HiddenAppHelper.SelectableAppInfo> plusApps = appsMap.get("com.google.android.apps.plus");
            // When both packages are present, the second package's entries are appended to the
            // first one's list and the second key is pointed at that same list. Both keys then
            // share one group, and a click on any member toggles all of them.
            if (photoApps != null && photoApps.size() > 0
                    && plusApps != null && plusApps.size() > 0) {
                photoApps.addAll(plusApps);
                appsMap.put("com.google.android.apps.plus", photoApps);
            }

            HashMap<String, List<HiddenAppHelper.SelectableAppInfo>> filteredMap = new HashMap<>();
            // Single-entry lists are dropped, so appsByPackage holds only groups of two or more.
            for (String key : appsMap.keySet()) {
                List<HiddenAppHelper.SelectableAppInfo> values = appsMap.get(key);
                if (values.size() >= 2) {
                    filteredMap.put(key, values);
                }
            }

            appsMap = filteredMap;
        }

        appsByPackage = appsMap;
        // Keys selected before this load are marked again on the matching entries of the new list.
        adapter.setApps(appList, selectedPackages);
        progressBar.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Ids match the spinner positions. Id 0 returns the getRecentApps list, 1 non-system launcher
     * apps, 2 system launcher apps and 3 every launcher app. Any other id returns null.
     */
    @Override
    public final Loader<List<HiddenAppHelper.SelectableAppInfo>> onCreateLoader(final int id, Bundle args) {
        if (id == 0) {
            return new HiddenAppsLoader(this);
        } else if (id == 1) {
            return new UserAppsLoader(this);
        } else if (id == 2) {
            return new SystemAppsLoader(this);
        } else if (id == 3) {
            return new AllAppsLoader(this);
        }

        return null;
    }

    @Override
    public final void onLoaderReset(Loader<List<HiddenAppHelper.SelectableAppInfo>> loader) {
        // Runs when the loader's data goes away. It drops the list, the selection and the icon
        // cache, resets the button to zero, and empties the adapter and its sections.
        iconLoader.clearCache();

        this.apps = null;
        selectedPackages.clear();

        hideButton.setText(getString(R.string.bx, 0));
        hideButton.setEnabled(false);

        adapter.setApps(null, null);
    }

    /**
     * The shared base of the four loaders. It keeps the last result so a restarted loader
     * redelivers it at once. It reloads only when the content changed, nothing is kept yet, or the
     * display configuration changed. Subclasses supply loadInBackground.
     */
    public static abstract class AppsLoader extends AsyncTaskLoader<List<HiddenAppHelper.SelectableAppInfo>> {

        final PackageManager packageManager;
        /**
         * Holds the configuration and density seen at the last start, for comparison in
         * onStartLoading.
         */
        final ConfigState config = new ConfigState();
        HiddenAppHelper appRepository;

        List<HiddenAppHelper.SelectableAppInfo> cachedApps;

        public AppsLoader(Context context) {
            super(context);
            packageManager = getContext().getPackageManager();
            appRepository = new HiddenAppHelper();
        }

        /**
         * Every result is cached so onStartLoading() can redeliver it at once; it is passed on only
         * while the loader is started.
         */
        private void cacheAndDeliver(List<HiddenAppHelper.SelectableAppInfo> apps) {
            this.cachedApps = apps;

            // A result that arrives while stopped is kept but not passed on, and the next
            // onStartLoading delivers it.
            if (isStarted()) {
                super.deliverResult(apps);
            }
        }

        @Override
        public final void deliverResult(List<HiddenAppHelper.SelectableAppInfo> apps) {
            cacheAndDeliver(apps);
        }

        @Override
        public final void onStartLoading() {
            if (cachedApps != null) {
                cacheAndDeliver(cachedApps);
            }

            boolean configChange = false;
            final Context context = getContext();
            Resources resources = context.getResources();
            Configuration currentConfig = resources.getConfiguration();
            // updateFrom copies the current configuration into the stored one and returns a
            // bitmask of the fields that differed. On the very first start densityDpi is still 0,
            // so the density test alone marks a change, for example 0 against 420.
            int changes = config.configuration.updateFrom(currentConfig);
            if (config.densityDpi != resources.getDisplayMetrics().densityDpi) {
                configChange = true;
            } else if ((changes & (ActivityInfo.CONFIG_LOCALE |
                    ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                configChange = true;
            }

            if (configChange) {
                // Only the density is stored here, because updateFrom has already copied the other
                // fields.
                config.densityDpi = resources.getDisplayMetrics().densityDpi;
            }

            boolean contentChanged = takeContentChanged();
            // forceLoad() runs when the content changed, when nothing is cached yet, or on a density, locale, UI
            // mode or screen layout change; otherwise the cached list stands.
            if (contentChanged ||
                    cachedApps == null ||
                    configChange) {
                forceLoad();
            }
        }

        @Override
        public final void onStopLoading() {
            // Cancels a running load. The kept list stays for the next start.
            cancelLoad();
        }

        @Override
        public final void onReset() {
            super.onReset();

            cancelLoad();

            // With the cache dropped, the next onStartLoading() call always runs forceLoad().
            if (cachedApps != null) {
                cachedApps = null;
            }
        }
    }

    /**
     * A mutable snapshot for onStartLoading to compare against. It starts as an empty
     * Configuration with a density of 0.
     */
    public static final class ConfigState {
        final Configuration configuration = new Configuration();

        int densityDpi;
    }

    /**
     * Filter id 0. Returns the getRecentApps list as is, without the sorting the other loaders
     * apply.
     */
    public static final class HiddenAppsLoader extends AppsLoader {

        public HiddenAppsLoader(Context context) {
            super(context);
        }

        @Override
        public final List<HiddenAppHelper.SelectableAppInfo> loadInBackground() {
            return HiddenAppHelper.getRecentApps(getContext());
        }
    }

    public static final class UserAppsLoader extends AppsLoader {

        public UserAppsLoader(Context context) {
            super(context);
        }

        @Override
        public final List<HiddenAppHelper.SelectableAppInfo> loadInBackground() {
            final Context context = getContext();
            // Entries whose package is in this excluded set are skipped, in the same way in all
            // three scanning loaders.
            Set<String> excludedPackages = HiddenAppHelper.getExcludedPackages(context);
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> installedPackages = HiddenAppHelper.queryActivities(packageManager, launchIntent);
            // A null query result is returned as is; onLoadFinished treats a null list as empty.
            if (installedPackages == null) {
                return null;
            }
            List<HiddenAppHelper.SelectableAppInfo> installedAppInfos = new ArrayList<>(installedPackages.size());
            for (ResolveInfo packageInfo : installedPackages) {
                ActivityInfo activityInfo = packageInfo.activityInfo;
                // exclude apps in blacklist
                if (excludedPackages.contains(activityInfo.packageName)) {
                    continue;
                }
                // exclude system apps
                if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                    continue;
                }
                HiddenAppHelper.SelectableAppInfo appInfo = new HiddenAppHelper.SelectableAppInfo(packageManager, activityInfo);
                // The label is resolved here on the worker thread, before the list is sorted by
                // it.
                appInfo.resolveLabel();
                installedAppInfos.add(appInfo);
            }

            // filtered hidden apps
            List<HiddenAppHelper.SelectableAppInfo> hiddenApps = HiddenAppHelper.getAllHiddenAppInfos(context, HiddenAppHelper.queryHiddenAppsCursor(context));
            // Removal goes through contains, so it follows the equals of SelectableAppInfo.
            // removeHiddenApps below then applies a second filter to what remains.
            if (hiddenApps.size() > 0) {
                Iterator<HiddenAppHelper.SelectableAppInfo> iterator = installedAppInfos.iterator();
                while (iterator.hasNext()) {
                    HiddenAppHelper.SelectableAppInfo item = iterator.next();
                    if (hiddenApps.contains(item)) {
                        iterator.remove();
                    }
                }
            }

            HiddenAppHelper.removeHiddenApps(context, installedAppInfos);

            // Sorted by label so that setApps can build one section per first letter.
            Collections.sort(installedAppInfos, HiddenAppHelper.LABEL_COMPARATOR);
            return installedAppInfos;
        }
    }

    /**
     * Filter id 2. Runs the same scan as UserAppsLoader but keeps only entries whose application
     * has FLAG_SYSTEM, and it has no getAllHiddenAppInfos pass.
     */
    public static final class SystemAppsLoader extends AppsLoader {

        public SystemAppsLoader(Context context) {
            super(context);
        }

        @Override
        public final List<HiddenAppHelper.SelectableAppInfo> loadInBackground() {
            Context context = getContext();
            Set<String> excludedPackages = HiddenAppHelper.getExcludedPackages(context);
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> installedPackages = HiddenAppHelper.queryActivities(packageManager, launchIntent);
            if (installedPackages == null) {
                return null;
            }
            List<HiddenAppHelper.SelectableAppInfo> installedAppInfos = new ArrayList<>(installedPackages.size());
            for (ResolveInfo packageInfo : installedPackages) {
                ActivityInfo activityInfo = packageInfo.activityInfo;
                // exclude apps in blacklist
                if (excludedPackages.contains(activityInfo.packageName)) {
                    continue;
                }
                // exclude user apps
                if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    continue;
                }
                HiddenAppHelper.SelectableAppInfo appInfo = new HiddenAppHelper.SelectableAppInfo(packageManager, activityInfo);
                appInfo.resolveLabel();
                installedAppInfos.add(appInfo);
            }

            HiddenAppHelper.removeHiddenApps(context, installedAppInfos);

            Collections.sort(installedAppInfos, HiddenAppHelper.LABEL_COMPARATOR);
            return installedAppInfos;
        }
    }

    /**
     * Filter id 3. Keeps every launcher entry that is not excluded, system or not, and then
     * applies removeHiddenApps and the label sort.
     */
    public static final class AllAppsLoader extends AppsLoader {

        public AllAppsLoader(Context context) {
            super(context);
        }

        @Override
        public final List<HiddenAppHelper.SelectableAppInfo> loadInBackground() {
            Context context = getContext();
            Set<String> excludedPackages = HiddenAppHelper.getExcludedPackages(context);
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> installedPackages = HiddenAppHelper.queryActivities(packageManager, launchIntent);
            if (installedPackages == null) {
                return null;
            }

            List<HiddenAppHelper.SelectableAppInfo> installedAppInfos = new ArrayList<>(installedPackages.size());
            for (ResolveInfo packageInfo : installedPackages) {
                ActivityInfo activityInfo = packageInfo.activityInfo;
                // exclude apps in blacklist
                if (excludedPackages.contains(activityInfo.packageName)) {
                    continue;
                }
                HiddenAppHelper.SelectableAppInfo appInfo = new HiddenAppHelper.SelectableAppInfo(packageManager, activityInfo);
                appInfo.resolveLabel();
                installedAppInfos.add(appInfo);
            }

            HiddenAppHelper.removeHiddenApps(context, installedAppInfos);

            Collections.sort(installedAppInfos, HiddenAppHelper.LABEL_COMPARATOR);
            return installedAppInfos;
        }
    }
}
