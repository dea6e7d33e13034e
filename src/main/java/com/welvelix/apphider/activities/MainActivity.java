/*
 * Main screen that lists hidden apps in a grid and lets the user unhide, launch or uninstall them.
 * It also runs the startup checks for version updates, backup restore, root access and launcher
 * setup, and shows full-screen ads. On every onStart a LoadAppsTask fetches a cursor through
 * AppManager off the main thread and hands it to AppGridAdapter; the grid click handler and
 * unhideApp read rows through the adapter's cached column indices. A click opens AppActionsDialog
 * or AppLaunchOptionsDialog according to the row's rootHidden value, and those dialogs call back
 * into unhideApp or uninstallPackage. The AsyncTasks hold the activity through a WeakReference and
 * show and dismiss a WaitProgressDialog by fragment tag, while the dialogShown flag, set when the
 * root-check or hide-again dialog opens, keeps onStart from putting the enter ad on top of it.
 */
package com.welvelix.apphider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.w;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobvista.msdk.out.MvWallHandler;
import com.welvelix.apphider.R;
import com.welvelix.apphider.business.ActivityHelper;
import com.welvelix.apphider.business.AnalyticsConstants.AnalyticsCategory;
import com.welvelix.apphider.business.AppComponentManager;
import com.welvelix.apphider.business.AppManager;
import com.welvelix.apphider.business.AppManager.AppComponentInfo;
import com.welvelix.apphider.business.AppManager.AppInfo;
import com.welvelix.apphider.business.AppPreferences;
import com.welvelix.apphider.business.AppWallHelper;
import com.welvelix.apphider.business.BackupHost;
import com.welvelix.apphider.business.FeedbackHelper;
import com.welvelix.apphider.business.LauncherChecker;
import com.welvelix.apphider.business.PasswordChecker;
import com.welvelix.apphider.ui.dialogs.RemindInstallLauncherDialogFragment;
import com.welvelix.apphider.ui.dialogs.RemindSetDefaultLauncherDialogFragment;
import com.welvelix.common.Analytics;
import com.welvelix.common.CommonLib;
import com.welvelix.common.FileHelper;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.MarketHelper;
import com.welvelix.common.ui.WhatsNewDialogFragment;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.utils.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Static so the nested static tasks and dialog fragments can log through the same logger
	 * without holding an activity instance.
	 */
	static final ThLogger log = ThLogger.createLogger("MainActivity");

	/**
	 * Passed with the uninstall intent in uninstallPackage; onActivityResult matches on it to
	 * reload the list.
	 */
	static final int REQUEST_CODE_UNINSTALL_PACKAGE = 1;

	/**
	 * Time from SystemClock.elapsedRealtime of the last back press that only showed the toast.
	 * Starting at 0 means the first press is measured against device boot, so in practice it shows
	 * the toast.
	 */
	private long lastBackPressTime = 0;

	// 是否显示对话框
	private boolean dialogShown = false;

	/**
	 * Incremented each time onStart reaches the enter-ad branch, so the analytics event can tell
	 * the first attempt (1) from later ones (2, 3, ...).
	 */
	private int enterCount = 0;
	/**
	 * Set once the enter ad has been scheduled; after that onStart skips the ad branch for the
	 * rest of this activity instance.
	 */
	private boolean enterAdShown = false;

	// 已经隐藏的应用
	private List<AppInfo> hiddenApps;

	// 已经隐藏应用管理模块
	private AppManager hiddenAppManager;

	private ActivityHelper activityHelper;

	// 应用列表的 adapter
	AppGridAdapter gridAdapter;

	// 加载应用列表的异步线程
	private LoadAppsTask loadTask;

	/**
	 * Registered in onCreate only when AdManager is not initialized yet, and removed in onDestroy
	 * so the AdManager singleton stops referencing this activity.
	 */
	private AdManager.AdListener adClosedListener = new AdManager.AdListener() {

		@Override
		public void onAdClosed() {
			showExitFullScreenAd();
		}
	};

	/**
	 * Builds the toolbar, drawer, grid and app-wall button on every creation. Only on a fresh
	 * start (no saved state) does it update the launch count and version records and pick at most
	 * one startup dialog: what's-new, restore backup, root check, or a launcher/rate reminder. It
	 * ends by arranging the exit ad and analytics properties.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		activityHelper = new ActivityHelper(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The add screen is a separate activity; returning from it triggers onStart, which reloads
		// the hidden list, so no result handling is needed here.
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, AddAppActivity.class);
				startActivity(intent);
			}
		});

		final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		android.support.v7.app.b_2 toggle = new android.support.v7.app.b_2(this, drawerLayout, toolbar);
		drawerLayout.setDrawerListener(toggle);
		// sync the drawer indicator with the current drawer state
		if (toggle.b.isDrawerOpen(GravityCompat.START)) {
			toggle.a(1.0F);
		} else {
			toggle.a(0.0F);
		}
		if (toggle.d) {
			android.support.v7.b.a.b_2 slider = toggle.c_3;
			int contentDescRes = toggle.b.isDrawerOpen(GravityCompat.START) ? toggle.f : toggle.e;
			if (!toggle.h && !toggle.a.c()) {
				Log.w("ActionBarDrawerToggle",
						"DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
				toggle.h = true;
			}
			toggle.a.a(slider, contentDescRes);
		}
		// This activity is the navigation listener; see onNavigationItemSelected.
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Shared with the tasks: LoadAppsTask loads through it in the background, and
		// UnhideAppsTask queries it again with getHiddenApps after a successful unhide.
		hiddenAppManager = new AppManager();
		hiddenApps = new ArrayList<AppInfo>();
		// The adapter starts without a cursor and with loading set, so the empty view stays hidden
		// until the first load finishes.
		gridAdapter = new AppGridAdapter(this);
		GridView gv_apps = (GridView) findViewById(R.id.gv_apps);
		gv_apps.setAdapter(gridAdapter);
		// The empty view shows only when the adapter reports isEmpty, which AppGridAdapter keeps
		// false while loading.
		gv_apps.setEmptyView(findViewById(R.id.tv_empty_view));
		gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
				log.info("==> onGridItemClick, position=" + position);

				// The grid position maps directly to a cursor row, because the adapter is bound to
				// this cursor with no filtering or reordering.
				Cursor cursor = gridAdapter.getCursor();
				cursor.moveToPosition(position);
				String appName = cursor.getString(gridAdapter.columns.labelIndex);
				String pkgName = cursor.getString(gridAdapter.columns.packageIndex);
				String actName = cursor.getString(gridAdapter.columns.activityIndex);
				// A value of 1 opens the root actions (unhide and launch, unhide, uninstall), and
				// 0 opens the launcher options (launch, unhide, uninstall). Any other value opens
				// nothing.
				int rootHidden = cursor.getInt(gridAdapter.columns.rootHiddenIndex);

				if(rootHidden == 1) {
					// 显示修改隐藏应用的对话框
					AppActionsDialog appActionsDialog = AppActionsDialog.newInstance(appName, pkgName, actName);
					appActionsDialog.show(getSupportFragmentManager(), "UnhideAppDialogFragment");
				} else if(rootHidden == 0) {
					// 显示非 root 隐藏应用的对话框
					AppLaunchOptionsDialog appLaunchOptionsDialog = AppLaunchOptionsDialog.newInstance(appName, pkgName, actName);
					appLaunchOptionsDialog.show(getSupportFragmentManager(), "UnhideAppInLauncherDialogFragment");
				}
			}
		});

		// Must be assigned before updateWallHighlight, which calls setVisibility on this view.
		wallHighlightDot = findViewById(R.id.iv_app_wall_highlight_dot);
		updateWallHighlight();
		wallButton = findViewById(R.id.iv_app_wall);
		wallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Offline clicks only show a toast and leave the stored visit time unchanged, so
				// the highlight dot stays as it was.
				if(NetworkUtils.isNetworkAvailable(MainActivity.this)) {
					AppWallHelper wallHelper = AppWallHelper.getInstance(MainActivity.this);
					Activity activity = MainActivity.this;
					Map<String, Object> wallProperties = AppWallHelper.getWallProperties(activity.getApplicationContext());
					new MvWallHandler(wallProperties, activity).startWall();
					// Stores the visit time that updateWallHighlight compares against, which
					// clears the dot until the three-day window passes again.
					wallHelper.config.setLong(wallHelper.context, "LastVisitTime", System.currentTimeMillis());
					Analytics.getInstance().logEvent("ui", "MainButtonClick", "MobVistaAppWall", 0L);
					// update the highlight
					updateWallHighlight();
				} else {
					Toast.makeText(MainActivity.this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
				}
			}
		});

		// Skipped when the activity is recreated from saved state (for example after rotation), so
		// counters are not bumped twice and startup dialogs are not stacked again.
		if (savedInstanceState == null) {
			// Set when a startup dialog opens so the later branches skip theirs. The launch count
			// read just below is the value before this launch: a stored 10 gives 10, which passes
			// the every-tenth-launch rate check, and 11 is then written back.
			boolean hasShown = false;

			// update launch count
			int currentLaunchCount = AppPreferences.getLaunchCount(this);

			// handle update
			if (AppVersionHelper.isFirstLaunch(this)) {
				// first install
				// handle old data
				BackupHost.renameV1BackupFolder();

				// try to get backup data in sdcard
				BackupHost.getInstance().initBackupFolderPath();
				// Backup counts as present only when both apphider.db and preference.json exist
				// under the backup folder's backup subfolder; a null folder path counts as no
				// backup.
				boolean backupDataExists = false;
				if (AppVersionHelper.isFirstLaunch(this)) {
					BackupHost backupHost = BackupHost.getInstance();
					if (backupHost.mBackupFolderPath == null) {
						BackupHost.log.warn("[doesBackupDataExist] mBackupFolderPath is null!");
					} else {
						String backupPath = new File(backupHost.mBackupFolderPath, "backup").getAbsolutePath();
						File dbFile = new File(backupPath, "apphider.db");
						File preferenceFile = new File(backupPath, "preference.json");
						BackupHost.log.warn("dbFile.exist()=" + dbFile.exists());
						BackupHost.log.warn("preferenceFile.exist()=" + preferenceFile.exists());
						backupDataExists = dbFile.exists() && preferenceFile.exists();
					}
				}
				boolean shouldRestore;
				// With a backup found, the install time and version are not written here, because
				// the restore replaces the preferences. The restore block below then opens
				// RestoreBackupDataDialog on this same launch, since hasShown is still false.
				if (backupDataExists) {
					log.debug("Found backup data, set config to restore.");
					shouldRestore = true;
				} else {
					log.debug("No backup data found.");
					// set install time, install version and first launch time
					AppPreferences.setInstallTime(this, System.currentTimeMillis());
					AppPreferences.setInstallVersion(this, AppVersionHelper.getCurrentVersionCode(this));
					AppPreferences.setVersionFirstLaunchTime(this, System.currentTimeMillis());
					shouldRestore = false;
				}
				// Persisted so the restore prompt returns on every fresh launch until the user
				// restores or confirms deleting the backup, both of which set this back to false.
				AppPreferences.setShouldRestoreBackup(this, shouldRestore);
			} else {
				// handle update
				int currentVersion;
				// currentVersion is -1 when the package info can't be read, which makes hasUpdated
				// false. Example: stored 7, current 9 gives true, and oldVersion 7 < 8 then
				// renames the old backup folder.
				boolean hasUpdated = !AppVersionHelper.isFirstLaunch(this)
						&& (currentVersion = AppVersionHelper.getCurrentVersionCode(this)) >= 0
						&& AppPreferences.getVersionCode(this) < currentVersion;
				if(hasUpdated) {
					// handle old version
					int oldVersion = AppPreferences.getVersionCode(this);

					// show what is new
					WhatsNewDialogFragment fragment = WhatsNewDialogFragment.newInstance(getResources().getStringArray(R.array.dialog_content_what_is_new));
					fragment.show(getSupportFragmentManager(), "WhatIsNewDialogFragment");
					// Because hasShown is now true, the restore, root-check and launcher dialogs
					// below are all skipped on an update launch.
					hasShown = true;

					if (oldVersion < 8) {
						// rename old backup folder
						BackupHost.renameV1BackupFolder();
					}

					// record the install time if missing
					if (AppPreferences.getInstallTime(this) <= 0) {
						AppPreferences.setInstallTime(this, System.currentTimeMillis());
					}
					AppPreferences.setVersionFirstLaunchTime(this, System.currentTimeMillis());
				}
			}

			// Written after all the reads above, so every check in this block sees the count from
			// before this launch.
			AppPreferences.setLaunchCount(this, currentLaunchCount + 1);

			// A pending restore takes priority. The root check runs only when no restore is
			// pending, root is not yet enabled, and the device supports the check.
			if (!hasShown && AppPreferences.shouldRestoreBackup(this)) {
				// handle backup data in sdcard
				BackupHost.renameV1BackupFolder();
				BackupHost.getInstance().initBackupFolderPath();
				RestoreBackupDataDialog restoreBackupDataDialog = RestoreBackupDataDialog.newInstance();
				restoreBackupDataDialog.show(getSupportFragmentManager(), "RestoreBackupDataDialogFragment");
				hasShown = true;
			} else if (!hasShown && AppPreferences.shouldCheckRootAvailable(this)
					&& !AppPreferences.isRootAccessEnabled(this) && AppComponentManager.isRootCheckSupported(this)) {
				// has not root
				CheckRootAvailableDialog checkRootAvailableDialog = CheckRootAvailableDialog.newInstance();
				checkRootAvailableDialog.show(
						getSupportFragmentManager(), "CheckRootAvailableDialogFragment");
				// Also marks dialogShown so the onStart that follows this onCreate does not show
				// the enter ad over the root-check dialog.
				dialogShown = true;
				hasShown = true;
			}

			// if not has root, check if it has launcher available
			if (!hasShown && !AppPreferences.isRootAccessEnabled(this)) {
				// no launcher installed
				if (!LauncherChecker.isLauncherInstalled(this)) {
					// show install launcher dialog
					RemindInstallLauncherDialogFragment fragment = RemindInstallLauncherDialogFragment.newInstance();
					fragment.show(getSupportFragmentManager(), "RemindInstallLauncherDialogFragment");
				} else if (!LauncherChecker.isDefaultLauncher(this)) {
					// launcher is not default
					RemindSetDefaultLauncherDialogFragment fragment = RemindSetDefaultLauncherDialogFragment.newInstance();
					fragment.show(getSupportFragmentManager(), "RemindSetDefaultLauncherDialogFragment");
				} else if (currentLaunchCount % 10 == 0 && currentLaunchCount > 0 && AppPreferences.shouldShowRateRecommendation(this)) {
					// launcher available, remind user to rate
					RateRecommendationDialog rateRecommendationDialog = RateRecommendationDialog.newInstance();
					// Reached only when no root access is enabled and a launcher is installed and
					// set as default. It fires on launch counts 10, 20, 30 and so on, never on 0,
					// and only while the rate preference still allows it.
					rateRecommendationDialog.show(getSupportFragmentManager(), "RateRecommendationDialogFragment");
				}
			}

			// Must run last: isFirstLaunch and the update check above read the previously stored
			// version code, so recording the new one earlier would hide first-launch and update
			// handling.
			AppVersionHelper.markVersionLaunched(this);
		}

		// If AdManager is already initialized, the exit ad is tried now; otherwise the listener
		// calls showExitFullScreenAd later.
		if (AdManager.getInstance().initialized) {
			showExitFullScreenAd();
		} else {
			AdManager.getInstance().addListener(adClosedListener);
		}

		// setup common properties for Google Analytics
		HashMap<String, String> commonPropertyMap = new HashMap<String, String>();
		Analytics.getInstance().setCommonProperties(commonPropertyMap);

		CommonLib.onMainActivityCreated();
	}

	/**
	 * Shows the exit ad only when that placement is configured, and only if it has already loaded.
	 */
	private void showExitFullScreenAd() {
		if (AdManager.getInstance().hasAd("AppExitFullScreen")) {
			AdManager.getInstance().showAdIfLoaded(MainActivity.this, "AppExitFullScreen");
		}
	}

	/**
	 * An open drawer is closed first. Otherwise, two presses within 2000 ms exit: a press at
	 * t=5000 shows the toast and records 5000, and a press at 6500 (1500 < 2000) exits. A press at
	 * 7500 instead would give 2500, so it shows the toast again and records 7500.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			long now = SystemClock.elapsedRealtime();
			if (now - lastBackPressTime < 2000) {
				super.onBackPressed();

				// Logged and the exit ad shown after super.onBackPressed has begun finishing the
				// activity.
				Analytics.getInstance().logEvent(AnalyticsCategory.EXIT, "AppExit", "BackPressed", 0L);

				if (AdManager.getInstance().hasAd("AppExitFullScreen")) {
					AdManager.getInstance().showAd(this, "AppExitFullScreen");
				}
			} else {
				Toast.makeText(this, getString(R.string.toast_press_again_to_exit), Toast.LENGTH_SHORT).show();
				lastBackPressTime = now;
			}
		}
	}

	/**
	 * The drawer closes for every selection, including IDs not handled here. Returning true marks
	 * the item as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (R.id.nav_setting == id) {
			Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
			startActivity(intent);
		} else if (R.id.nav_feedback == id) {
			FeedbackHelper.startFeedback(MainActivity.this,
					FeedbackHelper.createFeedbackIntent(MainActivity.this, "AppHider"));
		} else if (R.id.nav_about == id) {
			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(intent);
		}
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The list is reloaded whatever the resultCode, because the user may have cancelled or
		// completed the uninstall. Other request codes go to the superclass.
		switch (requestCode) {
		case REQUEST_CODE_UNINSTALL_PACKAGE:
			loadHiddenApps();
			break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Both views are assigned in onCreate; wallHighlightDot is shown or hidden by
	 * updateWallHighlight.
	 */
	private View wallButton;
	private View wallHighlightDot;

	// show the highlight dot when network is available and the wall was not visited for three days
	final void updateWallHighlight() {
		AppWallHelper wallHelper = AppWallHelper.getInstance(this);
		// 259200000 ms is 3 × 24 × 3600 × 1000. Math.abs also counts a stored time that lies in
		// the future by its distance. Example: a visit two days ago gives 172800000, which is
		// below the threshold, so the dot is hidden.
		if(NetworkUtils.isNetworkAvailable(wallHelper.context)
				&& Math.abs(System.currentTimeMillis() - wallHelper.config.getLong(wallHelper.context, "LastVisitTime")) >= 259200000L) {
			wallHighlightDot.setVisibility(View.VISIBLE);
		} else {
			wallHighlightDot.setVisibility(View.GONE);
		}
	}


	/**
	 * Reloads the hidden list on each start, then may show the hide-again reminder, then may show
	 * the enter ad. The reminder and the ad are ordered through dialogShown, which the reminder
	 * sets before the ad check runs.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// load hidden apps
		loadHiddenApps();

		// check if remind unhide back, if the unhide back remind dialog is not show, show it
		if (AppPreferences.shouldRemindHideAgain(this)) {
			String packageName = AppPreferences.getUnhiddenPackageName(this);
			String activityName = AppPreferences.getUnhiddenActivityName(this);
			// The reminder needs both stored names to be non-empty, no reminder fragment already
			// attached (one can survive recreation under this tag), and the app still resolvable,
			// so an uninstalled app is not offered.
			if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)
					&& getSupportFragmentManager().findFragmentByTag("hideAppAgainRemindDialog") == null
					&& AppManager.getAppInfo(getPackageManager(), packageName, activityName) != null) {
				// The unhide-back ad is shown only if already loaded, before the reminder dialog
				// is added.
				if (AdManager.getInstance().hasAd("UnhideBackFullScreen")) {
					if (AdManager.getInstance().isAdLoaded("UnhideBackFullScreen")) {
						AdManager.getInstance().showAdIfLoaded(this, "UnhideBackFullScreen");
					}
				}
				HideAgainRemindDialog hideAgainRemindDialog = HideAgainRemindDialog
						.newInstance(packageName, activityName);
				hideAgainRemindDialog.show(getSupportFragmentManager(), "hideAppAgainRemindDialog");
				// dialogShown is never reset in this class, so once any reminder or root-check
				// dialog has opened, this activity instance no longer shows the enter ad.
				dialogShown = true;
			}
		}

		if (dialogShown) {
			log.info("Showing dialog, cancel show AppEnterAds");
		} else if (!enterAdShown && AdManager.getInstance().hasAd("AppEnterFullScreen")) {
			boolean isAdLoaded = AdManager.getInstance().isAdLoaded("AppEnterFullScreen");

			String label = isAdLoaded ? "Loaded" : "NotLoaded";
			// Example: the first start reaching here logs FirstOnStart with value 1; later starts
			// log LaterOnStart with 2, 3 and so on. Nothing is logged on starts where enterAdShown
			// is already true.
			enterCount++;
			if (enterCount == 1) {
				Analytics.getInstance().logEvent(AnalyticsCategory.APP, "AppEnterFullScreenFirstOnStart", label, enterCount);
			} else {
				Analytics.getInstance().logEvent(AnalyticsCategory.APP, "AppEnterFullScreenLaterOnStart", label, enterCount);
			}
			// enterAdShown is set before posting, so a quick second onStart cannot schedule
			// another. The Handler is created on the main thread, so the ad is shown there 400 ms
			// later.
			if (isAdLoaded) {
				enterAdShown = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AdManager.getInstance().showAd(MainActivity.this, "AppEnterFullScreen");
					}
				}, 400L);
			}
		}
	}

	/**
	 * A new task is created on every call; onStop cancels whichever task is stored here.
	 */
	private void loadHiddenApps() {
		loadTask = new LoadAppsTask(this);
		loadTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The instance returned here is discarded; only the static refresh that follows uses the
		// helper's state.
		AppWallHelper.getInstance(this);
		AppWallHelper.refreshWallSettings();
	}

	@Override
	public void onStop() {
		// cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
		// with the result instead of onPostExecute, and LoadAppsTask closes that cursor there.
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// changeCursor(null) makes CursorAdapter close the current cursor; the cached column
		// indices are left as they were.
		if (gridAdapter != null) {
			gridAdapter.changeCursor(null);
			hiddenApps.clear();
		}

		log.info("onDestroy");

		// Removed here so the AdManager singleton does not keep calling into, or referencing, a
		// destroyed activity.
		AdManager.getInstance().removeListener(adClosedListener);

		super.onDestroy();
	}

	/**
	 * 显示卸载确认的对话框
	 *
	 * @param pkgName 包名
	 */
	public final void uninstallPackage(final String pkgName) {
		// ACTION_DELETE with a package: URI opens the system uninstall confirmation; its result
		// returns to onActivityResult under REQUEST_CODE_UNINSTALL_PACKAGE.
		Uri uri = Uri.parse("package:" + pkgName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivityForResult(intent, REQUEST_CODE_UNINSTALL_PACKAGE);
	}

	/**
	 * 重新加载隐藏的应用列表
	 */
	public final void reloadHiddenApps() {
		// Unlike loadHiddenApps, this cancels any pending load, drops the current cursor and
		// resets AppManager's hidden-apps cache before loading. It is used after a hide succeeds
		// and after a restore.
		log.info("==> reloadHiddenApps");

		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		if (gridAdapter != null) {
			// The grid is emptied before the new load. execute runs onPreExecute synchronously, so
			// loading is set again before the grid redraws and the empty view does not flash.
			gridAdapter.changeCursor(null);
		}
		AppManager.resetHiddenAppsCache(this);
		loadTask = new LoadAppsTask(this);
		loadTask.execute();
	}

	/**
	 * 恢复隐藏应用的异步线程
	 *
	 * @param pkgName      包名
	 * @param activityName 应用 Activity 名称
	 * @param appName      应用名
	 * @param root         是否使用 root 权限
	 * @param launchAfter  恢复之后是否运行
	 */
	public final void unhideApp(final String pkgName, final String activityName,
							  final String appName, final boolean root, final boolean launchAfter) {
		// Collects every row in the bound cursor that has the same package, the target included,
		// into relatedApps. One match runs UnhideAppsTask at once; two or more open
		// RelatedAppsDialog, which runs the prepared task on OK. Example: a package with three
		// hidden activities gives three entries, and the dialog lists all three before they are
		// unhidden together.
		log.info("==> unhideApp");

		// The ad is requested before the unhide starts, and only when the user chose to launch
		// afterwards.
		if (launchAfter && AdManager.getInstance().hasAd("UnhideStartFullScreen")) {
			AdManager.getInstance().showAdIfLoaded(this, "UnhideStartFullScreen");
		}

		// list apps with same package
		Cursor cursor = gridAdapter.getCursor();
		// The do-while reads the current row before advancing, so moveToFirst must come first; the
		// getCount check keeps an empty cursor out of the loop.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			List<AppComponentInfo> relatedApps = new ArrayList<AppComponentInfo>();
			AppComponentInfo target = new AppComponentInfo(pkgName, activityName, appName);
			do {
				String targetPkgName = cursor.getString(gridAdapter.columns.packageIndex);
				if (targetPkgName.equals(pkgName)) {
					AppComponentInfo componentInfo = new AppComponentInfo(
							targetPkgName,
							cursor.getString(gridAdapter.columns.activityIndex),
							cursor.getString(gridAdapter.columns.labelIndex));
					// Icon bytes are decoded to bitmaps only so RelatedAppsDialog can show them;
					// empty or missing blobs leave icon null and the adapter uses the default
					// icon.
					byte[] iconBytes = cursor.getBlob(gridAdapter.columns.iconIndex);
					if (iconBytes != null && iconBytes.length > 0) {
						componentInfo.icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
					}
					relatedApps.add(componentInfo);
				}
			} while (cursor.moveToNext());

			if (relatedApps.size() < 2) {
				// no related apps,
				new UnhideAppsTask(this, relatedApps, target, root, launchAfter).execute();
			} else {
				// ask user if need unhide related apps
				RelatedAppsDialog dialog = RelatedAppsDialog.newInstance(relatedApps,
						new UnhideAppsTask(this, relatedApps, target, root, launchAfter));
				dialog.show(getSupportFragmentManager(), "RemindMultipleAppsToUnHideDialogFragment");
			}
		}
	}

	/**
	 * Unhides all listed activities of one package in a single AppManager call. onPreExecute shows
	 * a progress dialog under a fixed tag, and onPostExecute dismisses it by that tag before
	 * acting on the result: refresh the grid and optionally launch after a root unhide, show a
	 * toast after a launcher unhide, or show a failure dialog.
	 */
	private static final class UnhideAppsTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The WeakReference lets a finished activity be collected while the task runs; each
		 * callback gets the activity again and does nothing UI-related if it is gone.
		 */
		private WeakReference<MainActivity> activityRef;

		private List<AppComponentInfo> items;
		private AppComponentInfo target;
		private boolean root;
		private boolean launchAfter;

		// just unhide an app and no launch, but if the app is hidden from
		// launcher, you need to setup a default launcher
		public UnhideAppsTask(final MainActivity activity,
				final List<AppComponentInfo> items, final AppComponentInfo target,
				final boolean root, final boolean launchAfter) {
			activityRef = new WeakReference<MainActivity>(activity);
			this.items = items;
			this.target = target;
			this.root = root;
			this.launchAfter = launchAfter;
		}

		@Override
		protected void onPreExecute() {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				WaitProgressDialog progressDialog = WaitProgressDialog.newInstance();
				progressDialog.show(activity.getSupportFragmentManager(), "UnHidingProgressDialogFragment");
			}
		}

		@Override
		protected Boolean doInBackground(final Void ... params) {
			MainActivity activity = activityRef.get();

			// unhideApp builds items only from rows that match one package, so item 0's package
			// stands for all of them. Example: (com.x, A) and (com.x, B) give p = "com.x" and as =
			// ["A", "B"].
			int count = items.size();
			String p = items.get(0).packageName;
			String[] as = new String[count];
			for (int i = 0; i < count; i++) {
				as[i] = items.get(i).activityName;
			}
			// With the activity gone the result is false, so no unhide is attempted.
			return activity != null ? AppManager.unhideApps(activity, p, as, root, launchAfter) : false;
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(final Boolean result) {
			final MainActivity activity = activityRef.get();
			if (activity != null) {
				// dismiss commits a fragment transaction, which throws IllegalStateException after
				// the activity has saved its state; catching it lets the result handling below
				// still run.
				try {
					DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("UnHidingProgressDialogFragment");
					if (fragment != null) {
						fragment.dismiss();
					} else {
						log.warn("do not find UnHidingProgressDialogFragment");
					}
				} catch (IllegalStateException e){
					log.error(e);
				}
				if (result) {
					String event = root ? "root_access" : "launcher_access";
					Analytics.getInstance().logEvent(event, "unhide", "result", 1L);
					// Queried on the main thread and bound at once; changeCursor closes the
					// previous cursor.
					Cursor cursor = activity.hiddenAppManager.getHiddenApps(activity);
					activity.gridAdapter.changeCursor(cursor);
					// Only a root unhide can launch the app. A launcher unhide shows the success
					// toast whatever launchAfter is.
					if (root) {
						if (launchAfter) {
							// With no ad due, the activity is started directly, and NEW_TASK puts
							// it in its own task. Otherwise the launch goes through
							// AppLaunchActivity with the target component.
							if (!AdManager.getInstance().shouldShowAd("UnhideStartFullScreen")) {
								// directly launch the hidden app
								String packageName = target.packageName;
								String activityName = target.activityName;

								Intent intent = new Intent();
								intent.setComponent(new ComponentName(packageName, activityName));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									activity.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									log.error("start activity failed", e);
									Toast.makeText(activity,
											R.string.toast_start_app_failed,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								AppLaunchActivity.start(activity, target);
							}
						}
					} else {
						// just a toast prompting unhide succeeded
						Toast.makeText(activity, R.string.toast_unhide_launcher_app_success, Toast.LENGTH_SHORT).show();
					}
				} else {
					// On failure the dialog is tried first, with a toast as the fallback when
					// showing it throws.
					Analytics.getInstance().logEvent(root ? "root_access" : "launcher_access", "unhide", "result", 0L);
					try {
						UnhideFailedDialog failedDialog = UnhideFailedDialog.newInstance();
						failedDialog.show(activity.getSupportFragmentManager(), "unhideAppFailedDialog");
					} catch (Exception e) {
						log.error(e.getMessage(), e);
						// sometimes, can't use Dialog, so use Toast instead.
						Toast.makeText(activity, R.string.toast_unhide_app_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 隐藏应用的异步线程
	 */
	final static class HideAppTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Hides one app with rootAccess fixed to true; it is started from HideAgainRemindDialog.
		 * It shows a progress dialog tagged HideProgressDialog and dismisses it by that tag. On
		 * success it reloads the list through reloadHiddenApps, which also resets AppManager's
		 * cache, and shows the unhide-back ad 400 ms later. On failure it shows a dialog, or a
		 * toast if the dialog can't be shown.
		 */
		private WeakReference<MainActivity> activityRef;
		private AppInfo app;
		/**
		 * Set only in the constructor, so the analytics labels below always read root_access.
		 */
		private boolean rootAccess; // should always be true

		public HideAppTask(final MainActivity activity,
						   final AppInfo app) {
			activityRef = new WeakReference<MainActivity>(activity);
			this.app = app;
			rootAccess = true;
		}

		@Override
		protected void onPreExecute() {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				WaitProgressDialog progressDialog = WaitProgressDialog.newInstance();
				progressDialog.show(activity.getSupportFragmentManager(), "HideProgressDialog");
			}
		}

		// Please make sure this is running off UI thread.
		@Override
		protected Boolean doInBackground(final Void ... params) {
			MainActivity activity = activityRef.get();

			if(activity != null) {
				// Runs on the AsyncTask worker thread, not the main thread.
				return AppManager.hideApp(activity, app, rootAccess);
			} else {
				return false;
			}
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPostExecute(final Boolean result) {
			final MainActivity activity = activityRef.get();
			if (activity != null) {
				try {
					android.support.v4.app.DialogFragment fragment =
							(android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
							.findFragmentByTag("HideProgressDialog");
					if (fragment != null) {
						fragment.dismiss();
					} else {
						// Should not happen. good logs may help the developer to track down the cause.
						log.warn("do not find CommonProgressDialogFragment");
					}
				} catch (IllegalStateException e){
					// Logged and swallowed so the result still updates the list or reports the
					// failure after a late dismiss.
					log.error(e);
				}
				if(result) {
					Analytics.getInstance().logEvent(rootAccess ? "root_access" : "launcher_access", "hide", "result",
							1L);
					activity.reloadHiddenApps();

					// show the unhide-back ad after a short delay
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The Runnable captures the activity strongly for the 400 ms delay.
							showUnhideBackAd(activity);
						}
					}, 400); // 0.4秒后执行Runnable中的run方法
				} else {
					Analytics.getInstance().logEvent(rootAccess ? "root_access" : "launcher_access", "hide", "result", 0L);
					try {
						// show hide failed info in a dialog
						HideAppsFailedDialog hideAppsFailedDialog = HideAppsFailedDialog
								.newInstance();
						hideAppsFailedDialog.show(activity.getSupportFragmentManager(), "hideAppFailedDialog");
					} catch (Exception e) {
						log.error(e.getMessage(), e);
						// sometimes, can't use Dialog, so use Toast instead.
						Toast.makeText(activity, R.string.toast_hide_app_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Logs whether the unhide-back ad was loaded each time the placement is configured, and shows
	 * it only when it is loaded.
	 */
	static void showUnhideBackAd(MainActivity activity) {
		if (AdManager.getInstance().hasAd("UnhideBackFullScreen")) {
			boolean isAdLoaded = AdManager.getInstance().isAdLoaded("UnhideBackFullScreen");
			String label = isAdLoaded ? "Loaded" : "NotLoaded";
			Analytics.getInstance().logEvent(AnalyticsCategory.APP, "AppUnhideBackFullScreen", label, 0L);
			if (isAdLoaded) {
				AdManager.getInstance().showAd(activity, "UnhideBackFullScreen");
			}
		}
	}

	/**
	 * Restores the database and then the preferences from the backup subfolder of the backup
	 * folder. The && means preferences are restored only when the database restore succeeds.
	 * onPostExecute reports the outcome, reloads the list, runs the root and launcher checks
	 * again, and two seconds later sends the PACKAGE_RELOAD broadcast.
	 */
	static final class RestoreBackupTask extends AsyncTask<Object, Object, Boolean> {
		private WeakReference<MainActivity> activityRef;

		public RestoreBackupTask(final MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		protected Boolean doInBackground(Object... arg0) {
			MainActivity activity = activityRef.get();

			boolean restoreSucceeded = false;
			if (activity != null) {
				BackupHost backupHost = BackupHost.getInstance();
				// do the restore
				if (backupHost.mBackupFolderPath == null) {
					BackupHost.log.warn("[doRestore] mBackupFolderPath is null!");
				} else {
					String backupPath = new File(backupHost.mBackupFolderPath, "backup").getAbsolutePath();
					restoreSucceeded = BackupHost.restoreDatabase(activity, backupPath)
							&& BackupHost.restorePreferences(activity, backupPath);
				}
			}
			// Stays false when the activity is gone or the backup folder path is null.
			return restoreSucceeded;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// doInBackground always returns a non-null Boolean, so unboxing here does not throw.
			if (!result.booleanValue()) {
				log.warn("restore data failed!");
			}

			MainActivity activity = activityRef.get();
			if (activity != null) {
				if (result) {
					Toast.makeText(activity, R.string.toast_restore_backup_data_succeeded, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.toast_restore_backup_data_failed, Toast.LENGTH_SHORT).show();
				}

				// Reloaded because the restore replaced the database the list is read from.
				activity.reloadHiddenApps();

				// reload dialog
				refreshDialogsAfterRestore(activity);

				// let launcher refresh the list
				final MainActivity activity2 = activity;
				// The broadcast uses the app's own PACKAGE_RELOAD action two seconds after the
				// restore and is logged as a launcher_access event.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent packageReloadIntent = new Intent();
						packageReloadIntent.setAction("com.welvelix.apphider.PACKAGE_RELOAD");
						activity2.sendBroadcast(packageReloadIntent);
						log.info("=> send PACKAGE_RELOAD broadcast");
						Analytics.getInstance().logEvent("launcher_access", "send_package_reload", "reload_at_restore", 1L);
					}
				}, 2000);
			}
		}
	}

	/**
	 * Binds hidden-app cursor rows to grid cells. ColumnIndices is rebuilt whenever a non-null
	 * cursor arrives, so binding and the activity's row readers use positional indices. The
	 * loading flag changes isEmpty so the empty view is hidden while a load is in progress.
	 */
	final static class AppGridAdapter extends CursorAdapter {

		LayoutInflater inflater;
		Drawable defaultIcon;
		boolean loading;

		final class ColumnIndices {
			int packageIndex;
			int activityIndex;
			int labelIndex;
			int iconIndex;
			int rootHiddenIndex;
		}

		/**
		 * Holds nothing until the first non-null cursor arrives; a null cursor leaves the previous
		 * indices in place.
		 */
		ColumnIndices columns;

		public AppGridAdapter(final Context context) {
			// Starts with no cursor and flags 0, so the adapter neither requeries automatically
			// nor registers a content observer; new data arrives only through changeCursor.
			super(context, null, 0);
			inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			defaultIcon = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
			loading = true;
			cacheColumnIndices(null);
		}

		private void cacheColumnIndices(Cursor cursor) {
			if (cursor != null) {
				ColumnIndices columnIndices = new ColumnIndices();
				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
				// Because columns is assigned only after all five lookups succeed, a partial set
				// never replaces the cached one.
				columnIndices.packageIndex = cursor.getColumnIndexOrThrow("package");

				columnIndices.activityIndex = cursor.getColumnIndexOrThrow("activity");

				columnIndices.labelIndex = cursor.getColumnIndexOrThrow("label");

				columnIndices.iconIndex = cursor.getColumnIndexOrThrow("icon");

				columnIndices.rootHiddenIndex = cursor.getColumnIndexOrThrow("rootHidden");
				columns = columnIndices;
			}
		}

		/**
		 * Both changeCursor and swapCursor refresh the indices before calling super, so any bind
		 * triggered by the new cursor already uses its column positions.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			cacheColumnIndices(cursor);
			super.changeCursor(cursor);
		}

		@Override
		public Cursor swapCursor(Cursor newCursor) {
			cacheColumnIndices(newCursor);
			return super.swapCursor(newCursor);
		}

		@Override
		public void bindView(final View view, Context context, final Cursor cursor) {
			final AppViewHolder holder = (AppViewHolder) view.getTag();

			// The icon is decoded on every bind; a null or empty blob falls back to the system
			// default app icon.
			byte[] iconImage = cursor.getBlob(columns.iconIndex);
			if (iconImage != null && iconImage.length > 0) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(iconImage, 0, iconImage.length);
				holder.icon.setImageBitmap(bitmap);
			} else {
				holder.icon.setImageDrawable(defaultIcon);
			}

			// Copies the label into the holder's reused char buffer instead of allocating a
			// String; the buffer is reallocated when a label is longer than its 20 initial chars,
			// and sizeCopied bounds the text.
			cursor.copyStringToBuffer(columns.labelIndex, holder.nameBuffer);
			holder.name.setText(holder.nameBuffer.data, 0, holder.nameBuffer.sizeCopied);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup group) {
			// attachToRoot is false because the GridView adds the returned view itself.
			View view = inflater.inflate(R.layout.grid_item_app, group, false);
			AppViewHolder holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
			holder.name = (TextView) view.findViewById(R.id.tv_app_name);
			holder.nameBuffer = new CharArrayBuffer(20);
			view.setTag(holder);
			return view;
		}

		@Override
		public boolean isEmpty() {
			// While loading, the adapter never reports empty. After a load it reports empty only
			// when the cursor is null or has no rows.
			return !loading && super.isEmpty();
		}

		private final class AppViewHolder {
			ImageView icon;
			TextView name;
			CharArrayBuffer nameBuffer;
		}
	}

	/**
	 * onPreExecute sets the adapter's loading flag, doInBackground loads the cursor through
	 * AppManager, and onPostExecute clears the flag and binds the cursor, closing the old one. A
	 * cancelled task never binds its cursor; onCancelled closes it instead.
	 */
	private static final class LoadAppsTask extends AsyncTask<Void, Void, Cursor> {
		private WeakReference<MainActivity> activityRef;

		public LoadAppsTask(final MainActivity activity) {
			activityRef = new WeakReference<MainActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			MainActivity activity = activityRef.get();
			if (activity != null) {
				activity.gridAdapter.loading = true;
			}
		}

		@Override
		protected Cursor doInBackground(final Void... params) {
			MainActivity activity = activityRef.get();

			Cursor cursor = null;
			if (activity != null) {
				AppManager appManager = activity.hiddenAppManager;
				// Runs on the worker thread; the cursor is returned and handed to the adapter only
				// on the main thread.
				cursor = appManager.loadHiddenApps(activity);
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(final Cursor cursor) {
			MainActivity activity = activityRef.get();

			if (activity != null) {
				// loading is cleared before changeCursor, so the change notification evaluates
				// isEmpty against the loaded data.
				activity.gridAdapter.loading = false;
				activity.gridAdapter.changeCursor(cursor);
			}
		}

		@Override
		protected void onCancelled(final Cursor cursor) {
			// No adapter takes ownership of a cancelled result, so it is closed here to release
			// it.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Not cancelable, so it stays up until the task that showed it dismisses it by tag.
	 */
	public static final class WaitProgressDialog extends BaseDialogFragment {
		public static WaitProgressDialog newInstance() {
			WaitProgressDialog progressDialog = new WaitProgressDialog();
			progressDialog.setCancelable(false);
			return progressDialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(getContext());
			dialog.setMessage(getString(R.string.please_wait));
			dialog.setIndeterminate(true);
			return dialog;
		}
	}

	public static final class HideAppsFailedDialog extends BaseDialogFragment {
		public static HideAppsFailedDialog newInstance() {
			HideAppsFailedDialog f = new HideAppsFailedDialog();
			return f;
		}

		@Override
		public void onStart() {
			super.onStart();

			// Looked up in onStart because the dialog's views exist only after it is created;
			// LinkMovementMethod makes the links in the HTML message clickable.
			TextView messageTv = (TextView) getDialog().findViewById(R.id.tv_message);
			messageTv.setMovementMethod(LinkMovementMethod.getInstance());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.dialog_title_hide_apps_failed;
			// Html.fromHtml turns the markup in the string resource into styled text with links.
			builder.message = Html.fromHtml(getString(R.string.dialog_content_hide_apps_failed));

			builder.setPositiveButton(R.string.ok, null);

			return builder.create();
		}
	}

	/**
	 * Offers to hide again the app recorded as last unhidden. Hide, No and cancel each clear the
	 * stored package and activity names, so onStart does not remind again for that app.
	 */
	public static final class HideAgainRemindDialog extends BaseDialogFragment {
		public static HideAgainRemindDialog newInstance(String packageName, String activityName) {
			HideAgainRemindDialog f = new HideAgainRemindDialog();
			Bundle args = new Bundle();
			args.putString("packageName", packageName);
			args.putString("activityName", activityName);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			super.onCancel(dialog);
			AppPreferences.setUnhiddenPackageName(getContext(), null);
			AppPreferences.setUnhiddenActivityName(getContext(), null);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog dialog = null;
			String packageName = getArguments().getString("packageName");
			String activityName = getArguments().getString("activityName");
			// If the app can no longer be resolved, no dialog is built and null is returned.
			final AppInfo app = AppManager.getAppInfo(getContext().getPackageManager(), packageName, activityName);
			if (app != null) {
				String message = getString(R.string.dialog_content_hide_again_remind, app.getLabel());
				Drawable icon = app.getIcon(null);
				Context context = getContext();
				// scale the icon down to 48dp if it is larger
				if (icon != null && icon instanceof BitmapDrawable) {
					// Only the height is compared, and both sides are scaled by the same factor.
					// Example: if 48 dp is 144 px, a 192 × 96 icon scales by 0.75 to 144 × 72.
					int maxSize = DisplayUtils.dpToPx(context, 48.0F);
					Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
					int iconHeight = icon.getIntrinsicHeight();
					if (iconHeight > maxSize) {
						float scale = (float) maxSize / iconHeight;
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
								Math.round(icon.getIntrinsicWidth() * scale),
								Math.round(icon.getIntrinsicHeight() * scale), false);
						icon = new BitmapDrawable(getResources(), scaledBitmap);
					}
				}

				BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
						getContext());
				builder.titleResId = R.string.dialog_title_hide_again_remind;
				builder.icon = icon;
				builder.message = message;
				builder.setPositiveButton(R.string.hide, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						MainActivity activity = (MainActivity) getActivity();
						// The stored names are cleared as soon as the task starts, not after it
						// succeeds.
						new HideAppTask(activity, app).execute();
						AppPreferences.setUnhiddenPackageName(getContext(), null);
						AppPreferences.setUnhiddenActivityName(getContext(), null);
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						AppPreferences.setUnhiddenPackageName(getContext(), null);
						AppPreferences.setUnhiddenActivityName(getContext(), null);
					}
				});
				dialog = builder.create();
			}
			return dialog;
		}
	}

	/**
	 * Rate Now opens this package's market page and turns the prompt off for good. Later turns it
	 * off only when the checkbox is ticked, and ticking the box relabels the Later button.
	 */
	public static final class RateRecommendationDialog extends BaseDialogFragment {
		public static RateRecommendationDialog newInstance() {
			return new RateRecommendationDialog();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Activity activity = getActivity();
			View view = View.inflate(getContext(), R.layout.dialog_with_checkbox, null);
			final CheckBox neverShowCheckBox = (CheckBox) view.findViewById(R.id.cb_never_show_again);
			((TextView) view.findViewById(R.id.tv_content)).setText(R.string.dialog_content_rate_recommendation);

			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(activity);
			builder.titleResId = R.string.dialog_title_rate_recommendation;
			builder.view = view;
			builder.setPositiveButton(R.string.btn_rate_now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					MarketHelper.openAppInMarket(getContext(), getContext().getPackageName(), null, null, null);
					AppPreferences.setRateRecommendationNeverShow(activity);
				}
			});
			builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (neverShowCheckBox.isChecked()) {
						AppPreferences.setRateRecommendationNeverShow(activity);
					}
				}
			});
			final AlertDialog dialog = builder.create();

			neverShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// getButton returns the button only after the dialog is shown, which is always
					// the case by the time the user can tick the box.
					Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (isChecked) {
						negativeButton.setText(R.string.btn_never_show_again);
					} else {
						negativeButton.setText(R.string.later);
					}
				}
			});
			return dialog;
		}
	}

	public static final class UnhideFailedDialog extends DialogFragment {
		public static UnhideFailedDialog newInstance() {
			UnhideFailedDialog f = new UnhideFailedDialog();
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.dialog_title_unhide_app_failed;
			builder.messageResId = R.string.dialog_content_unhide_app_failed;

			builder.setPositiveButton(R.string.ok, null);
			return builder.create();
		}
	}

	/**
	 * The items and the prepared UnhideAppsTask are kept in fields, not in the empty arguments
	 * bundle. After the dialog is recreated both are null and the list adapter shows no rows.
	 */
	public static final class RelatedAppsDialog extends BaseDialogFragment {
		private List<AppComponentInfo> items;
		private UnhideAppsTask unhideTask;

		public static RelatedAppsDialog newInstance(
				List<AppComponentInfo> items,
				UnhideAppsTask unhideTask) {
			RelatedAppsDialog f = new RelatedAppsDialog();
			Bundle args = new Bundle();
			f.items = items;
			f.unhideTask = unhideTask;
			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_related_activity, null);

			RecyclerView listView = (RecyclerView) view.findViewById(R.id.lv_related_apps);
			w divider = new w(getContext());
			divider.a(ContextCompat.getDrawable(getActivity(), R.drawable.shape_horizon_line));
			listView.addItemDecoration(divider);

			listView.setLayoutManager(new LinearLayoutManager(getContext()));
			listView.setAdapter(new RelatedAppsAdapter(getContext(), items));

			TextView tvRelatedAppsPrompt = (TextView) view.findViewById(R.id.tv_related_apps_prompt);
			String msg = getString(R.string.dialog_content_related_apps_removed);
			tvRelatedAppsPrompt.setText(msg);

			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.title_related_apps;
			builder.setPositiveButton(R.string.th_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The prepared task runs only on confirmation. A dialog recreated by the system has
					// no task, so OK then only closes it.
					if (unhideTask != null) {
						unhideTask.execute();
					}
				}
			});
			builder.view = view;
			return builder.create();
		}
	}

	/**
	 * Shows one row per related component, with its label and decoded icon or the system default
	 * icon.
	 */
	public static final class RelatedAppsAdapter extends RecyclerView.Adapter {
		private List<AppComponentInfo> items;
		private Context context;

		static final class RelatedAppViewHolder extends RecyclerView.ViewHolder {
			ImageView icon;
			TextView name;

			RelatedAppViewHolder(View v) {
				super(v);
				icon = (ImageView) v.findViewById(R.id.iv_related_app_icon);
				name = (TextView) v.findViewById(R.id.tv_related_app_name);
			}
		}

		/**
		 * Private, so only RelatedAppsDialog creates it; items may be null, which getItemCount
		 * treats as zero rows.
		 */
		private RelatedAppsAdapter(Context context, List<AppComponentInfo> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
												int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_related_app, parent, false);
			RelatedAppViewHolder vh = new RelatedAppViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			RelatedAppViewHolder h = (RelatedAppViewHolder) holder;
			AppComponentInfo info = items.get(position);
			h.name.setText(info.label);
			if (info.icon != null) {
				// show icon
				h.icon.setImageBitmap(info.icon);
			} else {
				// use default icon
				h.icon
						.setImageDrawable(ContextCompat.getDrawable(
								context,
								android.R.drawable.sym_def_app_icon));
			}
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}
	}

	/**
	 * The action constants match positions in dialog_list_app_actions: 0 unhides and launches, 1
	 * unhides, 2 uninstalls. Both unhide choices pass root = true.
	 */
	public static final class AppActionsDialog extends DialogFragment {
		final int unhideAndLaunchAction = 0;
		final int unhideAction = 1;
		final int uninstallAction = 2;

		public static AppActionsDialog newInstance(
				String appName,
				String pkgName,
				String actName) {
			AppActionsDialog f = new AppActionsDialog();

			Bundle args = new Bundle();

			args.putString("appName", appName);
			args.putString("packageName", pkgName);
			args.putString("activityName", actName);

			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String appName = getArguments().getString("appName");
			final String pkgName = getArguments().getString("packageName");
			final String actName = getArguments().getString("activityName");

			final String[] items = getResources().getStringArray(R.array.dialog_list_app_actions);

			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.title = appName;
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// which is the position of the tapped list entry and is compared against the
					// constants above.
					if (which == unhideAction) {
						// do the unhide
						((MainActivity) getActivity()).unhideApp(pkgName, actName, appName, true, false);
					} else if (which == unhideAndLaunchAction) {
						((MainActivity) getActivity()).unhideApp(pkgName, actName, appName, true, true);
					} else if (which == uninstallAction) {
						((MainActivity) getActivity()).uninstallPackage(pkgName);
					}
				}
			});

			return builder.create();
		}
	}

	// for apps hidden by launcher
	public static final class AppLaunchOptionsDialog extends DialogFragment {
		/**
		 * For launcher-hidden apps: 0 launches through AppLaunchActivity without unhiding, 1
		 * unhides with root = false and launchAfter = false, and 2 uninstalls. Unhiding needs an
		 * installed launcher that is the default, and otherwise opens the matching reminder
		 * dialog.
		 */
		final int launchAction = 0;
		final int unhideAction = 1;
		final int uninstallAction = 2;

		/**
		 * A public no-argument constructor lets the framework recreate the fragment after process
		 * death.
		 */
		public AppLaunchOptionsDialog() {
		}

		public static AppLaunchOptionsDialog newInstance(
				String appName,
				String pkgName,
				String actName) {
			AppLaunchOptionsDialog f = new AppLaunchOptionsDialog();

			Bundle args = new Bundle();
			args.putString("appName", appName);
			args.putString("packageName", pkgName);
			args.putString("activityName", actName);

			f.setArguments(args);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String appName = getArguments().getString("appName");
			final String pkgName = getArguments().getString("packageName");
			final String actName = getArguments().getString("activityName");

			final String[] items = getResources().getStringArray(R.array.dialog_list_app_launcher_actions);

			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.title = appName;
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (which == launchAction) {
						// directly launch the hidden app
						String packageName = pkgName;
						String activityName = actName;

						AppComponentInfo target = new AppComponentInfo(packageName, activityName, appName);
						AppLaunchActivity.start(getActivity(), target);
					} else if(which == unhideAction) {
						if(!LauncherChecker.isLauncherInstalled(getActivity())) {
							// no launcher installed
							RemindInstallLauncherDialogFragment fragment = RemindInstallLauncherDialogFragment.newInstance();
							fragment.show(getActivity().getSupportFragmentManager(), "RemindInstallLauncherDialogFragment");
						} else if (!LauncherChecker.isDefaultLauncher(getActivity())) {
							// launcher is not default
							RemindSetDefaultLauncherDialogFragment fragment = RemindSetDefaultLauncherDialogFragment.newInstance();
							fragment.show(getActivity().getSupportFragmentManager(), "RemindSetDefaultLauncherDialogFragment");
						} else {
							// do the unhide
							((MainActivity) getActivity()).unhideApp(pkgName, actName, appName, false, false);
						}
					} else if (which == uninstallAction) {
						((MainActivity) getActivity()).uninstallPackage(pkgName);
					}
				}
			});

			return builder.create();
		}

	}

	/**
	 * Shown after the root check succeeds; it has only a message and an OK button.
	 */
	public static final class RootRequiredDialog extends BaseDialogFragment {
		public static RootRequiredDialog newInstance() {
			RootRequiredDialog f = new RootRequiredDialog();
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.messageResId = R.string.dialog_content_has_rooted;

			builder.setPositiveButton(R.string.ok, null);

			return builder.create();
		}
	}

	/**
	 * Yes deletes the backup folder, clears the restore flag and runs refreshDialogsAfterRestore.
	 * No and cancel both reopen RestoreBackupDataDialog, so the user returns to the
	 * restore-or-delete choice.
	 */
	public static final class ConfirmClearBackupDataDialog extends DialogFragment {
		public static ConfirmClearBackupDataDialog newInstance() {
			ConfirmClearBackupDataDialog f = new ConfirmClearBackupDataDialog();
			return f;
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			RestoreBackupDataDialog restoreBackupDataDialog = RestoreBackupDataDialog.newInstance();
			restoreBackupDataDialog.show(getFragmentManager(), "RestoreBackupDataDialogFragment");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.messageResId = R.string.dialog_content_confirm_clear_backup_data;

			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					BackupHost backupHost = BackupHost.getInstance();
					boolean cleared;
					if (backupHost.mBackupFolderPath == null) {
						BackupHost.log.warn("[clearBackupData] mBackupFolderPath is null!");
						cleared = false;
					} else {
						File backupFolder = new File(backupHost.mBackupFolderPath);
						if (backupFolder.exists()) {
							FileHelper.deleteRecursively(backupFolder);
						}
						// cleared is true whenever the folder path is known, including when the
						// folder did not exist; only a null path reports failure.
						cleared = true;
					}
					if (cleared) {
						Toast.makeText(getContext(), R.string.toast_clear_backup_data_succeeded, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), R.string.toast_clear_backup_data_failed, Toast.LENGTH_SHORT).show();
					}

					// set backup file checked flag to false
					AppPreferences.setShouldRestoreBackup(getContext(), false);

					// getActivity may return null if the fragment has already been detached, so
					// the follow-up checks run only when an activity is present.
					FragmentActivity activity = getActivity();
					if (activity != null) {
						MainActivity mainActivity = (MainActivity) activity;
						refreshDialogsAfterRestore(mainActivity);
					}
				}
			});

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					RestoreBackupDataDialog restoreBackupDataDialog = RestoreBackupDataDialog.newInstance();
					restoreBackupDataDialog.show(getFragmentManager(), "RestoreBackupDataDialogFragment");
				}
			});

			return builder.create();
		}
	}

	/**
	 * Check Now records root access and shows RootRequiredDialog when root is available. Otherwise
	 * it shows the launcher install or set-default reminder as needed. Every Check Now marks the
	 * root check as done, while Later only closes the dialog without recording it.
	 */
	public static final class CheckRootAvailableDialog extends BaseDialogFragment {
		public static CheckRootAvailableDialog newInstance() {
			CheckRootAvailableDialog f = new CheckRootAvailableDialog();
			return f;
		}

		@Override
		public void onStart() {
			super.onStart();

			TextView messageTv = (TextView) getDialog().findViewById(R.id.tv_message);
			messageTv.setMovementMethod(LinkMovementMethod.getInstance());
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.dialog_title_check_root_available;
			builder.message = Html.fromHtml(getString(R.string.dialog_content_check_root_available));

			builder.setPositiveButton(R.string.btn_check_now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					MainActivity activity = (MainActivity) getActivity();
					if (AppComponentManager.isRootAvailable(activity)) {
						AppPreferences.setRootAccessEnabled(activity);

						// show root available dialog
						RootRequiredDialog rootAvailableDialogFragment = RootRequiredDialog.newInstance();
						rootAvailableDialogFragment.show(activity.getSupportFragmentManager(), "RootAvailableDialogFragment");

						// analytics
						Analytics.getInstance().logEvent("root_access", "check_available", "check_at_launch", 1L);
					} else {
						boolean hasInstalledLauncher = LauncherChecker.isLauncherInstalled(activity);
						if(hasInstalledLauncher) {
							ActivityInfo launcherInfo = LauncherChecker.getDefaultLauncher(activity);
							log.info("Default Launcher =>"  + launcherInfo.packageName);
							boolean isDefaultLauncher = LauncherChecker.isDefaultLauncher(activity);
							if(!isDefaultLauncher) {
								// Showing launcher exists dialog.
								RemindSetDefaultLauncherDialogFragment remindSetDefaultLauncherDialogFragment = RemindSetDefaultLauncherDialogFragment
										.newInstance();
								remindSetDefaultLauncherDialogFragment.show(activity.getSupportFragmentManager(),
										"RemindSetDefaultLauncherDialogFragment");

							}
							// With a launcher installed, launcher availability is logged as 1 even
							// when that launcher is not the default.
							Analytics.getInstance().logEvent("root_access", "check_available", "check_at_launch", 0L);
							Analytics.getInstance().logEvent("launcher_access", "check_available", "check_at_launch", 1L);
						} else {
							// show install dialog
							RemindInstallLauncherDialogFragment remindInstallLauncherDialogFragment =
									RemindInstallLauncherDialogFragment.newInstance();
							remindInstallLauncherDialogFragment.show(activity.getSupportFragmentManager(),
									"RemindInstallLauncherDialogFragment");
							Analytics.getInstance().logEvent("root_access", "check_available", "check_at_launch", 0L);
							Analytics.getInstance().logEvent("launcher_access", "check_available", "check_at_launch", 0L);
						}
					}

					// set has checked availability to true
					AppPreferences.setRootAvailableChecked(getActivity());
				}
			});

			builder.setNegativeButton(R.string.later, null);

			return builder.create();
		}
	}

	/**
	 * Not cancelable, so the user must pick Restore or Delete; the Delete path can lead back here
	 * through ConfirmClearBackupDataDialog.
	 */
	public static final class RestoreBackupDataDialog extends BaseDialogFragment {
		public static RestoreBackupDataDialog newInstance() {
			RestoreBackupDataDialog f = new RestoreBackupDataDialog();
			f.setCancelable(false);
			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.dialog_title_restore_backup_data;
			builder.messageResId = R.string.dialog_content_restore_backup_data;

			builder.setPositiveButton(R.string.btn_restore_now, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					MainActivity activity = (MainActivity) getActivity();

					// check if has password or pin
					BackupHost backupHost = BackupHost.getInstance();
					// A non-empty lock secret in the backup means the password must be confirmed
					// before RestoreBackupTask runs. The restore flag is cleared on either path,
					// so cancelling the password dialog reopens this dialog now but not on the
					// next launch.
					backupHost.loadBackupLockInfo();
					String secureAnswer = backupHost.getBackupLockSecret();
					BackupHost.log.info("pin or password is set: " + !TextUtils.isEmpty(secureAnswer));
					if (!TextUtils.isEmpty(backupHost.getBackupLockSecret())) {
						// check password or pin before restore
						ConfirmPasswordDialog.newInstance(backupHost.getBackupLockType(), backupHost.getBackupLockSecret()).show(
								activity.getSupportFragmentManager(), "ConfirmPasswordDialogFragment");
					} else {
						// restore directly
						RestoreBackupTask restoreBackupTask = new RestoreBackupTask(activity);
						restoreBackupTask.execute();
					}

					// set backup file checked flag to false
					AppPreferences.setShouldRestoreBackup(getContext(), false);
				}
			});

			builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					ConfirmClearBackupDataDialog confirmClearBackupDataDialog = ConfirmClearBackupDataDialog.newInstance();
					MainActivity activity = (MainActivity) RestoreBackupDataDialog.this.getActivity();
					confirmClearBackupDataDialog.show(activity.getSupportFragmentManager(), "ConfirmClearBackupDataDialogFragment");
				}
			});

			return builder.create();
		}
	}

	/**
	 * The correct answer travels in the arguments. The positive button's click handling is
	 * replaced in onResume so a wrong entry keeps the dialog open and shakes the input. Cancelling
	 * reopens RestoreBackupDataDialog.
	 */
	public static final class ConfirmPasswordDialog extends BaseDialogFragment {
		public static ConfirmPasswordDialog newInstance(int type, String correctAnswer) {
			ConfirmPasswordDialog f = new ConfirmPasswordDialog();
			Bundle args = new Bundle();
			args.putInt("type", type);
			args.putString("correctAnswer", correctAnswer);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCancel(final DialogInterface dialog) {
			RestoreBackupDataDialog restoreBackupDataDialog = RestoreBackupDataDialog.newInstance();
			restoreBackupDataDialog.show(getFragmentManager(), "RestoreBackupDataDialogFragment");
		}

		@Override
		public void onResume() {
			super.onResume();
			// Done in onResume because the AlertDialog's buttons exist only after the dialog has
			// been shown in onStart.
			final AlertDialog alertDialog = (AlertDialog) getDialog();
			final EditText passwordInput = (EditText) getDialog().findViewById(R.id.et_password);
			final String correctAnswer = getArguments().getString("correctAnswer");

			Button okButton = alertDialog.getButton(
					DialogInterface.BUTTON_POSITIVE);
			// Setting a View listener on the button replaces AlertDialog's own click handling, so
			// the dialog closes only through the explicit dismiss after a match.
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					String answer = passwordInput.getText().toString();
					// PasswordChecker decides whether the typed answer matches the stored secret;
					// on a match the restore starts and the dialog closes.
					if (PasswordChecker.check(answer, correctAnswer)) {
						// restore directly
						MainActivity activity = (MainActivity) getActivity();
						RestoreBackupTask restoreBackupTask = new RestoreBackupTask(activity);
						restoreBackupTask.execute();

						alertDialog.dismiss();
					} else {
						Animation shake = AnimationUtils.loadAnimation(
								getContext(), R.anim.shake);
						passwordInput.startAnimation(shake);
					}
				}
			});
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			@SuppressLint("InflateParams")
			View view = View.inflate(getContext(), R.layout.dialog_confirm_password, null);

			BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(
					getContext());
			builder.titleResId = R.string.dialog_title_confirm_password;
			builder.view = view;

			// The empty listener still makes the OK button appear; its behaviour is supplied in
			// onResume.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
				}
			});

			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Runs the root and launcher checks again after a restore or a cleared backup, with no
	 * what's-new, restore or rate branches. Unlike onCreate, it marks the root check as done as
	 * soon as the check dialog is shown.
	 */
	static void refreshDialogsAfterRestore(MainActivity activity) {
		boolean hasShown = false;

		// rest dialog
		if (AppPreferences.shouldCheckRootAvailable(activity)
				&& !AppPreferences.isRootAccessEnabled(activity)
				&& AppComponentManager.isRootCheckSupported(activity)) {
			CheckRootAvailableDialog checkRootAvailableDialog = CheckRootAvailableDialog.newInstance();
			checkRootAvailableDialog.show(
					activity.getSupportFragmentManager(), "CheckRootAvailableDialogFragment");
			hasShown = true;

			// set has shown version
			AppPreferences.setRootAvailableChecked(activity);

			// Marks dialogShown so a later onStart does not show the enter ad over the root-check
			// dialog.
			activity.dialogShown = true;
		}

		// if not has root, check if it has launcher available
		if (!hasShown && !AppPreferences.isRootAccessEnabled(activity)) {
			// no launcher installed
			if (!LauncherChecker.isLauncherInstalled(activity)) {
				// show install launcher dialog
				RemindInstallLauncherDialogFragment fragment = RemindInstallLauncherDialogFragment.newInstance();
				fragment.show(activity.getSupportFragmentManager(), "RemindInstallLauncherDialogFragment");
			} else if (!LauncherChecker.isDefaultLauncher(activity)) {
				// launcher is not default
				RemindSetDefaultLauncherDialogFragment fragment = RemindSetDefaultLauncherDialogFragment.newInstance();
				fragment.show(activity.getSupportFragmentManager(), "RemindSetDefaultLauncherDialogFragment");
			}
		}
	}

	// Version management for apps to run their code once on install or version upgrade
	public static final class AppVersionHelper {

		/**
		 * Checks whether it is first launch - i.e. no version code is recorded yet
		 *
		 * @return true on first launch
		 */
		public static boolean isFirstLaunch(final Context ctx) {
			// A stored version code of 0 means markVersionLaunched has not yet recorded any
			// version.
			return AppPreferences.getVersionCode(ctx) == 0;
		}

		/**
		 * Returns versionCode of this app release
		 *
		 * @return versionCode, or -1 if it couldn't be read
		 */
		public static int getCurrentVersionCode(final Context ctx) {
			// -1 is returned when the package info can't be read; the update check in onCreate
			// requires a value of 0 or more.
			int version = -1;
			PackageManager manager = ctx.getPackageManager();
			try {
				version = manager.getPackageInfo(ctx.getPackageName(),
						0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				log.error("get version code failed", e);
			}

			return version;
		}

		/**
		 * Records the current version code as launched.
		 *
		 * @return true if the current version was already recorded or has been recorded now
		 */
		public static boolean markVersionLaunched(final Context ctx) {
			boolean recorded = false;
			PackageManager manager = ctx.getPackageManager();
			int version;
			try {
				version = manager.getPackageInfo(ctx.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				// If this package's info can't be read, nothing is written and false is returned.
				return recorded;
			}
			// The write happens only when the stored code differs. Example: stored 8, current 9
			// returns setVersionCode's result for 9, while stored 9 returns true with no write.
			if (AppPreferences.getVersionCode(ctx) == version
					|| AppPreferences.setVersionCode(ctx, version)) {
				recorded = true;
			}
			return recorded;
		}
	}

}
