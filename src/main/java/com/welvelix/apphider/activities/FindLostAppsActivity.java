/*
 * Lists activities that have a non-empty label, are explicitly disabled in the package manager and
 * are not reported by AppManager.isManaged, and lets the user re-enable a chosen set of them.
 * onCreate wires up the list and the button, then reloadApps starts LoadAppsTask, which runs
 * queryLostApps off the main thread and, when it finishes, fills AppListAdapter and works out its
 * letter sections for fast scrolling. Tapping a row flips AppInfo.selected and adds or removes its
 * component key in mSelectedKeys, which sets the button's enabled state and count. The button runs
 * UnhideAppsTask over those keys behind a progress dialog the user cannot cancel, then dismisses
 * the dialog and reloads, which clears the selection.
 */
package com.welvelix.apphider.activities;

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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.AppComponentManager;
import com.welvelix.apphider.business.AppManager;
import com.welvelix.apphider.business.AppManager.AppInfo;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ThLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * An activity for finding the apps that have been hidden but are no longer
 * managed (hidden) by the application.
 *
 */
public class FindLostAppsActivity extends BaseActivity {
    
    /**
     * Static so the static nested UnhideAppsTask can log through it as well.
     */
    static final ThLogger log = ThLogger.getLogger("FindLostAppsActivity");
    
    private LinearLayout mContentLayout;
    private ProgressBar mLoadingView;
    AppListAdapter mAdapter;
    private Button mUnhideAppBtn;
    /**
     * Result of the latest load in list order; null until the first LoadAppsTask finishes. The
     * click handler and UnhideAppsTask both read it.
     */
    List<AppInfo> mAppItems;
    /**
     * Component keys of the checked rows, kept in step with each AppInfo.selected flag; its size
     * drives the button, and reloadApps empties it.
     */
    Set<String> mSelectedKeys;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private LoadAppsTask mLoadAppsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_lost_apps);
        
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        
        android.support.v7.app.a_2 actionBar = b().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.a();
            actionBar.a(R.string.find_lost_apps);
        }
        
        ListView listView = (ListView) findViewById(R.id.lv_apps);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mLoadingView = (ProgressBar) findViewById(R.id.pb_loading);
        TextView emptyListTextView =  (TextView) findViewById(R.id.tv_empty_view);
        listView.setEmptyView(emptyListTextView);

        // init
        if (mSelectedKeys == null) {
            mSelectedKeys = new HashSet<String>();
        }

        mAdapter = new AppListAdapter(this);
        // While loading is true the adapter's isEmpty returns false, so the empty-list text stays
        // hidden until the first result arrives.
        mAdapter.loading = true;
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.debug("==> onListItemClick, position=" + position + ", id=" + id);
                // Positions match mAppItems because onPostExecute adds that same list to the
                // adapter in the same order.
                AppInfo item = mAppItems.get(position);
                item.selected = !item.selected;
                // Flip the flag before notifying so getView redraws the checkbox from the new
                // value.
                mAdapter.notifyDataSetChanged();
                
                if (item.selected) {
                    mSelectedKeys.add(item.getComponentKey());
                } else {
                    mSelectedKeys.remove(item.getComponentKey());
                }
                updateButtonState();
            }
        });
        // Fast scrolling uses the SectionIndexer that LoadAppsTask rebuilds after each load.
        listView.setFastScrollEnabled(true);
        listView.setFastScrollAlwaysVisible(true);
        listView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
        
        mUnhideAppBtn = (Button) findViewById(R.id.btn_primary);
        mUnhideAppBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unhides the listed components whose keys are in mSelectedKeys; the task reloads
                // the list once it is done.
                new UnhideAppsTask(FindLostAppsActivity.this).execute(mSelectedKeys);
            }
        });
        // Nothing is selected yet, so the button starts disabled with a count of 0.
        updateButtonState();
        
        reloadApps();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();    
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mLoadAppsTask != null) {
            // After cancel, AsyncTask skips onPostExecute, so the finished load no longer touches
            // this activity's views.
            mLoadAppsTask.cancel(true);
            mLoadAppsTask = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * Called from onCreate and after every unhide run. Old keys are dropped because re-enabled
     * components are no longer disabled and leave the list.
     */
    private void reloadApps() {
        mSelectedKeys.clear();
        updateButtonState();
        
        // A fresh task each time, because an AsyncTask instance can only be executed once.
        mLoadAppsTask = new LoadAppsTask();
        mLoadAppsTask.execute();
    }
    
    /**
     * Example: with two rows checked the button is enabled and shows btn_unhide formatted with 2;
     * with none it is disabled and shows 0.
     */
    final void updateButtonState() {
        mUnhideAppBtn.setEnabled(mSelectedKeys.size() > 0);
        mUnhideAppBtn.setText(getString(R.string.btn_unhide, mSelectedKeys.size()));
    }
    
    /**
     * Inner, not static, so it can reach the activity's views, adapter and fields directly.
     */
    private final class LoadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {

        @Override
        protected void onPreExecute() {
            // Hides the list and shows the spinner while the scan runs.
            mLoadingView.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        }

        @Override
        protected List<AppInfo> doInBackground(Void... params) {
            // Runs on a background thread because queryLostApps asks the package manager about
            // every installed package.
            return queryLostApps();
        }

        @Override
        protected void onPostExecute(List<AppInfo> result) {
            // Clearing the flag lets the empty view appear when the result has no items.
            mAdapter.loading = false;
            mAppItems = result;
            
            AppListAdapter adapter = mAdapter;
            final Set<String> selectedKeys = mSelectedKeys;
            adapter.clear();
            if (result != null) {
                adapter.addAll(result);
            }
            
            // Sections are rebuilt from scratch on every load so they always match the new list.
            adapter.sectionSizes.clear();
            adapter.sectionHeaders.clear();
            
            // Groups runs of items by the first character of their sort key, which works because
            // queryLostApps sorts by that key. Example: keys starting A, A, B, C, C give
            // sectionSizes [2, 1, 2] and headers A, B, C.
            if (result != null && result.size() > 0) {
                int sectionSize = 0;
                // charAt(0) requires every sort key to be non-empty.
                char currentSectionLetter = result.get(0).getSortKey().charAt(0);
                for (AppInfo item : result) {
                    char letter = item.getSortKey().charAt(0);
                    if (currentSectionLetter == letter) {
                        sectionSize++;
                    } else {
                        // New section letter
                        adapter.sectionSizes.add(sectionSize);
                        adapter.sectionHeaders.add(new SectionHeader(currentSectionLetter));
                        
                        // Reset
                        sectionSize = 1;
                        currentSectionLetter = letter;
                    }
                    
                    // Sets each flag from mSelectedKeys so the checkboxes agree with the count on
                    // the button.
                    item.selected = selectedKeys.contains(item.getComponentKey());
                }
                
                // Add the last section
                adapter.sectionSizes.add(sectionSize);
                adapter.sectionHeaders.add(new SectionHeader(currentSectionLetter));
            }
            
            // Shows the list again, whether it holds items or only the empty text.
            mLoadingView.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Walks the activities of every installed package and keeps those with a non-empty label, an
     * explicit disabled state and no entry reported by AppManager.isManaged. A failure on one
     * package is logged and the scan moves on to the next.
     */
    private List<AppInfo> queryLostApps() {
        List<AppInfo> appList = new ArrayList<AppInfo>();
        
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            log.debug("Installed package: " + app.packageName);
            
            PackageInfo packageInfo;
            try {
                // GET_ACTIVITIES is needed for packageInfo.activities to be filled in; it stays
                // null for packages without activities.
                packageInfo = pm.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES);
                ActivityInfo[] acts = packageInfo.activities;
                if (acts != null) {
                    new AppManager();
                    for (ActivityInfo act : acts) {
                        CharSequence label = act.loadLabel(pm);
                        if (!TextUtils.isEmpty(label)) {
                            ComponentName componentName = new ComponentName(act.packageName, act.name);
                            // Only components disabled through setComponentEnabledSetting report
                            // COMPONENT_ENABLED_STATE_DISABLED; ones disabled only in their
                            // manifest report DEFAULT and are skipped.
                            int state = pm.getComponentEnabledSetting(componentName);
    
                            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) { 
                                // Only disabled components that the app does not manage
                                if (!AppManager.isManaged(this, act.packageName, act.name)) {
                                    appList.add(new AppInfo(pm, act));
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The package may have been removed between listing and lookup; it is just
                // skipped.
                log.error(e);
            } catch (Exception e) {
                log.error("Some error happened", e);
            }
        }
        
        // Sorting by the sort key lets LoadAppsTask build the letter sections in a single pass.
        Collections.sort(appList, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.getSortKey().toString().compareTo(b.getSortKey().toString());
            }
        });
        return appList;
    }
    
    /**
     * Static and holding only a WeakReference, so a pending task does not keep a destroyed
     * activity alive; each step returns early when the activity is gone.
     */
    static final class UnhideAppsTask extends AsyncTask<Set<String>, Void, Boolean> {
        
        WeakReference<FindLostAppsActivity> activityRef;
        
        public UnhideAppsTask(FindLostAppsActivity activity) {
            activityRef = new WeakReference<FindLostAppsActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            FindLostAppsActivity activity = activityRef.get();
            if (activity != null) {
                HidingAppsDialog dialog = HidingAppsDialog.newInstance();
                // The tag is how onPostExecute finds this dialog again to dismiss it.
                dialog.show(activity.getSupportFragmentManager(), "unhidingAppsDialog");
            }
        }

        @Override
        protected Boolean doInBackground(Set<String>... params) {
            
            FindLostAppsActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            
            // params[0] is the key set passed to execute by the unhide button.
            Set<String> keys = params[0];
            if (keys == null) {
                return false;
            }
            
            // Only items in the current list can match, so a key without a matching item has no
            // effect.
            List<AppInfo> appItems = activity.mAppItems;
            if (appItems == null) {
                return false;
            }
            
            for (AppInfo item : appItems) {
                if (keys.contains(item.getComponentKey())) {
                    AppComponentManager componentManager = new AppComponentManager(activity);
                    // AppComponentManager gets the package and class name of the item's activity.
                    componentManager.unhideApp(item.activityInfo.packageName, item.activityInfo.name);
                }
            }
            
            // Returns true even when no key matched; onPostExecute does not look at the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            FindLostAppsActivity activity = activityRef.get();
            if (activity != null) {
                
                try {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    // Looked up by tag rather than kept as a field, because the dialog instance
                    // created in onPreExecute is not stored.
                    DialogFragment dialog = (DialogFragment) manager.findFragmentByTag("unhidingAppsDialog");
                    if (dialog != null) {
                        dialog.dismiss();
                    } else {
                        log.warn("do not find hidingAppsDialog");
                    }
                } catch (IllegalStateException e) {
                    // Dismissing a fragment after the activity's state has been saved throws
                    // IllegalStateException; it is logged and the reload still runs.
                    log.error(e);
                }
                
                // Reloading clears the selection, and the re-enabled components drop out of the
                // list.
                activity.reloadApps();
            }
        }
    }
    
    public static final class HidingAppsDialog extends BaseDialogFragment {
        
        public static HidingAppsDialog newInstance() {
            HidingAppsDialog instance = new HidingAppsDialog();
            // Not cancelable, so the progress dialog stays up until UnhideAppsTask dismisses it.
            instance.setCancelable(false);
            return instance;
        }
        
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage(getString(R.string.dialog_content_hiding_apps));
            dialog.setIndeterminate(true);
            
            return dialog;
        }
    }
    
    /**
     * The fast-scroll overlay shows each section's toString, which here is its single letter.
     */
    private static final class SectionHeader {
        private char letter;
        
        private SectionHeader(char l) {
            letter = l;
        }
        
        @Override
        public String toString() {
            return Character.toString(letter);
        }
    }

    /**
     * Adds a loading-aware isEmpty and a SectionIndexer to ArrayAdapter; LoadAppsTask fills in
     * both the items and the sections.
     */
    public static final class AppListAdapter extends ArrayAdapter<AppInfo>
        implements SectionIndexer {

        private Context context;

        /**
         * Parallel lists: index i gives the item count and the letter of section i.
         */
        List<Integer> sectionSizes;
        List<SectionHeader> sectionHeaders;

        private final LayoutInflater inflater;
        
        boolean loading = false;

        public AppListAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);

            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.sectionSizes = new LinkedList<Integer>();
            this.sectionHeaders = new ArrayList<SectionHeader>();
            this.context = context;
        }
        
        @Override
        public boolean isEmpty() {
            // Reports non-empty while loading so the empty view does not flash before the first
            // result.
            return loading ? false : super.isEmpty();
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Inflates and caches child views only when there is no recycled row to reuse.
            if (view == null) {
                view = this.inflater.inflate(R.layout.list_item_app, parent,
                        false);

                ViewHolder holder = new ViewHolder();
                holder.iconView = (ImageView) view.findViewById(R.id.iv_app_icon);
                holder.nameView = (TextView) view.findViewById(R.id.tv_app_name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cb_app_select);

                view.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            final AppInfo item = getItem(position);

            holder.nameView.setText(item.getLabel());
            holder.checkBox.setChecked(item.selected);
            
            // Load icon asynchronously
            holder.iconView.setTag(item);
            // The tag set above lets IconLoadTask drop its icon if this view has since been
            // rebound to another item. A new task starts on every bind.
            IconLoadTask task = new IconLoadTask(context, holder.iconView, item);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and later, execute() runs tasks one at a time; the thread pool lets
                // icons load in parallel.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }

            return view;
        }

        private final class ViewHolder {
            ImageView iconView;
            TextView nameView;
            CheckBox checkBox;
        }

        @Override
        public final int getPositionForSection(int section) {
            int position = 0;
            for (int i = 0; i < section && i < sectionSizes.size(); i++) {
                position += sectionSizes.get(i);
            }
            return position;
        }

        @Override
        public final int getSectionForPosition(int position) {
            int last = 0;
            for (int i = 0; i < sectionSizes.size(); i++) {
                if (last + sectionSizes.get(i) > position) {
                    return i;
                }
                last += sectionSizes.get(i);
            }
            return -1;
        }

        @Override
        public final Object[] getSections() {
            // The array is sized to the list so toArray fills it and returns it.
            SectionHeader[] sections = new SectionHeader[sectionHeaders
                    .size()];
            return sectionHeaders.toArray(sections);
        }
    }
    
    /**
     * Loads one row's icon off the main thread and sets it only if the view still shows the same
     * item.
     */
    static final class IconLoadTask extends AsyncTask<Void, Void, Drawable> {
        
        ImageView iconView;
        AppInfo item;
        Context context;
        
        public IconLoadTask(Context context, ImageView icon, AppInfo item) {
            this.iconView = icon;
            this.item = item;
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Fetches the platform default app icon here, also off the main thread, and passes it
            // to AppInfo.loadIcon together with the item.
            return item.loadIcon(
                    context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The identity check skips icons for rows whose view was recycled while the task ran.
            if (result != null && iconView.getTag() == item)
                iconView.setImageDrawable(result);
        }

    }

}
