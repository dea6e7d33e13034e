/*
 * Lets the user pick installed launchable apps and hide them. A loader chosen by filter mode (0
 * hidden, 1 user, 2 system, 3 all) builds a sorted AppInfo list in the background. onLoadFinished
 * stores that list in apps, groups entries that share a package into multiAppGroups, and hands the
 * list to AppListAdapter, which builds fast-scroll letter sections and marks each entry found in
 * selectedPackages. Row and checkbox taps toggle entries, or whole groups, in both apps and
 * selectedPackages. The hide button runs HideAppsTask by root or launcher, or shows a dialog
 * explaining what is missing. The result leads to a password suggestion, closing the screen, or a
 * failure dialog.
 */
package com.welvelix.apphider.activities;

import android.app.Activity;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.w;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AppComponentManager;
import com.welvelix.apphider.business.AppIconManager;
import com.welvelix.apphider.business.AppManager;
import com.welvelix.apphider.business.AppManager.AppInfo;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.LauncherChecker;
import com.welvelix.apphider.ui.dialog.InstallLauncherDialogFragment;
import com.welvelix.apphider.ui.dialog.RemindSetDefaultLauncherDialog;
import com.welvelix.common.Analytics;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.BaseDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AddAppActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<AppManager.AppInfo>> {
    static final ThLogger logger = ThLogger.create("AddAppActivity");

    /**
     * Shows an indeterminate progress dialog while HideAppsTask runs. It is non-cancelable, so
     * back press or an outside touch cannot dismiss it mid-task. HideAppsTask finds it again by
     * the tag "hidingAppsDialog" in order to dismiss it.
     */
    public static final class HidingAppsDialogFragment extends BaseDialogFragment {
        public static HidingAppsDialogFragment newInstance() {
            HidingAppsDialogFragment dialogFragment = new HidingAppsDialogFragment();
            dialogFragment.setCancelable(false);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.dialog_content_hiding_apps));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }

    /**
     * Lists the entries of a multi-entry package group after one tap toggled them together. The op
     * argument is the tapped entry's new selected state, and it picks the selected or unselected
     * prompt. The app list is set only on the field, not in the argument bundle;
     * RelatedAppsAdapter treats a null list as empty.
     */
    public static final class RelatedAppsDialogFragment extends BaseDialogFragment {
        private List<AppInfo> apps;

        public static RelatedAppsDialogFragment newInstance(boolean op, List<AppInfo> apps) {
            RelatedAppsDialogFragment dialogFragment = new RelatedAppsDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("op", op);
            dialogFragment.apps = apps;
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Activity activity = getActivity();
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_related_activity, null);

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.lv_related_apps);
            w dividerItemDecoration =
                    new w(getContext());
            dividerItemDecoration.a(ContextCompat.getDrawable(getActivity(), R.drawable.shape_horizon_line));
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(new RelatedAppsAdapter(getContext(), this.apps));

            TextView promptTextView = (TextView) view.findViewById(R.id.tv_related_apps_prompt);
            String prompt;
            // True when the tapped entry ended up selected, for example when the group was just
            // checked; false picks the unselected wording.
            boolean op = getArguments().getBoolean("op");
            if (op) {
                prompt = getString(R.string.dialog_content_related_apps_selected);
            } else {
                prompt = getString(R.string.dialog_content_related_apps_unselected);
            }

            promptTextView.setText(prompt);

            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getContext());
            dialogBuilder.titleResId = R.string.title_related_apps;
            dialogBuilder = dialogBuilder.setPositiveButton(R.string.th_btn_ok, null);
            dialogBuilder.customView = view;
            return dialogBuilder.create();
        }
    }

    /**
     * Binds each AppInfo of a related group to a row showing its label and icon. The list may be
     * null, in which case getItemCount reports zero rows and nothing is bound.
     */
    public static final class RelatedAppsAdapter extends RecyclerView.Adapter<RelatedAppsAdapter.RelatedAppViewHolder> {
        private List<AppInfo> apps;
        private Context context;

        private RelatedAppsAdapter(Context context, List<AppInfo> apps) {
            this.apps = apps;
            this.context = context;

        }

        static final class RelatedAppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;

            RelatedAppViewHolder(View itemView) {
                super(itemView);

                this.icon = (ImageView) itemView.findViewById(R.id.iv_related_app_icon);
                this.name = (TextView) itemView.findViewById(R.id.tv_related_app_name);
            }
        }

        @Override
        public RelatedAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item_related_app, parent, false);
            return new RelatedAppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RelatedAppViewHolder holder, final int position) {
            AppInfo curApp = this.apps.get(position);
            holder.name.setText(curApp.getLabel());
            // The platform default app icon is passed to applyIcon, and whatever applyIcon returns
            // is what the row shows.
            holder.icon.setImageDrawable(
                    curApp.applyIcon(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon))
            );
        }

        @Override
        public int getItemCount() {
            return this.apps == null ? 0 : this.apps.size();
        }


    }

    /**
     * Offers to set a password after a successful hide. Every way out finishes the host activity:
     * cancel, the positive button (which then opens ChoosePasswordActivity), and the negative
     * button.
     */
    public static final class SuggestPasswordDialogFragment extends BaseDialogFragment {
        public static SuggestPasswordDialogFragment newInstance() {
            return new SuggestPasswordDialogFragment();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.dialog_with_checkbox, null);

            final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.cb_never_show_again);
            TextView contentTextView = (TextView) contentView.findViewById(R.id.tv_content);
            contentTextView.setText(R.string.dialog_content_suggest_set_password);

            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            builder.titleResId = R.string.dialog_title_suggest_set_password;
            builder.customView = contentView;

            final android.support.v7.app.d dialog = builder
                    .setPositiveButton(R.string.btn_set_password_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list screen is finished before ChoosePasswordActivity starts, so
                            // going back from the password screen does not return to this list.
                            getActivity().finish();
                            Intent chooseIntent = new Intent(getActivity(), ChoosePasswordActivity.class);
                            startActivity(chooseIntent);
                        }
                    }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The never-show preference is written only when the negative button
                            // is pressed with the box checked; ticking the box by itself only
                            // relabels the button.
                            if (checkBox.isChecked()) {
                                AppPreferences.disableSuggestPassword(activity);
                            }
                            getActivity().finish();
                        }
                    }).create();

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Button negativeBt = dialog.a(DialogInterface.BUTTON_NEGATIVE);

                    // Keeps the negative button's text in step with what pressing it will do:
                    // never show again while checked, later otherwise.
                    if (isChecked) {
                        negativeBt.setText(R.string.btn_never_show_again);
                    } else {
                        negativeBt.setText(R.string.later);
                    }
                }
            });

            return dialog;
        }
    }

    /**
     * Hides the selected packages off the UI thread. The activity is held through a WeakReference,
     * and each phase checks it for null, so the task does not keep a destroyed activity alive and
     * skips its steps once it is gone. onPreExecute shows the progress dialog. doInBackground
     * matches package names to AppInfo entries and calls AppManager.hideApps. onPostExecute
     * dismisses the dialog and reports to onAppsHiddenResult.
     */
    static final class HideAppsTask extends AsyncTask<Set<String>, Void, Boolean> {
        private WeakReference<AddAppActivity> activityRef;
        private Boolean useRoot;
        /**
         * Filled in doInBackground, and it can hold several entries per package, because every
         * launcher entry whose package name was selected is matched.
         */
        private List<AppInfo> matchedApps;

        HideAppsTask(AddAppActivity activity, boolean useRoot) {
            activityRef = new WeakReference<>(activity);
            this.useRoot = useRoot;
        }

        @Override
        protected void onPreExecute() {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                HidingAppsDialogFragment hdf = HidingAppsDialogFragment.newInstance();
                hdf.show(activity.getSupportFragmentManager(), "hidingAppsDialog");
            }
        }

        @Override
        protected Boolean doInBackground(Set<String>... params) {
            boolean success = false;
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                Set<String> selectedPackageNames = params[0];
                // Returning false here still reaches onPostExecute, which then shows the failure
                // dialog through onAppsHiddenResult.
                if (selectedPackageNames == null || activity.apps == null) {
                    return false;
                }

                matchedApps = new ArrayList<>(selectedPackageNames.size());
                // Matching is by package name against the full loaded list. For example, selecting
                // one package that has two launcher activities yields two matched entries.
                for (AppInfo appInfo : activity.apps) {
                    if (selectedPackageNames.contains(appInfo.getPackageName())) {
                        matchedApps.add(appInfo);
                    }
                }

                // useRoot picks the hiding path inside AppManager.hideApps, and the boolean result
                // flows unchanged to onPostExecute.
                success = AppManager.hideApps(activity, matchedApps, useRoot);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            AddAppActivity activity = activityRef.get();
            if (activity != null) {
                // Dismissing a DialogFragment after the activity has saved its state throws
                // IllegalStateException. The exception is logged here and the result is still
                // delivered below.
                try {
                    // The dialog is looked up by the tag used in onPreExecute rather than through
                    // a stored reference, so an instance recreated by the fragment manager is
                    // still found.
                    DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag("hidingAppsDialog");
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    } else {
                        logger.warn("do not find hidingAppsDialog");
                    }
                } catch (IllegalStateException e) {
                    logger.error(e);
                }

                activity.onAppsHiddenResult(success, useRoot);
            }
        }
    }

    /**
     * Reports the hide outcome as an analytics event with value 1 for success or 0 for failure,
     * under a category naming root or launcher mode. On success the activity either shows
     * SuggestPasswordDialogFragment, which finishes it later, or finishes at once. On failure it
     * stays open with the failure dialog, and selectedPackages is left as it was.
     */
    private void onAppsHiddenResult(boolean success, boolean useRoot) {
        logger.info("==> onAppsHiddenResult, succeeded=" + success);

        if (success) {
            Analytics.getInstance().sendEvent(useRoot ? "root_access" : "launcher_access", "hide", "result", 1L);

            // The toast appears only on the launcher path; the root path shows no toast here.
            if (!useRoot) {
                Toast.makeText(this, R.string.toast_hide_launcher_app_success, Toast.LENGTH_SHORT).show();
            }

            // Both conditions are needed for the suggestion: the preference still allows it and no
            // password is set yet. Otherwise the screen simply closes.
            if (AppPreferences.shouldSuggestPassword(this) &&
                    !new ActivityHelper(this).isPasswordSet()) {
                SuggestPasswordDialogFragment dialogFragment = SuggestPasswordDialogFragment.newInstance();
                dialogFragment.show(getSupportFragmentManager(), "setPasswordSuggestionDialog");
            } else {
                finish();
            }
        } else {
            Analytics.getInstance().sendEvent(useRoot ? "root_access" : "launcher_access", "hide", "result", 0L);

            MainActivity.HideAppsFailedDialog fragment = MainActivity.HideAppsFailedDialog.newInstance();
            fragment.show(getSupportFragmentManager(), "HideAppFailedDialogFragment");
        }
    }

    /**
     * One fast-scroll section. toString gives the single letter that the ListView's fast-scroll
     * overlay displays for it.
     */
    private static final class SectionInfo {
        private char letter;

        private SectionInfo(char letter) {
            this.letter = letter;
        }

        @Override
        public String toString() {
            return Character.toString(letter);
        }
    }

    /**
     * Backs the main ListView and implements SectionIndexer for fast scroll. setApps fills the
     * items and derives two parallel lists. sections holds one letter per run of equal first
     * sort-key characters, and sectionCounts holds each run's length, so section i starts at the
     * sum of the first i counts.
     */
    public static final class AppListAdapter extends ArrayAdapter<AppInfo> implements SectionIndexer {
        /**
         * Same length and order as sections; each value is the number of consecutive items in that
         * section.
         */
        private List<Integer> sectionCounts;
        private List<SectionInfo> sections;
        private ItemClickListener itemClickListener;

        private final LayoutInflater inflater;
        private final AppIconManager iconManager;

        private final class AppViewHolder {
            ImageView icon;
            TextView name;
            CheckBox checkBox;
        }

        @Override
        public Object[] getSections() {
            SectionInfo[] infos = new SectionInfo[sections.size()];
            return sections.toArray(infos);
        }

        public AppListAdapter(Context context, AppIconManager iconManager, ItemClickListener itemClickListener) {
            super(context, android.R.layout.simple_list_item_2);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.iconManager = iconManager;
            this.itemClickListener = itemClickListener;

            sectionCounts = new LinkedList<>();
            sections = new ArrayList<>();
        }

        /**
         * Replaces the items, rebuilds the sections and copies selection from selectedSet into
         * each AppInfo.selected. Sections are runs of consecutive equal first characters, so the
         * list must already be ordered by sort key for each letter to appear once. Every sort key
         * must be non-empty, because charAt(0) is read. Example: keys starting A, A, B, C, C, C
         * give sections [A, B, C] and counts [2, 1, 3]. selectedSet is read only for a non-empty
         * list.
         */
        public void setApps(List<AppInfo> apps, Set<String> selectedSet) {
            clear();
            if (apps != null) {
                addAll(apps);
            }

            sectionCounts.clear();
            sections.clear();

            if (apps != null && apps.size() > 0) {
                char firstLetter = apps.get(0).getSortKey().charAt(0);
                int sectionCount = 0;
                for (AppInfo appInfo : apps) {
                    char sortKey = appInfo.getSortKey().charAt(0);
                    // A matching first character extends the current run. Otherwise the finished
                    // run is recorded and a new one starts, with a count of 1 for this item.
                    if (firstLetter == sortKey) {
                        sectionCount++;
                    } else {
                        sectionCounts.add(sectionCount);
                        sections.add(new SectionInfo(firstLetter));

                        firstLetter = sortKey;
                        sectionCount = 1;
                    }

                    appInfo.selected = selectedSet.contains(appInfo.getPackageName());
                }

                // The loop records a run only when the next one begins, so the last run is
                // appended here after the loop.
                sectionCounts.add(sectionCount);
                sections.add(new SectionInfo(firstLetter));
            }
        }

        /**
         * Reuses convertView and its cached AppViewHolder so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_app, parent, false);

                viewHolder = new AppViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_app_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AppViewHolder) convertView.getTag();
            }

            AppInfo appInfo = getItem(position);

            // Icon rule: a null item gets the default icon, and a cached icon is set immediately.
            // In both of those cases any request still queued for this recycled ImageView is
            // removed. Otherwise the view is queued in pendingRequests together with its app.
            ImageView iconView = viewHolder.icon;
            if (appInfo == null) {
                iconView.setImageResource(iconManager.defaultIconResId);
                iconManager.pendingRequests.remove(iconView);
            } else if (iconManager.loadCachedIcon(iconView, appInfo)) {
                iconManager.pendingRequests.remove(iconView);
            } else {
                // Queue the icon and start loading unless paused
                iconManager.pendingRequests.put(iconView, appInfo);
                // While paused (set in onDestroy, cleared in onResume) requests only pile up in
                // the queue; onResume starts loading if any are pending.
                if (!iconManager.paused) {
                    iconManager.requestLoading();
                }
            }
            viewHolder.name.setText(appInfo.getLabel());

            // The listener is rebuilt on every bind so it captures this row's current position. A
            // checkbox tap runs the same toggling as a row tap, through the activity's
            // ItemClickListener.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });

            // The model, not the checkbox's own toggle, decides what the row shows once
            // notifyDataSetChanged rebinds it.
            viewHolder.checkBox.setChecked(appInfo.selected);

            return convertView;
        }

        /**
         * Sums the counts of the sections before sectionIndex; an index past the end stops at the
         * total. With counts [2, 1, 3], section 2 starts at position 3.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            int result = 0;
            for (int i = 0; i < sectionIndex && i < sectionCounts.size(); i++) {
                result += sectionCounts.get(i);
            }

            return result;
        }

        /**
         * Adds section counts until the running total passes position. With counts [2, 1, 3],
         * position 4 gives totals 2, 3, 6 and returns section 2. A position at or beyond the total
         * of 6 returns -1.
         */
        @Override
        public int getSectionForPosition(int position) {
            int startPos = 0;
            for (int i = 0; i < sectionCounts.size(); i++) {
                startPos += sectionCounts.get(i);
                if (startPos > position) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Loader id 0: takes the list entirely from AppManager.getHiddenApps, without the filtering,
     * applyHiddenState step or sorting done by the other loaders.
     */
    public static final class HiddenAppsLoader extends BaseAppsLoader {
        public HiddenAppsLoader(Context context) {
            super(context);
        }

        @Override
        public List<AppInfo> loadInBackground() {
            return AppManager.getHiddenApps(getContext());
        }
    }

    /**
     * Loader id 1: launchable apps without the system flag. It excludes this app's own package and
     * any entry already in the hidden list.
     */
    public static final class UserAppsLoader extends BaseAppsLoader {
        public UserAppsLoader(Context context) {
            super(context);
        }

        @Override
        public List<AppInfo> loadInBackground() {
            Context context = getContext();
            List<AppManager.AppInfo> entries = null;
            Set<String> ignoredPackageNames = new HashSet<>();
            ignoredPackageNames.add(context.getPackageName());

            PackageManager packageManager = context.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchableApps = AppManager.queryActivities(packageManager, mainIntent);

            // A null query result makes this loader deliver null. onLoadFinished and setApps then
            // simply clear the list, and the empty view shows.
            if (launchableApps != null) {
                entries = new ArrayList<>(launchableApps.size());
                for (ResolveInfo appInfo : launchableApps) {
                    ActivityInfo info = appInfo.activityInfo;

                    if (ignoredPackageNames.contains(info.packageName)) {
                        continue;
                    }

                    // FLAG_SYSTEM marks apps installed on the system image; user apps are kept by
                    // skipping entries that have the bit set.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    AppManager.AppInfo entry = new AppManager.AppInfo(packageManager, info);
                    entry.load();
                    entries.add(entry);
                }

                // contains uses AppInfo.equals, so a hidden entry is removed only when equals
                // matches it to the freshly built entry.
                List<AppManager.AppInfo> hiddenAppInfos = AppManager.resolveAppInfos(context,
                        AppManager.getHiddenAppList(context));

                // Skipped when nothing is hidden. Otherwise an iterator is used, because removing
                // from entries inside a for-each loop would throw ConcurrentModificationException.
                if (hiddenAppInfos.size() > 0) {
                    // remove hidden apps from user apps
                    Iterator<AppManager.AppInfo> it = entries.iterator();
                    while (it.hasNext()) {
                        AppManager.AppInfo entry = it.next();
                        if (hiddenAppInfos.contains(entry)) {
                            it.remove();
                        }
                    }
                }

                // applyHiddenState runs only on the entries left after the hidden ones were
                // removed.
                AppManager.applyHiddenState(context, entries);

                // sort user apps using the app name
                Collections.sort(entries, AppManager.APP_NAME_COMPARATOR);
            }

            return entries;

        }
    }

    /**
     * Loader id 2: launchable apps that carry FLAG_SYSTEM, minus this app's own package. Unlike
     * UserAppsLoader it does not remove entries that are in the hidden list; it only calls
     * applyHiddenState on them.
     */
    public static final class SystemAppsLoader extends BaseAppsLoader {

        public SystemAppsLoader(Context context) {
            super(context);
        }

        @Override
        public List<AppInfo> loadInBackground() {
            Context context = getContext();
            List<AppManager.AppInfo> entries = null;
            Set<String> ignoredPackageNames = new HashSet<>();
            ignoredPackageNames.add(context.getPackageName());

            PackageManager packageManager = context.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchableApps = AppManager.queryActivities(packageManager, mainIntent);

            if (launchableApps != null) {
                entries = new ArrayList<>(launchableApps.size());
                for (ResolveInfo appInfo : launchableApps) {
                    ActivityInfo info = appInfo.activityInfo;

                    if (ignoredPackageNames.contains(info.packageName)) {
                        continue;
                    }

                    // skip user (non-system) apps
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        continue;
                    }

                    AppManager.AppInfo entry = new AppManager.AppInfo(packageManager, info);
                    entry.load();
                    entries.add(entry);
                }

                AppManager.applyHiddenState(context, entries);
                // sort entries using the app name
                Collections.sort(entries, AppManager.APP_NAME_COMPARATOR);
            }

            return entries;

        }
    }

    /**
     * Loader id 3: every launchable activity except this app's own, with hidden state applied and
     * sorted by name. It uses neither the system-flag filter nor the hidden-list removal.
     */
    public static final class AllAppsLoader extends BaseAppsLoader {
        @Override
        public List<AppInfo> loadInBackground() {
            Context context = getContext();
            List<AppManager.AppInfo> entries = null;
            Set<String> ignoredPackageNames = new HashSet<>();
            ignoredPackageNames.add(context.getPackageName());

            PackageManager packageManager = context.getPackageManager();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> launchableApps = AppManager.queryActivities(packageManager, mainIntent);

            if (launchableApps != null) {
                entries = new ArrayList<>(launchableApps.size());
                for (ResolveInfo appInfo : launchableApps) {
                    ActivityInfo info = appInfo.activityInfo;
                    if (ignoredPackageNames.contains(info.packageName)) {
                        continue;
                    }

                    // There is one entry per launcher activity, so a package with two launcher
                    // activities appears twice; onLoadFinished groups such duplicates.
                    AppManager.AppInfo entry = new AppManager.AppInfo(packageManager, info);
                    entry.load();
                    entries.add(entry);
                }

                AppManager.applyHiddenState(context, entries);
                // sort apps using the app name
                Collections.sort(entries, AppManager.APP_NAME_COMPARATOR);
            }

            return entries;
        }

        public AllAppsLoader(Context context) {
            super(context);
        }
    }

    /**
     * Snapshot of the configuration and density the loader last loaded for. densityDpi starts at
     * 0, so on the first start any real density counts as a change.
     */
    public static final class LoaderConfig {
        final Configuration configuration = new Configuration();
        int densityDpi;
    }

    /**
     * Shared caching and restart logic for the four app loaders. result holds the last delivered
     * list, and onStartLoading redelivers it right away. A fresh load is forced only when content
     * changed, nothing is cached, or locale, UI mode, screen layout or density changed since the
     * last load.
     */
    public static abstract class BaseAppsLoader extends AsyncTaskLoader<List<AppManager.AppInfo>> {
        final PackageManager packageManager;
        final LoaderConfig config = new LoaderConfig();
        List<AppManager.AppInfo> result;
        AppManager appRepository;

        public BaseAppsLoader(Context context) {
            super(context);
            packageManager = getContext().getPackageManager();
            appRepository = new AppManager();
        }

        /**
         * Every result, including one produced while stopped, is cached through setResult, but it
         * is forwarded to the callbacks only while the loader is started.
         */
        @Override
        public void deliverResult(List<AppManager.AppInfo> data) {
            setResult(data);
        }

        private void setResult(List<AppManager.AppInfo> newResult) {
            isReset();
            result = newResult;

            if (isStarted()) {
                super.deliverResult(newResult);
            }
        }

        @Override
        protected void onStartLoading() {
            // Hands the callbacks the cached list at once, so the screen fills before any reload
            // finishes.
            if (result != null) {
                setResult(result);
            }

            boolean configChange = false;
            LoaderConfig loaderConfig = this.config;

            Resources res = getContext().getResources();
            Configuration cfg = res.getConfiguration();
            // updateFrom copies the current values into the snapshot and returns a bit mask of the
            // fields that differed, so each change is reported once.
            int changesBits = loaderConfig.configuration.updateFrom(cfg);
            if (loaderConfig.densityDpi != res.getDisplayMetrics().densityDpi) {
                configChange = true;
            }
            // Only these three configuration bits, plus density, trigger a reload; other changed
            // bits are ignored.
            if ((changesBits & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE
                    | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
                configChange = true;
            }

            // The new density is stored only on a change, so the next start compares against it.
            if (configChange) {
                loaderConfig.densityDpi = res.getDisplayMetrics().densityDpi;
            }

            if (takeContentChanged() || result == null || configChange) {
                forceLoad();
            }
        }

        /**
         * Stopping cancels any in-flight load but keeps the cached result, so the next start can
         * redeliver it.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        public void onCanceled(List<AppManager.AppInfo> data) {
            super.onCanceled(data);
        }

        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // Clearing result makes the next onStartLoading find nothing cached and force a load.
            if (result != null) {
                result = null;
            }
        }
    }

    private View contentView;
    private ProgressBar loadingProgressBar;

    /**
     * Current list from the active loader, in adapter order; the click handlers and HideAppsTask
     * all index or scan it. It is set in onLoadFinished and nulled in onLoaderReset.
     */
    List<AppInfo> apps;

    /**
     * Lets the adapter's per-row checkbox forward taps to the activity, which owns the selection
     * state.
     */
    interface ItemClickListener {
        void onItemClick(int position);
    }

    Button hideButton;

    /**
     * Package names picked for hiding. One name covers every launcher entry of that package, so
     * the button counts packages, not rows. It survives filter switches, and setApps reapplies it
     * to each new list.
     */
    Set<String> selectedPackages;

    /**
     * Toggles selection for a tapped position. If the package belongs to a group of two or more
     * entries in multiAppGroups, each member's selected flag is flipped and
     * RelatedAppsDialogFragment lists them, with the tapped entry's new state choosing the
     * wording. Otherwise only the tapped entry flips. Example: a package has two unselected
     * launcher entries; a tap on either selects both, and the package name is added once.
     */
    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            logger.info("==> onListItemClick, position=" + position + ", id=" + position);

            AppInfo app = apps.get(position);

            List<AppInfo> relatedApps = multiAppGroups.get(app.activityInfo.packageName);
            if (relatedApps != null && relatedApps.size() >= 2) {
                for (AppInfo relatedApp : relatedApps) {
                    relatedApp.selected = !relatedApp.selected;
                    if (relatedApp.selected) {
                        selectedPackages.add(relatedApp.getPackageName());
                    } else {
                        selectedPackages.remove(relatedApp.getPackageName());
                    }
                }

                RelatedAppsDialogFragment willHideRelatedAppsDialog =
                        RelatedAppsDialogFragment.newInstance(app.selected, relatedApps);

                willHideRelatedAppsDialog.show(getSupportFragmentManager(), "RemindMultipleAppsToHideDialogFragment");
            } else {
                app.selected = !app.selected;
                if (app.selected) {
                    selectedPackages.add(app.getPackageName());
                } else {
                    selectedPackages.remove(app.getPackageName());
                }
            }

            // Rebinds the rows so every changed checkbox follows its AppInfo.selected.
            adapter.notifyDataSetChanged();

            // The label shows the number of selected packages, and the button is enabled only when
            // that number is above zero.
            hideButton.setText(getString(R.string.btn_hide_app, selectedPackages.size()));
            hideButton.setEnabled(selectedPackages.size() > 0);

        }
    };

    private AppIconManager iconManager;

    AppListAdapter adapter;

    /**
     * Loader ids match both the filter modes and the spinner positions: 0 hidden, 1 user, 2
     * system, 3 all. Any other id yields null.
     */
    @Override
    public Loader<List<AppManager.AppInfo>> onCreateLoader(int id, Bundle args) {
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
    public void onLoadFinished(Loader<List<AppInfo>> apps, List<AppInfo> appList) {
        iconManager.reset();
        AddAppActivity.this.apps = appList;

        // Group the loaded apps by package and keep only packages with several entries
        List<AppInfo> loadedApps = AddAppActivity.this.apps;
        // Maps each package name to its launcher entries. After filtering, only packages with at
        // least two entries remain, and these are what make a tap toggle a whole group.
        HashMap<String, List<AppInfo>> multiAppGroups = new HashMap<>();
        if (loadedApps != null && !loadedApps.isEmpty()) {
            for (int i = 0; i < loadedApps.size(); i++) {
                AppInfo app = loadedApps.get(i);
                if (multiAppGroups.get(app.activityInfo.packageName) != null) {
                    multiAppGroups.get(app.activityInfo.packageName).add(app);
                } else {
                    List<AppInfo> group = new ArrayList<>();
                    group.add(app);
                    multiAppGroups.put(app.activityInfo.packageName, group);
                }
            }

            // Two hard-coded package groups are merged: the second group's entries are appended to
            // the first group's list, and the second key is pointed at that same list. Both keys
            // then share one list object. Example: with one entry each, both keys map to a list of
            // two, so tapping either app toggles both.
            List<AppInfo> photosApps = multiAppGroups.get("com.google.android.apps.photos");
            List<AppInfo> plusApps = multiAppGroups.get("com.google.android.apps.plus");
            if (photosApps != null && photosApps.size() > 0 && plusApps != null && plusApps.size() > 0) {
                photosApps.addAll(plusApps);
                multiAppGroups.put("com.google.android.apps.plus", photosApps);
            }

            // Keeps only groups of two or more; entries of single-entry packages toggle alone in
            // the click handlers.
            HashMap<String, List<AppInfo>> filteredGroups = new HashMap<>();
            for (String packageName : multiAppGroups.keySet()) {
                List<AppInfo> group = multiAppGroups.get(packageName);
                if (group.size() >= 2) {
                    filteredGroups.put(packageName, group);
                }
            }
            multiAppGroups = filteredGroups;
        }

        // Assigned even when the list is null or empty; the map is then empty, and every tap
        // toggles one entry.
        AddAppActivity.this.multiAppGroups = multiAppGroups;

        // setApps copies the current selection into the new entries, so picks made under another
        // filter stay checked.
        adapter.setApps(appList, selectedPackages);
        // The progress bar is replaced by the content here, once a list arrives; the content
        // started hidden in onCreate.
        loadingProgressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the list and all selections, then resets and disables the button. setApps(null, null)
     * only clears the adapter, because the null set is never read when there are no apps.
     */
    @Override
    public void onLoaderReset(Loader<List<AppInfo>> apps) {
        iconManager.reset();
        AddAppActivity.this.apps = null;
        selectedPackages.clear();

        hideButton.setText(getString(R.string.btn_hide_app, 0));
        hideButton.setEnabled(false);
        adapter.setApps(null, null);
    }

    /**
     * Package name to the entries that toggle together; rebuilt in onLoadFinished and read by both
     * click handlers.
     */
    HashMap<String, List<AppInfo>> multiAppGroups;

    /**
     * -1 means the mode has not been read yet; onCreate then loads the saved mode, and onDestroy
     * saves the current one.
     */
    private int filterMode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_app);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        android.support.v7.app.a_2 actionBar = b().a();
        if (actionBar != null) {
            // Set actionbar title
            actionBar.a(true);
            actionBar.a();

            actionBar.a(R.string.activity_title_add_apps);
        }

        contentView = findViewById(R.id.ll_content);
        contentView.setVisibility(View.GONE);

        loadingProgressBar = (ProgressBar) findViewById(R.id.pb_loading);

        final ListView listView = (ListView) findViewById(R.id.lv_apps);
        // Fast scroll gets its letters from AppListAdapter's SectionIndexer, and the scroller is
        // kept always visible.
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);

        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (selectedPackages == null) {
            selectedPackages = new HashSet<>();
        }

        iconManager = new AppIconManager(this);
        adapter = new AppListAdapter(this, iconManager, itemClickListener);

        listView.setAdapter(adapter);

        listView.setEmptyView(findViewById(R.id.tv_empty_view));

        // Row taps run the same toggling as itemClickListener, for the position the ListView
        // passes in.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                logger.info("==> onListItemClick, position=" + position + ", id=" + id);

                AppInfo app = apps.get(position);
                List<AppInfo> relatedApps = multiAppGroups.get(app.activityInfo.packageName);
                if (relatedApps != null && relatedApps.size() >= 2) {
                    for (AppInfo relatedApp : relatedApps) {
                        relatedApp.selected = !relatedApp.selected;
                        if (relatedApp.selected) {
                            selectedPackages.add(relatedApp.getPackageName());
                        } else {
                            selectedPackages.remove(relatedApp.getPackageName());
                        }
                    }

                    RelatedAppsDialogFragment willHideRelatedAppsDialog =
                            RelatedAppsDialogFragment.newInstance(app.selected, relatedApps);

                    willHideRelatedAppsDialog.show(getSupportFragmentManager(), "RemindMultipleAppsToHideDialogFragment");
                } else {
                    app.selected = !app.selected;
                    if (app.selected) {
                        selectedPackages.add(app.getPackageName());
                    } else {
                        selectedPackages.remove(app.getPackageName());
                    }
                }

                adapter.notifyDataSetChanged();

                hideButton.setText(getString(R.string.btn_hide_app, selectedPackages.size()));
                hideButton.setEnabled(selectedPackages.size() > 0);
            }
        });

        // Modes 0 to 3 start the matching loader. A saved value outside that range starts none,
        // and the progress bar stays up.
        if (filterMode < 0) {
            filterMode = AppPreferences.getFilterMode(this);
        }

        if(filterMode==0){
            getSupportLoaderManager().initLoader(0, null, this);
        } else if (filterMode == 1) {
            getSupportLoaderManager().initLoader(1, null, this);
        } else if(filterMode==2) {
            getSupportLoaderManager().initLoader(2, null, this);
        } else if(filterMode==3) {
            getSupportLoaderManager().initLoader(3, null, this);
        }

        // The button starts disabled with a count of 0; the click handlers update its label and
        // enabled state as the selection changes.
        hideButton = (Button) findViewById(R.id.btn_primary);
        hideButton.setText(getString(R.string.btn_hide_app, 0));
        hideButton.setEnabled(false);

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAppActivity activity = AddAppActivity.this;

                // Root hiding is used when enabled. Otherwise hiding goes through the launcher,
                // which must be installed and set as default. Each missing requirement shows a
                // dialog instead of hiding. The task receives the live selectedPackages set, not a
                // copy.
                if (AppComponentManager.isRootEnabled(activity)) {
                    AppPreferences.prepareRootHiding(activity);

                    new HideAppsTask(activity, true).execute(selectedPackages);
                } else if (LauncherChecker.isLauncherInstalled((Context) activity)) {
                    if (LauncherChecker.isDefaultLauncher(activity)) {
                        new HideAppsTask(activity, false).execute(selectedPackages);
                    } else {
                        // remind to set the launcher as default launcher
                        RemindSetDefaultLauncherDialog.newInstance().show(getSupportFragmentManager(),
                                "RemindSetDefaultLauncherDialogFragment");
                    }
                } else {
                    InstallLauncherDialogFragment.newInstance().show(getSupportFragmentManager(),
                            "RemindInstallLauncherDialogFragment");
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        // The home (up) arrow closes the screen; any other item goes to the superclass.
        case android.R.id.home:
            finish();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_add_app_spinner, menu);

        // The menu item's action view is the spinner used to switch filter modes.
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.menu_actions_add_app, R.layout.spinner_item);
        // Specify the layout to use when the list of choices appears
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(spinnerAdapter);

        // Shows the current mode. The selection is set before the listener is attached.
        spinner.setSelection(this.filterMode);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // initLoader with an id that already exists reuses that loader and its cached
                    // data instead of creating a new one, so switching back to a mode does not
                    // rebuild its loader.
                    getSupportLoaderManager().initLoader(0, null, AddAppActivity.this);
                } else if (position == 1) {
                    getSupportLoaderManager().initLoader(1, null, AddAppActivity.this);
                } else if (position == 2) {
                    getSupportLoaderManager().initLoader(2, null, AddAppActivity.this);
                } else if (position == 3) {
                    getSupportLoaderManager().initLoader(3, null, AddAppActivity.this);
                }

                // The chosen position becomes the mode saved in onDestroy and used again by the
                // next onCreate.
                filterMode = position;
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

        // Unpauses icon loading and starts it if rows were queued while paused.
        AppIconManager iconManager = this.iconManager;
        iconManager.paused = false;
        if (!iconManager.pendingRequests.isEmpty()) {
            iconManager.requestLoading();
        }
    }

    @Override
    public void onDestroy() {
        // Stops icon work before the activity goes away. Pausing comes first so no new loading
        // starts; then the loader thread is quit, and queued requests and cached icons are
        // dropped.
        AppIconManager iconManager = this.iconManager;
        iconManager.paused = true;
        if (iconManager.loaderThread != null) {
            iconManager.loaderThread.quit();
            iconManager.loaderThread = null;
        }
        iconManager.pendingRequests.clear();
        iconManager.iconCache.clear();

        // Saving the filter mode here makes the next visit open the same list.
        AppPreferences.saveFilterMode(this, this.filterMode);

        super.onDestroy();
    }
}
