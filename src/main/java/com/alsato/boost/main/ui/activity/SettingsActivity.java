/*
 * Builds a settings screen from ThinkList sections (app hider, features, general). Each item
 * carries an integer id that the shared toggleListener and itemClickListener switch on. onCreate
 * creates lockPinHelper before loadAppHiderItems, which reads it to label the lock item, and
 * onStart refreshes that label each time the screen becomes visible. Opening the lock settings
 * while a lock is configured goes through a PIN screen started with request code 20;
 * onActivityResult continues to the security settings only on RESULT_OK. Two nested dialog
 * fragments store a temperature unit or launcher alias choice and then call back into the activity
 * to rebuild a list.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.main.ui.contract.BasePresenter;
import com.alsato.boost.main.ui.contract.BaseView;
import com.alsato.boost.main.ui.presenter.SettingsPresenter;
import com.alsato.boost.main.ui.rate.RateStarsDialogFragment;
import com.alsato.boost.shortcutboost.worker.ShortcutInstaller;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.LauncherAliases;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.db.AppDatabaseManager;
import com.welvelix.apphider.db.RecentAppsDao;
import com.welvelix.apphider.ui.activities.AppHiderConfirmLockPinActivity;
import com.welvelix.apphider.ui.activities.AppHiderSecuritySettingActivity;
import com.welvelix.apphider.ui.activities.FindLostAppsActivity;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(SettingsPresenter.class)
public class SettingsActivity extends ExitOnStopActivity<BasePresenter> implements BaseView {

    /**
     * Holds the feature section's adapter, built in onCreate from whichever feature items their
     * toggles allow.
     */
    private ThinkListAdapter featureAdapter;
    /**
     * Replaced every time loadAppHiderItems runs; onStart reads index 2 of whichever adapter is
     * current at that moment.
     */
    private ThinkListAdapter appHiderAdapter;

    /**
     * Created in onCreate before any list is built and reused by onStart to re-read whether a lock
     * is configured.
     */
    private LockState lockPinHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bq);

        // Must come before loadAppHiderItems below, which calls isLockConfigured on this field;
        // reversing the two would throw a NullPointerException.
        lockPinHelper = new LockState(getApplicationContext());

        TitleBar titleBar = findViewById(R.id.rc);

        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.u8)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        // App Hider category
        loadAppHiderItems();

        // Feature category
        List<ThinkItem> featureList = new ArrayList<>();
        // The charge monitor item (id 1) is added only when its feature toggle is on, so this list
        // can end up with zero items.
        if (FeatureToggles.isChargeMonitorEnabled(this)) {
            ClickableThinkItem chargeMonitorItem = new ClickableThinkItem(this, 1, getString(R.string.cm));
            chargeMonitorItem.setThinkItemClickListener(itemClickListener);
            featureList.add(chargeMonitorItem);
        }

        if (FeatureToggles.isAutoBoostEnabled(this)) {
            // The toggle starts from the stored auto boost setting read through the manager's
            // context, the same setting that case 2 of toggleListener writes when switched off.
            boolean isAutoBoost = AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(this).context);
            ToggleItem autoBoostItem = new ToggleItem(this, 2, getString(R.string.w8), isAutoBoost);
            autoBoostItem.setComment(getString(R.string.jw));
            autoBoostItem.setToggleButtonClickListener(toggleListener);
            featureList.add(autoBoostItem);
        }

        featureAdapter = new ThinkListAdapter(featureList);
        ThinkList featureThinkList = findViewById(R.id.rf);
        featureThinkList.setAdapter(featureAdapter);

        featureThinkList.setVisibility(View.GONE);
        // hideEmptyList is also called by TemperatureUnitDialogFragment after each choice, so it
        // must work when run more than once.
        hideEmptyList();

        // General category.
        List<ThinkItem> generalList = new ArrayList<>();

        // Item 51 is dispatched in itemClickListener to AppHelper.sendFeedbackEmail.
        ClickableThinkItem shareItem = new ClickableThinkItem(this, 51, getString(R.string.pc));
        shareItem.setThinkItemClickListener(itemClickListener);
        generalList.add(shareItem);

        // The rate title is a formatted string whose single argument is another string resource.
        ClickableThinkItem rateItem = new ClickableThinkItem(this, 52, getString(R.string.nh, getString(R.string.ah)));
        rateItem.setThinkItemClickListener(itemClickListener);
        generalList.add(rateItem);

        ClickableThinkItem privacyPolicyItem = new ClickableThinkItem(this, 53, getString(R.string.ri));
        privacyPolicyItem.setThinkItemClickListener(itemClickListener);
        generalList.add(privacyPolicyItem);

        ClickableThinkItem aboutItem = new ClickableThinkItem(this, 42, getString(R.string.a1));
        aboutItem.setThinkItemClickListener(itemClickListener);
        generalList.add(aboutItem);

        ThinkListAdapter adapter = new ThinkListAdapter(generalList);
        ThinkList thinkList = findViewById(R.id.re);
        thinkList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-read on every start so that a lock set or removed in the security settings screen
        // shows correctly when the user comes back here.
        boolean lockSettingEnabled = lockPinHelper.isLockConfigured();
        // The lock item (id 12) is the third of the app hider list, after hide-again and clear
        // recents.
        ClickableThinkItem hiderSecurityItem = (ClickableThinkItem) this.appHiderAdapter.getItem(2);
        hiderSecurityItem.setValue(lockSettingEnabled ? getString(R.string.vu) :
                getString(R.string.vt));
    }

    /**
     * Builds the app hider section in a fixed order: hide-again toggle (10), clear recents (14),
     * lock settings (12), an optional launcher alias item (13), then find lost apps (11). onStart
     * casts index 2 to the lock item, so any new item must be added after it. Runs from onCreate
     * and again from AppNameDialogFragment, each time attaching a new adapter to the same list
     * view.
     */
    private void loadAppHiderItems() {
        List<ThinkItem> appHiderList = new ArrayList<>();

        // The initial state is the stored hide-again preference that case 10 of toggleListener
        // writes.
        ToggleItem hideAgainItem = new ToggleItem(this, 10, getString(R.string.u5), AppPreferences.isHideAgainRemindEnabled(this));
        hideAgainItem.setComment(getString(R.string.tz));
        hideAgainItem.setToggleButtonClickListener(this.toggleListener);

        appHiderList.add(hideAgainItem);

        ClickableThinkItem resetApplicationsItem = new ClickableThinkItem(this, 14, getString(R.string.u3));
        resetApplicationsItem.setComment(getString(R.string.ty));
        resetApplicationsItem.setThinkItemClickListener(this.itemClickListener);

        appHiderList.add(resetApplicationsItem);

        ClickableThinkItem hiderSettingItem = new ClickableThinkItem(this, 12, getString(R.string.u6));
        hiderSettingItem.setComment(getString(R.string.tw));
        hiderSettingItem.setValue(lockPinHelper.isLockConfigured() ? getString(R.string.vu) :
                getString(R.string.vt));
        hiderSettingItem.setThinkItemClickListener(itemClickListener);

        appHiderList.add(hiderSettingItem);

        // With index 0 the alias item is left out; after AppNameDialogFragment stores, say, index
        // 2 and reloads this list, item 13 appears with alias 2's label in its comment.
        if(AppPreferences.getAppNameIndex(this) != 0){
            ClickableThinkItem launcherAliasesSettingItem = new ClickableThinkItem(this, 13, getString(R.string.u1));
            launcherAliasesSettingItem.setComment(getString(R.string.tv,
                    LauncherAliases.getAliasLabel(
                    this, AppPreferences.getAppNameIndex(this))));
            launcherAliasesSettingItem.setThinkItemClickListener(itemClickListener);

            appHiderList.add(launcherAliasesSettingItem);
        }

        ClickableThinkItem findLostAppsItem = new ClickableThinkItem(this, 11, getString(R.string.u4));
        findLostAppsItem.setThinkItemClickListener(itemClickListener);

        appHiderList.add(findLostAppsItem);

        ThinkList appHiderTl = findViewById(R.id.rg);

        // The field is reassigned before the next onStart, which reads the lock item from this
        // adapter and not from the one it replaces.
        this.appHiderAdapter = new ThinkListAdapter(appHiderList);
        appHiderTl.setAdapter(this.appHiderAdapter);
    }

    /**
     * Attaches an empty adapter to its list and hides that list; a second call repeats both steps
     * with a new empty adapter.
     */
    private void hideEmptyList(){
        ArrayList<ThinkItem> emptyList = new ArrayList<>();
        ThinkListAdapter emptyListAdapter = new ThinkListAdapter(emptyList);
        ThinkList thinkList = findViewById(R.id.rj);
        thinkList.setAdapter(emptyListAdapter);

        thinkList.setVisibility(View.GONE);
    }

    /**
     * Shared by the auto boost toggle (2) and the hide-again toggle (10); onToggleButtonClicked
     * returns true for every id, and the state change itself is handled in onToggleButtonSwitched.
     */
    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onToggleButtonClicked(int id, boolean isChecked) {
            return true;
        }

        @Override
        public void onToggleButtonSwitched(int id, boolean isChecked) {
            // Ids here are ToggleItem ids: 2 is auto boost, 10 is hide-again.
            switch (id) {
                case 2: {
                    // Enabling goes through the manager's enableAutoBoost, while disabling only
                    // writes the setting and reports a disable_auto_boost event tagged
                    // where=OpenSetting.
                    if (isChecked) {
                        AutoBoostManager.getInstance(SettingsActivity.this).enableAutoBoost();
                    } else {
                        AutoBoostSettings.setAutoBoostEnabled(AutoBoostManager.getInstance(SettingsActivity.this).context, false);
                        CallbackRegistry.getInstance().sendEvent("disable_auto_boost", new CallbackRegistry.EventParams().add("where", "OpenSetting").params);
                    }
                    break;
                }
                case 10: {
                    // Stored directly, with no other side effect; loadAppHiderItems reads it back
                    // as the toggle's initial value.
                    AppPreferences.setHideAgainRemindEnabled(SettingsActivity.this, isChecked);
                    break;
                }
            }
        }
    };

    /**
     * Dispatches clicks from the sections by item id; each case starts an activity, shows a dialog
     * or performs its action in place.
     */
    private final ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int id) {
            switch (id) {
                case 1: {
                    Intent intent = new Intent(SettingsActivity.this, ChargeMonitorSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent(SettingsActivity.this, ToolbarSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    Intent intent = new Intent(SettingsActivity.this, NotificationSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 5: {
                    ShortcutInstaller shortcutInstaller = new ShortcutInstaller(SettingsActivity.this);
                    // Below Android O (API 26) the legacy shortcut path is used; from O on, the
                    // shortcut is added through the manager path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        ShortcutInstaller.addLegacyShortcut(shortcutInstaller.context);
                    } else {
                        ShortcutInstaller.addShortcutViaManager(shortcutInstaller.context);
                    }
                    break;
                }
                case 41: {
                    TemperatureUnitDialogFragment.newInstance().showSafely(SettingsActivity.this, "TemperatureUnitDialogFragment");
                    break;
                }
                case 42: {
                    Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                    startActivity(intent);
                    break;
                }

                // App hider items
                case 11: {//Application scan
                    Intent intent = new Intent(SettingsActivity.this, FindLostAppsActivity.class);
                    startActivity(intent);
                    break;
                }
                case 12: { //App hide setting, guarded by the lock PIN when a lock is set
                    // A fresh LockState is checked at click time instead of lockPinHelper. With a
                    // lock configured, the PIN screen is started for a result with request code
                    // 20, which onActivityResult matches.
                    if (new LockState(getApplicationContext()).isLockConfigured()) {
                        Intent intent = new Intent(SettingsActivity.this, AppHiderConfirmLockPinActivity.class);
                        startActivityForResult(intent, 20);
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, AppHiderSecuritySettingActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case 13: { //Launcher aliases setting
                    // After a choice the dialog reloads this activity's app hider list, so item 13
                    // follows the new alias index.
                    AppNameDialogFragment.newInstance().show(
                            SettingsActivity.this.getSupportFragmentManager(), "AppNameDialogFragment");
                    break;
                }
                case 14: { //Clear recent apps and hide-again reminders
                    // The DAO is constructed before AppDatabaseManager.instance is read on the
                    // next line; the object itself is not kept.
                    new RecentAppsDao(SettingsActivity.this);
                    SQLiteDatabase db = AppDatabaseManager.instance.getWritableDatabase();
                    // A null where clause deletes every row of recent_apps_v1.
                    db.delete("recent_apps_v1", null, null);

                    // Both stored hide-again remind values are cleared along with the recents
                    // table before the toast confirms the reset.
                    AppPreferences.setHideAgainRemindPackage(SettingsActivity.this, null);
                    AppPreferences.setHideAgainRemindActivity(SettingsActivity.this, null);
                    Toast.makeText(SettingsActivity.this, R.string.xr, Toast.LENGTH_SHORT).show();
                    break;
                }

                case 51: {
                    AppHelper.sendFeedbackEmail(SettingsActivity.this);
                    break;
                }
                case 52: {
                    RateStarsDialogFragment.newInstance().showSafely(SettingsActivity.this, "RateStarsDialogFragment");
                    break;
                }
                case 53: {
                    Intent intent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20 is handled here; every other code is passed to the superclass.
        switch (requestCode) {
            case 20: {
                // PIN confirmed: open the app hider security settings
                if (resultCode == RESULT_OK) {
                    Intent securitySettingIntent = new Intent(SettingsActivity.this,
                            AppHiderSecuritySettingActivity.class);
                    startActivity(securitySettingIntent);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Maps the tapped position to a stored unit value of position plus one: tapping ℃ (0) stores
     * 1, tapping ℉ (1) stores 2.
     */
    public static final class TemperatureUnitDialogFragment extends BaseDialogFragment<SettingsActivity> {

        public static TemperatureUnitDialogFragment newInstance() {
            return new TemperatureUnitDialogFragment();
        }

        @Override
        public Dialog createDialog() {
            List<ListItem> itemList = new ArrayList<>();
            itemList.add(new ListItem(0, "℃"));
            itemList.add(new ListItem(1, "℉"));
            return new Builder(getActivity())
                    .setTitle(R.string.nn)
                    .setSelectionItems(itemList, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsActivity activity = (SettingsActivity) getActivity();
                            // The activity may be gone by the time the tap arrives, so a null
                            // activity ends the handler without storing a unit.
                            if (activity == null) {
                                return;
                            }

                            switch (which) {
                                case 0:
                                    AppSettings.setTemperatureUnit(activity, 1);
                                    // After the unit is stored, the activity's empty list is
                                    // rebuilt and hidden again.
                                    activity.hideEmptyList();
                                    break;
                                case 1:
                                    AppSettings.setTemperatureUnit(activity, 2);
                                    activity.hideEmptyList();
                                    break;
                            }

                        }
                    }).create();
        }
    }

    // Chooses the launcher alias under which the app appears
    public static final class AppNameDialogFragment extends BaseDialogFragment {
        public static AppNameDialogFragment newInstance() {
            return new AppNameDialogFragment();
        }

        @Override
        public Dialog createDialog() {
            // Positions in this array are the indexes passed to switchLauncherIcon and stored as
            // the app name index.
            final String[] names = requireContext().getResources().getStringArray(com.welvelix.apphider.R.array.d);
            Builder builder = new Builder(getContext());
            builder.setTitle(com.welvelix.apphider.R.string.iq);
            // The icon is set on the builder's field directly and loaded with AppCompatResources
            // from the builder's own context.
            builder.iconDrawable = AppCompatResources.getDrawable(builder.context, com.welvelix.apphider.R.mipmap.ic_launcher);
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Context context = getContext();
                    // The icon is switched and the index stored before loadAppHiderItems runs, so
                    // the rebuilt list reads the new choice.
                    LauncherAliases.switchLauncherIcon(context, which);
                    AppPreferences.setAppNameIndex(context, which);
                    SettingsActivity activity = (SettingsActivity) getActivity();
                    // Rebuilding adds item 13 for a non-zero index and drops it for index 0.
                    activity.loadAppHiderItems();

                    Toast.makeText(activity, com.welvelix.apphider.R.string.pf, Toast.LENGTH_SHORT).show();
                    // HiddenAppHelper is told about the alias change last, after the new index is
                    // already stored.
                    HiddenAppHelper.onLauncherAliasChanged(context);
                }
            });

            return builder.create();
        }
    }
}
