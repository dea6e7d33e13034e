/*
 * Builds the settings screen as a security list, a privacy list and, only when advanced settings
 * are enabled, an advanced list. Every item reports taps and switch changes back to this activity
 * under an integer id. The PIN switch opens a password screen for a result, and onActivityResult
 * rebuilds the security list so the change-PIN row matches whether a password exists. Privacy rows
 * can clear the recent-app history or open a dialog that enables one launcher alias and stores its
 * index. The alias array and the app-name string array are indexed by that same number.
 */
package com.welvelix.apphider.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AppManager;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.BackupHost;
import com.welvelix.apphider.db.AppDatabase;
import com.welvelix.apphider.db.LegacyHistoryCleaner;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.thinklist.ToggleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面Activity.
 */
public class SettingsActivity extends BaseActivity implements
		ThinkListEvents.ThinkItemClickListener, ToggleItem.ToggleButtonClickListener {

	/**
	 * Must be set before loadSecuritySection runs, because that method asks it whether a password
	 * exists.
	 */
	private ActivityHelper pinManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);


		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		a(mToolbar);
		android.support.v7.app.a_2 actionBar = b().a();
		if (actionBar != null) {
			actionBar.a(true);
			actionBar.a();
			actionBar.a(R.string.navigation_setting);
		}

		// Created before the sections load so that loadSecuritySection can call hasPassword on it.
		pinManager = new ActivityHelper(this);

		// 安全设置
		// Security
		loadSecuritySection();

		// 设置隐私
		loadPrivacySection();

		// 高级功能
		if (AppPreferences.isAdvancedSettingsEnabled(this)) {
			List<ThinkItem> thinkItemList = new ArrayList<ThinkItem>();
			// The row starts from the stored preference, and onToggleButtonSwitched writes changes
			// back to it.
			ToggleItem tiPinHideAgainRemind = new ToggleItem(this,
					SettingsActivity.PIN_HIDE_REMIND_SWITCH,
					getString(R.string.setting_title_pin_hide_again_remind),
					AppPreferences.isPinHideAgainRemindEnabled(this));
			tiPinHideAgainRemind
					.setComment(getString(R.string.setting_summary_pin_hide_again_remind));
			tiPinHideAgainRemind.setToggleButtonClickListener(this);
			thinkItemList.add(tiPinHideAgainRemind);

			ClickableThinkItem tiFindLostApps = new ClickableThinkItem(this,
					SettingsActivity.FIND_LOST_APPS,
					getString(R.string.setting_title_find_lost_apps));
			tiFindLostApps.setThinkItemClickListener(this);
			thinkItemList.add(tiFindLostApps);

			ThinkList tlAdvanced = (ThinkList) findViewById(R.id.tlv_advanced);
			tlAdvanced.setAdapter(new ThinkListAdapter(thinkItemList));
		} else {
			// When advanced settings are off, the header, divider and list are hidden together so
			// no empty section is left.
			findViewById(R.id.ll_advanced).setVisibility(View.GONE);
			findViewById(R.id.divider_advanced).setVisibility(View.GONE);
			findViewById(R.id.tlv_advanced).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; the item is still passed to super afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a fresh item list and adapter on every call, so calling it again after a password
	 * change adds or removes the change-PIN row. That row appears only when hasPassword is true.
	 */
	private void loadSecuritySection() {
		// 设置区域：Security
		List<ThinkItem> thinkItemList = new ArrayList<ThinkItem>();

		boolean hasSetupPassword = pinManager.hasPassword();
		ToggleItem tiPinProtection = new ToggleItem(this,
				SettingsActivity.PIN_PROTECTION_SWITCH,
				getString(R.string.setting_title_pin_protection),
				hasSetupPassword);
		tiPinProtection.setToggleButtonClickListener(this);
		thinkItemList.add(tiPinProtection);

		if (hasSetupPassword) {
			ClickableThinkItem tiSetupPin = new ClickableThinkItem(this,
					SettingsActivity.CHANGE_PIN,
					getString(R.string.setting_title_change_pin));
			tiSetupPin
					.setComment(getString(R.string.setting_summary_change_pin));
			tiSetupPin.setThinkItemClickListener(this);
			thinkItemList.add(tiSetupPin);
		}

		ClickableThinkItem tiRetrievePin = new ClickableThinkItem(this,
				SettingsActivity.RETRIEVE_PIN,
				getString(R.string.setting_title_retrieve_pin));
		tiRetrievePin
				.setComment(getString(R.string.setting_summary_retrieve_pin));
		tiRetrievePin.setThinkItemClickListener(this);
		thinkItemList.add(tiRetrievePin);

		ThinkList tlSecurity = (ThinkList) findViewById(R.id.tlv_security);
		tlSecurity.setAdapter(new ThinkListAdapter(thinkItemList));
	}

	/**
	 * Item ids used by both the list items and the switch statements in the callbacks. All items
	 * report to this one activity, so ids must not repeat across sections.
	 */
	static final int PIN_PROTECTION_SWITCH = 1;
	static final int CHANGE_PIN = 2;
	static final int RETRIEVE_PIN = 3;
	static final int PIN_HIDE_REMIND_SWITCH = 33;
	static final int FIND_LOST_APPS = 34;

	/**
	 * Also called from AppNameDialogFragment after a new name is chosen, so the app-name row's
	 * summary shows the new label.
	 */
	private void loadPrivacySection() {
		List<ThinkItem> thinkItemList = new ArrayList<ThinkItem>();

		ClickableThinkItem tiClearHistory = new ClickableThinkItem(this,
				SettingsActivity.CLEAR_HISTORY,
				getString(R.string.setting_title_clear_history));
		tiClearHistory
				.setComment(getString(R.string.setting_summary_clear_history));
		tiClearHistory.setThinkItemClickListener(this);
		thinkItemList.add(tiClearHistory);

		ClickableThinkItem tiAppName = new ClickableThinkItem(this,
				SettingsActivity.APP_NAME,
				getString(R.string.setting_title_app_name));
		// The summary names the current launcher label by looking up the stored name index in the
		// names string array.
		tiAppName
				.setComment(getString(
						R.string.setting_summary_app_name,
						LauncherAliasHelper.getAppName(this,
								AppPreferences.getAppNameIndex(this))));
		tiAppName.setThinkItemClickListener(this);
		thinkItemList.add(tiAppName);

		ThinkList tlSecurity = (ThinkList) findViewById(R.id.tlv_privacy);
		tlSecurity.setAdapter(new ThinkListAdapter(thinkItemList));
	}

	static final int CLEAR_HISTORY = 17;

	static final int APP_NAME = 18;

	@Override
	public final boolean onToggleButtonClick(int itemId, boolean isOn) {
		switch (itemId) {
		case PIN_PROTECTION_SWITCH:
			if (!isOn) {
				Intent intent = new Intent(this, ChoosePasswordActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(this, ConfirmPasswordActivity.class);
				startActivityForResult(intent, 2);
			}

			return false;
		default:
			return true;
		}
	}

	@Override
	public final void onToggleButtonSwitched(int itemId, boolean isOn) {
		switch (itemId) {
		case PIN_HIDE_REMIND_SWITCH:
			AppPreferences.setPinHideAgainRemindEnabled(this, isOn);
			break;
		}
	}

	@Override
	public final void onThinkItemClick(int itemId) {
		switch (itemId) {
		case FIND_LOST_APPS: {
			Intent intent = new Intent(this, FindLostAppsActivity.class);
			startActivity(intent);
			break;
		}
		case CHANGE_PIN:
			startActivity(new Intent(this, ChoosePasswordActivity.class));
			break;
		case RETRIEVE_PIN:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		case CLEAR_HISTORY: {
			new LegacyHistoryCleaner(this);
			// Calling delete with a null where clause removes every row of recent_apps_v1; the two
			// preference copies of the history are then cleared too.
			SQLiteDatabase sqLiteDatabase = AppDatabase.instance.getWritableDatabase();
			sqLiteDatabase.delete("recent_apps_v1", null, null);

			AppPreferences.setRecentHistory(this, null);
			AppPreferences.setRecentHistoryDetail(this, null);
			Toast.makeText(this, R.string.toast_history_cleared,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case APP_NAME:
			// The tag identifies the dialog fragment in the fragment manager.
			AppNameDialogFragment.create().show(getSupportFragmentManager(),
					"AppNameDialogFragment");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 rebuilds the security list whatever the result, so a cancelled choice leaves
		// the switch showing the real password state. Request 2 acts only on RESULT_OK: it marks
		// the password state as 1, sets the protection type to NONE and remembers PIN as the last
		// type. It then starts the backup service and rebuilds the list. Any other request code
		// goes to super.
		if (requestCode == 1) {
			loadSecuritySection();
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				ActivityHelper activityHelper = new ActivityHelper(this);
				AppPreferences.setPasswordState(activityHelper.context, 1);
				AppPreferences.setPinProtectionType(activityHelper.context, AppPreferences.PinProtectionType.NONE);
				AppPreferences.setLastPinProtectionType(activityHelper.context, AppPreferences.PinProtectionType.PIN);
				Intent bindBackupService = new Intent(SettingsActivity.this,
						BackupHost.BackupService.class);
				startService(bindBackupService);
				loadSecuritySection();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	public final static class LauncherAliasHelper {
		/**
		 * Enables the chosen alias first and then disables every other one, so the chosen entry is
		 * never disabled along the way. DONT_KILL_APP keeps the running process alive. For
		 * example, which = 2 enables packageName + ".activities.AliasLauncherActivity02" and
		 * disables indexes 0, 1 and 3. An index outside 0 to 3 throws before any component
		 * changes, and the method otherwise returns true.
		 */
		public static boolean switchLauncherAlias(Context context, int which) {
			final String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();

			String activeLauncherName = packageName + "." + aliasClassNames[which];
			packageManager.setComponentEnabledSetting(new ComponentName(
					context, activeLauncherName),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);

			for (int i = 0; i < aliasClassNames.length; ++i) {
				if (i != which) {
					packageManager
							.setComponentEnabledSetting(new ComponentName(
									context, packageName + "."
											+ aliasClassNames[i]),
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);
				}
			}

			return true;
		}

		/**
		 * Class names relative to the package name. Index i here matches entry i of the
		 * dialog_content_app_names array used by getAppName and the dialog.
		 */
		public static String[] aliasClassNames = new String[] {
				"activities.SelfLockingActivity",
				"activities.AliasLauncherActivity01",
				"activities.AliasLauncherActivity02",
				"activities.AliasLauncherActivity03" };

		/**
		 * No bounds check: the stored index must be valid for the names array, or this throws.
		 */
		public static String getAppName(Context context, int which) {
			Resources resources = context.getResources();
			String[] names = resources
					.getStringArray(R.array.dialog_content_app_names);

			return names[which];
		}

	};


	public static final class AppNameDialogFragment extends
			BaseDialogFragment {

        public static AppNameDialogFragment create() {
            AppNameDialogFragment fragment = new AppNameDialogFragment();

            return fragment;
        }

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Context ctx = getContext();
			String[] appNames = getResources().getStringArray(
					R.array.dialog_content_app_names);

            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);

            builder.titleResId = R.string.dialog_title_app_name;
            builder.icon = android.support.v7.a.a.b_2.b(builder.context, R.mipmap.ic_launcher);
            // Picking entry `which` switches the alias and saves the index before reloading the
            // privacy list, so the summary reads the new index. The cast assumes the hosting
            // activity is SettingsActivity. AppManager is told about the change last.
            return builder.setItems(appNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Context ctx = getContext();
                    LauncherAliasHelper.switchLauncherAlias(ctx, which);

                    AppPreferences.setAppNameIndex(ctx, which);

                    SettingsActivity settingsActivity = (SettingsActivity) getActivity();
                    settingsActivity.loadPrivacySection();
                    AppManager.onAppNameChanged(ctx);
                }
            }).create();
		}
	}
}
