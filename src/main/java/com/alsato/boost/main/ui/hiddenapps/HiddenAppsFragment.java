/*
 * Runs the hidden-apps tab: a four-column grid of hidden launcher entries, a button to add more,
 * and a gate that hides the grid behind a pin check while a lock is configured. Its presenter
 * drives it through the AppLockView callbacks, which mostly open one of the nested dialog
 * fragments below. Those dialogs hold no reference to this fragment: each looks it up again
 * through MainActivity.getHiddenAppsFragment() and then calls the fragment or its presenter. Two
 * fields, hasUnhidden and hiddenAppCount, decide what updateViews shows. Results from child
 * screens come back to onActivityResult under request codes 1, 20 and 21.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.fragment.BaseMvpFragment;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.main.reminder.MainBoostPageChecker;
import com.alsato.boost.main.ui.activity.MainActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.contract.AppLockContract;
import com.alsato.boost.main.ui.presenter.HiddenAppsPresenter;
import com.welvelix.apphider.R;
import com.welvelix.apphider.apps.AppPreferences;
import com.welvelix.apphider.apps.BackupHelper;
import com.welvelix.apphider.apps.HiddenAppHelper;
import com.welvelix.apphider.apps.LauncherHelper;
import com.welvelix.apphider.apps.LockState;
import com.welvelix.apphider.apps.PatternPasswordUtils;
import com.welvelix.apphider.model.HiddenApp;
import com.welvelix.apphider.ui.activities.AddAppActivity;
import com.welvelix.apphider.ui.activities.AppHiderChooseLockPinActivity;
import com.welvelix.apphider.ui.activities.AppHiderConfirmLockPinActivity;
import com.welvelix.apphider.ui.adapters.AppListAdapter;
import com.welvelix.apphider.ui.adapters.HiddenAppAdapter;
import com.welvelix.apphider.ui.dialog.ConfirmActionDialogFragment;
import com.welvelix.apphider.ui.dialog.CrossPromotionDialogFragment;
import com.welvelix.apphider.ui.dialog.ProgressDialogFragment2;
import com.welvelix.apphider.ui.dialog.RetrievePasswordDialogFragment;
import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.mvp.view.MvpFragment;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.fab.FloatingActionButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds HiddenAppsPresenter as the presenter behind presenterHolder; every presenter call in this
 * file, including those made by the nested dialogs, goes through presenterHolder.get().
 */
@RequiresPresenter(HiddenAppsPresenter.class)
public class HiddenAppsFragment extends BaseMvpFragment<AppLockContract.AppLockPresenter>
        implements AppLockContract.AppLockView {

    private static final ThLogger sLog = ThLogger.forClass(HiddenAppsFragment.class);

    /**
     * Returns a new anonymous TabInfo on every call; its title resource is the same one
     * onActivityCreated puts in the title bar, so both must change together.
     */
    public static ThinkTabActivity.TabInfo createTabInfo() {
        return new ThinkTabActivity.TabInfo() {
            @Override
            public int getIcon() {
                // Each API range has its own icon pair; getSelectedIcon below must follow the
                // same split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.ex;
                } else {
                    return R.drawable.kb;
                }
            }

            @Override
            public int getSelectedIcon() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.ey;
                } else {
                    return R.drawable.kc;
                }
            }

            @Override
            public int getTitle() {
                return R.string.v4;
            }

            @Override
            public String getTabTag() {
                // Fixed tag string this tab reports to the tab host; it is returned as a constant
                // and not derived from anything else.
                return "HiddenApps";
            }
        };
    }

    /**
     * The view fields below are assigned in onCreateView; titleBar and bgView are also used by
     * onActivityCreated and applyTheme, so those must run after the view is created.
     */
    private TitleBar titleBar;
    private ProgressBar progressBar;
    private TextView summaryText;
    private ColorfulBgView bgView;

    /**
     * Grid adapter created in onCreateView; it starts in its loading state and showItems later
     * swaps in the real entries and clears that state.
     */
    private HiddenAppAdapter adapter;
    private FloatingActionButton addAppFab;
    /**
     * emptyHintView and listContainer are switched as a pair by updateViews: in each branch one is
     * VISIBLE and the other GONE.
     */
    private View emptyHintView;
    private View listContainer;

    /**
     * Only ever set to true, by a confirmed pin under request code 20. While false and a lock is
     * configured, updateViews shows the hint instead of the list.
     */
    private boolean hasUnhidden = false;
    /**
     * Starts the pin confirmation under request code 20; a RESULT_OK there is what flips
     * hasUnhidden.
     */
    private Button confirmButton;
    /**
     * Size of the last list given to showItems, or 0 when that list was null; it stays 0 until the
     * first showItems call and only feeds the summary text in updateViews.
     */
    private int hiddenAppCount = 0;

    /**
     * Builds the whole tab view in one pass: grid, progress bar, add button, gate views and
     * confirm button, then runs updateViews once so the lock gate applies before any list has
     * arrived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dk, container, false);

        titleBar = (TitleBar) view.findViewById(R.id.rc);
        bgView = (ColorfulBgView) view.findViewById(R.id.bb);
        summaryText = (TextView) view.findViewById(R.id.ts);
        View emptyView = view.findViewById(R.id.w_);
        ThinkRecyclerView recyclerView = (ThinkRecyclerView) view.findViewById(R.id.ns);
        // The grid's own size does not depend on its contents, so the recycler view can skip
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        // Four columns; each hidden entry takes one cell, so e.g. nine entries fill two full rows
        // plus one cell of a third.
        GridLayoutManager lm = new GridLayoutManager(view.getContext(), 4);
        recyclerView.setLayoutManager(lm);
        adapter = new HiddenAppAdapter(getActivity());
        adapter.setItemClickListener(gridItemClickListener);
        // The loading flag stays on until showItems delivers the first list, so the adapter does
        // not present an empty result before the presenter has answered.
        adapter.setLoading(true);
        recyclerView.setEmptyView(emptyView, adapter);
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) view.findViewById(R.id.dw);
        // Indeterminate spinner shown while the first list loads; showItems hides it with GONE and
        // nothing here shows it again.
        progressBar.setIndeterminate(true);

        addAppFab = (FloatingActionButton) view.findViewById(R.id.fk);
        assert addAppFab != null;
        addAppFab.setIcon(R.drawable.jn);
        addAppFab.setRecyclerView(recyclerView);
        addAppFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from AddAppActivity resumes this fragment, but onResume only re-runs
                // updateViews and does not ask the presenter for a new list.
                startActivity(new Intent(getContext(), AddAppActivity.class));
            }
        });

        emptyHintView = view.findViewById(R.id.gh);
        listContainer = view.findViewById(R.id.ku);
        // Runs before the first list, so hiddenAppCount is still 0; with a lock configured the
        // summary starts with the fixed R.string.v5 text.
        updateViews();
        confirmButton = (Button) view.findViewById(R.id.ck);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppHiderConfirmLockPinActivity.class);
                // The pin screen's result comes back to this fragment's onActivityResult under
                // code 20, where it is routed through the host activity.
                startActivityForResult(intent, 20);
            }
        });
        return view;
    }

    /**
     * Configures the title bar and initial colours; it reads titleBar and bgView, so it relies on
     * onCreateView having already filled those fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<TitleBar.ButtonItem> menuItems = new ArrayList<>();
        // Exactly one title bar button is added: the app wall entry when the boost-page check
        // returns true, otherwise the settings entry.
        if (MainBoostPageChecker.getInstance(getContext()).shouldShowMainBoostPage()) {
            menuItems.add(
                    new TitleBar.ButtonItem(new TitleBar.IconInfo(R.drawable.e2),
                            new TitleBar.TextInfo(R.string.et),
                            new TitleBar.OnTitleButtonClickListener() {
                                @Override
                                public void onTitleButtonClick() {
                                    Intent intent = new Intent(getContext(), ThinkAppWallActivity.class);
                                    intent.putExtra("title_elevation", 0);
                                    startActivity(intent);
                                }
                            }
                    )
            );
        } else {
            menuItems.add(
                    new TitleBar.ButtonItem(new TitleBar.IconInfo(R.drawable.en),
                            new TitleBar.TextInfo(R.string.u8),
                            new TitleBar.OnTitleButtonClickListener() {
                                @Override
                                public void onTitleButtonClick() {
                                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                                    startActivity(intent);
                                }
                            })
            );
        }

        // The chained setters only take effect through the apply() call at the end; later colour
        // changes in applyTheme go through applyConfigure instead.
        TitleBar.Configure titleConfigure = titleBar.getConfigure();
        titleConfigure
                .setMenuItems(menuItems)
                .setTitle(TitleBar.TitleMode.View, R.string.v4)
                .setElevation(0)
                .apply();

        // Starts with the low-usage colour scheme; showItem can replace it later with any other
        // scheme through applyTheme.
        MemoryUsageColors muc = MemoryUsageColors.getInstance();
        applyTheme(muc.getLowColors());
    }

    /**
     * Paints background, title bar and status bar with the scheme's first colour only. bgView is
     * given that colour for both of its values, so the background is a single colour, and the
     * title bar change needs applyConfigure to show.
     */
    private void applyTheme(MemoryUsageColors.ColorScheme colors) {
        bgView.setColors(colors.first, colors.first);
        titleBar.getConfigure().setBackgroundColor(colors.first);
        titleBar.applyConfigure();
        setStatusBarColor2(colors.first);
    }

    @Override
    public void showItem(MemoryUsageColors.ColorScheme scheme) {
        applyTheme(scheme);
    }

    /**
     * Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
     * status bar colour; it also does nothing while the fragment has no activity.
     */
    private void setStatusBarColor2(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Re-checks the lock on every resume, so a lock set or cleared on another screen changes the
     * hint-or-list choice when the user comes back to this tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Each tap opens one of two option dialogs, chosen by rootHidden: root-hidden entries get
     * UnhideRootAppDialog, others UnhideAppInLauncherDialog. Both receive label, package and
     * activity as strings and rebuild a HiddenApp from them, so they never hold the tapped object.
     */
    private HiddenAppAdapter.OnItemClickListener gridItemClickListener
            = new HiddenAppAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, HiddenApp lockItem) {
            sLog.logDebug("==> onGridItemClick, position=" + position);
            FragmentActivity activity = getActivity();
            // A null entry or a detached fragment ends the tap silently; no dialog can be shown
            // without an activity.
            if (lockItem == null || activity == null) {
                return;
            }

            // The label is resolved here because the dialogs only get strings in their arguments
            // and would otherwise need the HiddenApp to look it up.
            final String appName = lockItem.getLabel(activity);
            String aPackageName = lockItem.packageName;
            String aActivityName = lockItem.activityName;
            if (!lockItem.rootHidden) {
                UnhideAppInLauncherDialog.newInstance(appName, aPackageName, aActivityName)
                        .showSafely(activity, "UnhideAppInLauncherDialogFragment");
            } else {
                UnhideRootAppDialog.newInstance(appName, aPackageName, aActivityName)
                        .showSafely(activity, "UnhideAppDialogFragment");
            }
        }
    };

    @Override
    public void showEmpty() {
        // Shows the unhiding progress dialog; hideLoading finds and dismisses it by the same tag
        // string, so the two strings must stay equal.
        if (getActivity() != null) {
            ProgressDialogFragment2.newInstance()
                    .showSafely(getActivity(), "UnHidingProgressDialogFragment");
        }
    }

    @Override
    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Dismissal goes by tag, so a dialog shown under any other tag is left open.
            FormatUtils.dismissDialog(activity, "UnHidingProgressDialogFragment");
        }
    }

    @Override
    public void showItems(List<HiddenApp> aiList) {
        // Order matters: the count is stored before updateViews so the summary uses the new value.
        // Example: three apps with a lock configured and hasUnhidden false give the plural summary
        // formatted with 3; a null or empty list gives the R.string.v5 text.
        progressBar.setVisibility(View.GONE);
        adapter.setLoading(false);
        adapter.setAppEntries(aiList);
        adapter.notifyDataSetChanged();
        // A null list counts as zero rather than failing, though the adapter still receives the
        // null as passed.
        hiddenAppCount = aiList != null ? aiList.size() : 0;
        updateViews();
    }

    // ################DIALOG CALLBACKS

    @Override
    public void showRemoveDone() {
        // Presenter callback that shows the unhide notice dialog; it does nothing while the
        // fragment is detached.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UnhideAppDialog
                .newInstance()
                .showSafely(activity, "UnhideAppDialogFragment");
    }

    @Override
    public void showStart() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Short toast only; no view state changes here.
        Toast.makeText(activity, R.string.y4, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDone() {
        // Starts the restore-backup loop: RestoreBackupDataDialog cannot be cancelled, and its
        // decline path leads to ConfirmClearBackupDataDialog, which reopens it when declined or
        // cancelled.
        RestoreBackupDataDialog.newInstance().showSafely(getActivity(), "RestoreBackupDataDialogFragment");
    }

    @Override
    public void showSelected() {
        // Shows the help dialog, whose positive button asks the presenter to dismissDialog.
        HiddenAppsHelpDialog.newInstance().showSafely(getActivity(), "CheckRootAvailableDialogFragment");
    }

    @Override
    public void showCancel() {
        // Informational dialog with a single button that only closes it.
        RootAvailableDialog.newInstance().showSafely(getActivity(), "RootAvailableDialogFragment");
    }

    @Override
    public void hideProgress() {
        // Uses the same tag as the install check in UnhideAppInLauncherDialog, so both paths share
        // one fragment tag for this dialog.
        CrossPromotionDialogFragment.newInstance().showSafely(getActivity(), "RemindInstallLauncherDialogFragment");
    }

    @Override
    public void showRetry() {
        // Same tag as the default-launcher check in UnhideAppInLauncherDialog, so the presenter
        // and that dialog share one fragment tag.
        ConfirmActionDialogFragment.newInstance().showSafely(getActivity(), "RemindSetDefaultLauncherDialogFragment");

    }


    @Override
    public void showMessage(String packageName, String activityName) {
        // Only one hide-again reminder exists at a time: when a fragment with that tag is already
        // attached the new request is dropped, even if it names a different package.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("hideAppAgainRemindDialog");
        if (dialog != null) {
            return;
        }

        HideAppAgainRemindDialog
                .newInstance(packageName, activityName)
                .showSafely(getActivity(), "hideAppAgainRemindDialog");
    }

    @Override
    public void showRefresh() {
        // Loads backup preferences first, then reads the lock type and the backed-up pin or
        // password; both go into ConfirmPasswordDialog's arguments as the answer to check.
        // LockState is used here only for its context.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LockState lockState = new LockState(activity);
        BackupHelper backupHelper = BackupHelper.getInstance();
        backupHelper.loadPreferencesFromBackup();
        int backupLockType = AppPreferences.getLockType(lockState.context);
        String correctAnswer = backupHelper.getBackupPinOrPassword();
        ConfirmPasswordDialog
                .newInstance(backupLockType, correctAnswer)
                .showSafely(activity, "ConfirmPasswordDialogFragment");
    }


    @Override
    public void showSortDone() {
        // The tip dialog's positive button starts pin setup under request code 21 through this
        // fragment, so the result arrives in onActivityResult.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        SetPasswordTipDialog
                .newInstance()
                .showSafely(activity, "SetPasswordTipDialogFragment");
    }

    @Override
    public void setLoading(boolean b) {
        // Shows one of two toasts picked by the flag; no progress view or adapter state changes
        // here.
        if (b) {
            Toast.makeText(getActivity(), R.string.xx, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.xw, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showItemUpdated(HiddenApp app, List<HiddenApp> sameNormalActivities, boolean isSelected) {
        // The dialog keeps these values in plain fields, not in its arguments, so it depends on
        // being created by this call.
        RemindMultipleAppsDialog
                .newInstance(app, sameNormalActivities, isSelected)
                .showSafely(getActivity(), "RemindMultipleAppsToUnHideDialogFragment");
    }

    /**
     * 移除已隐藏的App
     */
    public void unhideApp(HiddenApp ali, boolean calledInIcon) {
        // Passes true as the third argument; RemindMultipleAppsDialog calls updateLockItem
        // directly with false. calledInIcon is forwarded unchanged: the root dialog passes true
        // for its first option and false for its second.
        presenterHolder.get().updateLockItem(ali, calledInIcon, true);
    }


    /**
     * Launches the hidden entry's activity directly by component, in a new task; used by the
     * launcher dialog's first option. A missing activity only logs and shows a toast.
     */
    @Override
    public void showError(String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sLog.logErrorWithTrace("start activity failed", e);
            Toast.makeText(getActivity(), R.string.y1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While a lock is configured and hasUnhidden is false, the hint and summary replace the list.
     * Otherwise the list is shown.
     */
    private void updateViews() {
        // Lock state is read fresh on every call, so a lock removed elsewhere shows the list on
        // the next call even though hasUnhidden is still false.
        final boolean lockConfigured = new LockState(getActivity()).isLockConfigured();
        if (!hasUnhidden && lockConfigured) {
            emptyHintView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            summaryText.setVisibility(View.VISIBLE);
            // Example: hiddenAppCount 3 picks the quantity form for 3 and formats 3 into it; 0
            // falls to the fixed R.string.v5 text instead.
            if (hiddenAppCount > 0) {
                String summaryContent = requireActivity()
                        .getResources().getQuantityString(R.plurals.b, hiddenAppCount, hiddenAppCount);
                summaryText.setText(summaryContent);
            } else {
                summaryText.setText(R.string.v5);
            }
        } else {
            emptyHintView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            // In the list branch only the summary's text changes; its visibility is left as it
            // was.
            summaryText.setText(R.string.vd);
        }
    }

    // 20: lock pin confirmed, 21: lock pin chosen, 1: uninstall screen closed
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20 comes from confirmButton's pin confirmation. On RESULT_OK, hasUnhidden becomes
        // true, and nothing in this class sets it back. From then on updateViews shows the list.
        if (requestCode == 20) {
            // Result handling is handed to the host, which must be a BaseActivity or the cast
            // throws ClassCastException; the host then calls back with an int result.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).handleActivityResult(requestCode, resultCode, data,
                        new BaseActivity.ActivityResultCallback() {
                            @Override
                            public void onResult(int result) {
                                if (result == Activity.RESULT_OK) {
                                    hasUnhidden = true;
                                    updateViews();
                                }
                            }
                        });
            }
        } else if (requestCode == 21 && getActivity() != null) {
            ((BaseActivity) getActivity()).handleActivityResult(requestCode, resultCode, data,
                    new BaseActivity.ActivityResultCallback() {
                        @Override
                        public void onResult(int result) {
                            // After a new pin is chosen under code 21, the recovery tip is shown
                            // only when recovery is not yet configured; any other result shows
                            // nothing.
                            if (result == Activity.RESULT_OK
                                    && !new LockState(getActivity()).isRecoveryConfigured()) {
                                RetrievePasswordDialogFragment.newInstance()
                                        .showSafely(getActivity(), "remind_set_retrieve_password_tip");
                            }
                        }
                    });
        }
        // Code 1 comes from uninstallApp; resultCode is not checked, so the presenter refreshes
        // after the uninstall screen closes either way.
        if (requestCode == 1) {
            if (getActivity() != null) {
                presenterHolder.get().refresh();
                return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Opens the system uninstall screen; the result comes back with request code 1
    public void uninstallApp(String packageName) {
        // ACTION_DELETE takes a package: URI; e.g. "com.example.app" becomes
        // "package:com.example.app", and the result comes back under code 1.
        Uri uri = Uri.parse("package:" + packageName);
        startActivityForResult(new Intent(Intent.ACTION_DELETE, uri), 1);
    }

    /**
     * Options dialog for root-hidden entries. Each choice finds the fragment again through
     * MainActivity and calls it, so nothing happens when the host has no such fragment at that
     * moment.
     */
    public static final class UnhideRootAppDialog extends BaseDialogFragment<MainActivity> {
        public static UnhideRootAppDialog newInstance(String appName, String aPackageName, String aActivityName) {
            UnhideRootAppDialog dialog = new UnhideRootAppDialog();
            Bundle args = new Bundle();
            args.putString("appName", appName);
            args.putString("packageName", aPackageName);
            args.putString("activityName", aActivityName);
            // Always true for this dialog; the launcher variant stores false, and the value
            // becomes HiddenApp.rootHidden when the entry is rebuilt.
            args.putBoolean("isRootHidden", true);
            dialog.setArguments(args);
            return dialog;
        }

        /**
         * Positions in the R.array.e list; the array's item order must match these three indices
         * or the actions swap.
         */
        final int firstOption = 0;
        final int secondOption = 1;
        final int thirdOption = 2;

        @Override
        public Dialog onCreateDialog() {
            String appName = getArguments().getString("appName");
            final String packageName = getArguments().getString("packageName");
            final String activityName = getArguments().getString("activityName");
            final boolean rootHidden = getArguments().getBoolean("isRootHidden");
            // The option labels come from this string array, and their count and order set which
            // indices onClick can receive.
            String[] options = requireActivity().getResources().getStringArray(R.array.e);
            AlertDialog alertDialog = new Builder(getContext())
                    .setTitle(appName)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }

                            // The cast assumes the host is MainActivity; a null fragment from the
                            // lookup ends the click.
                            HiddenAppsFragment mvpFragment = ((MainActivity) getActivity()).getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            HiddenApp option = new HiddenApp(packageName, activityName, rootHidden);
                            // Index 1 unhides with calledInIcon false, index 0 with true, and
                            // index 2 opens the uninstall screen; any other index does nothing.
                            if (which == secondOption) {
                                mvpFragment.unhideApp(option, false);
                            } else if (which == firstOption) {
                                mvpFragment.unhideApp(option, true);
                            } else if (which == thirdOption) {
                                mvpFragment.uninstallApp(packageName);
                            }
                        }
                    })
                    .create();
            return alertDialog;
        }
    }

    /**
     * Options dialog for entries hidden through the launcher, with the same lookup path back to
     * the fragment as the root variant.
     */
    public static final class UnhideAppInLauncherDialog extends BaseDialogFragment<MainActivity> {
        public static UnhideAppInLauncherDialog newInstance(String appName, String aPackageName, String aActivityName) {
            UnhideAppInLauncherDialog dialog = new UnhideAppInLauncherDialog();
            Bundle args = new Bundle();
            args.putString("appName", appName);
            args.putString("packageName", aPackageName);
            args.putString("activityName", aActivityName);
            args.putBoolean("isRootHidden", false);
            dialog.setArguments(args);
            return dialog;
        }

        final int firstOption = 0;
        final int secondOption = 1;
        final int thirdOption = 2;

        @Override
        public Dialog onCreateDialog() {
            String appName = getArguments().getString("appName");
            final String packageName = getArguments().getString("packageName");
            final String activityName = getArguments().getString("activityName");
            final boolean rootHidden = getArguments().getBoolean("isRootHidden");

            // Uses R.array.f; its item order must match the three indices checked in onClick.
            String[] options = requireActivity().getResources().getStringArray(R.array.f);
            AlertDialog alertDialog = new Builder(getContext())
                    .setTitle(appName)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            HiddenAppsFragment mvpFragment = ((MainActivity) getActivity()).getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            HiddenApp option = new HiddenApp(packageName, activityName, rootHidden);
                            // Index 0 opens the app through showError without unhiding it; index 1
                            // unhides only after both launcher checks pass; index 2 uninstalls.
                            if (which == firstOption) {
                                mvpFragment.showError(option.packageName, option.activityName);
                            } else if (which == secondOption) {
                                // Each failed check shows its reminder and returns, so unhideApp
                                // runs only when the launcher is installed and is also the
                                // default.
                                if (!LauncherHelper.isLauncherInstalled((Context) activity)) {
                                    CrossPromotionDialogFragment.newInstance()
                                            .showSafely(activity, "RemindInstallLauncherDialogFragment");
                                    return;
                                }

                                if (!LauncherHelper.isDefaultLauncher(activity)) {
                                    ConfirmActionDialogFragment.newInstance()
                                            .showSafely(activity, "RemindSetDefaultLauncherDialogFragment");
                                    return;
                                }
                                mvpFragment.unhideApp(option, false);
                            } else if (which == thirdOption) {
                                mvpFragment.uninstallApp(packageName);
                            }
                        }
                    })
                    .create();
            return alertDialog;
        }
    }

    /**
     * Its inputs live in plain fields rather than in the arguments Bundle, so a recreated instance
     * has them null and onCreateDialog falls back to createDefaultDialog.
     */
    public static final class RemindMultipleAppsDialog extends BaseDialogFragment<MainActivity> {
        private HiddenApp app;
        private List<HiddenApp> apps;
        private boolean enabled;

        public static RemindMultipleAppsDialog newInstance(HiddenApp lockItem, List<HiddenApp> sameNormalActivities, boolean isSelected) {
            RemindMultipleAppsDialog dialog = new RemindMultipleAppsDialog();
            dialog.app = lockItem;
            dialog.apps = sameNormalActivities;
            dialog.enabled = isSelected;
            // An empty Bundle is set; nothing is read back from the arguments.
            dialog.setArguments(new Bundle());
            return dialog;
        }

        @Override
        public Dialog onCreateDialog() {
            final FragmentActivity activity = getActivity();
            // Missing activity or inputs give the base class's default dialog instead of the list.
            if (activity == null || app == null || apps == null) {
                return createDefaultDialog();
            }

            View view = getActivity().getLayoutInflater().inflate(R.layout.cy, null);
            RecyclerView appList = (RecyclerView) view.findViewById(R.id.l0);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.gj));
            appList.addItemDecoration(itemDecoration);
            appList.setLayoutManager(new LinearLayoutManager(getContext()));
            // Lists the entries passed in as sameNormalActivities, one row per entry, separated by
            // the custom divider.
            appList.setAdapter(new AppListAdapter(getContext(), apps));
            TextView msgView = (TextView) view.findViewById(R.id.uu);
            String message = getString(R.string.h0);
            msgView.setText(message);
            Builder builder = new Builder(getContext())
                    .setTitle(R.string.x3)
                    .setPositiveButton(R.string.qt, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getActivity() == null) {
                                return;
                            }

                            MvpFragment mvpFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            // Re-checks app because the field could be null by the time the button
                            // is pressed; confirming passes the stored app and flag with false as
                            // the third argument.
                            if (app == null) {
                                return;
                            }

                            ((AppLockContract.AppLockPresenter) mvpFragment.presenterHolder.get())
                                    .updateLockItem(app, enabled, false);
                        }
                    });
            builder.setCustomView(view);
            return builder.create();
        }
    }

    /**
     * Restore prompt. Accepting re-enables the lock through the presenter and clears the
     * restore-check flag; declining opens ConfirmClearBackupDataDialog. Within these dialogs the
     * loop ends only through one of the two positive buttons.
     */
    public static final class RestoreBackupDataDialog extends BaseDialogFragment<MainActivity> {
        public static RestoreBackupDataDialog newInstance() {
            RestoreBackupDataDialog dialog = new RestoreBackupDataDialog();
            // Back and outside taps cannot close it, so the user must pick one of the two buttons.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog() {
            return new Builder(getContext())
                    .setTitle(R.string.j8)
                    .setMessage(R.string.h3)
                    .setPositiveButton(R.string.c6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() == null) {
                                return;
                            }

                            MvpFragment mvpFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            ((AppLockContract.AppLockPresenter) mvpFragment.presenterHolder.get())
                                    .setLockEnabled(true);
                            // The restore-check flag is cleared on both exits of the loop: here
                            // and after clearing backup data in ConfirmClearBackupDataDialog.
                            AppPreferences.setCheckRestore(getContext(), false);
                        }
                    })
                    .setNegativeButton(R.string.f6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() == null) {
                                return;
                            }

                            HiddenAppsFragment hiddenAppsFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (hiddenAppsFragment == null) {
                                return;
                            }
                            // Shown through the fragment's activity, which is the same activity
                            // this dialog already checked.
                            ConfirmClearBackupDataDialog
                                    .newInstance()
                                    .showSafely(hiddenAppsFragment.getActivity(), "ConfirmClearBackupDataDialogFragment");
                        }
                    })
                    .create();
        }
    }

    /**
     * Tip to set a password; its positive button starts pin setup from the fragment, not from the
     * dialog, so result code 21 reaches HiddenAppsFragment.onActivityResult.
     */
    public static final class SetPasswordTipDialog extends BaseDialogFragment<MainActivity> {
        public static SetPasswordTipDialog newInstance() {
            return new SetPasswordTipDialog();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public Dialog onCreateDialog() {
            return new Builder(getContext())
                    .setTitle(R.string.j_)
                    .setMessage(R.string.h5)
                    .setPositiveButton(R.string.c7, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }

                            HiddenAppsFragment mvpFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            Intent intent = new Intent(activity, AppHiderChooseLockPinActivity.class);
                            // Called on the fragment rather than on this dialog so the result goes
                            // to the fragment's onActivityResult.
                            mvpFragment.startActivityForResult(intent, 21);
                        }
                    })
                    .setNegativeButton(R.string.o8, null)
                    .create();
        }
    }


    /**
     * Informational dialog; its button has no listener and only closes it.
     */
    public static final class RootAvailableDialog extends BaseDialogFragment {
        public static RootAvailableDialog newInstance() {
            return new RootAvailableDialog();
        }

        @Override
        public Dialog onCreateDialog() {
            return new Builder(getContext())
                    .setTitle(R.string.j2)
                    .setMessage(R.string.gv)
                    .setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null)
                    .create();
        }
    }

    /**
     * Help dialog whose message is built from HTML; its positive button asks the presenter to
     * dismissDialog.
     */
    public static final class HiddenAppsHelpDialog extends BaseDialogFragment<MainActivity> {
        public static HiddenAppsHelpDialog newInstance() {
            return new HiddenAppsHelpDialog();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs in onResume because the dialog's views only exist once it has been built;
            // LinkMovementMethod lets links in the HTML message be tapped.
            TextView messageTextView = (TextView) getDialog().findViewById(R.id.u7);
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public Dialog onCreateDialog() {
            return new Builder(getContext())
                    .setTitle(R.string.iu)
                    .setMessage(Html.fromHtml(getString(R.string.gp)))
                    .setPositiveButton(R.string.bq, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (getActivity() == null) {
                                return;
                            }

                            MvpFragment mvpFragment = ((MainActivity) getActivity()).getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            ((AppLockContract.AppLockPresenter) mvpFragment.presenterHolder.get())
                                    .dismissDialog();
                        }
                    })
                    .setNegativeButton(R.string.o8, null)
                    .create();
        }
    }

    /**
     * Confirms clearing backup data. Declining or cancelling reopens RestoreBackupDataDialog, so
     * the restore question is asked again.
     */
    public static final class ConfirmClearBackupDataDialog extends BaseDialogFragment<MainActivity> {
        public static ConfirmClearBackupDataDialog newInstance() {
            return new ConfirmClearBackupDataDialog();
        }

        @Override
        public Dialog onCreateDialog() {
            return new Builder(getContext())
                    .setMessage(R.string.gq)
                    .setPositiveButton(R.string.zk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() == null) {
                                return;
                            }

                            HiddenAppsFragment mvpFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (mvpFragment == null) {
                                return;
                            }
                            // The toast depends on whether cleanup reported success; the
                            // restore-check flag is cleared in both cases.
                            boolean cleanupResult = BackupHelper.getInstance().cleanupBackupData();
                            if (cleanupResult) {
                                Toast.makeText(mvpFragment.getContext(),
                                        R.string.xm, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mvpFragment.getContext(),
                                        R.string.xl, Toast.LENGTH_SHORT).show();
                            }
                            AppPreferences.setCheckRestore(mvpFragment.getContext(), false);
                        }
                    })
                    .setNegativeButton(R.string.q6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reopens the restore prompt through the fragment manager directly,
                            // under the same tag showDone uses.
                            RestoreBackupDataDialog.newInstance()
                                    .show(getFragmentManager(), "RestoreBackupDataDialogFragment");
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling behaves like declining: the restore prompt comes back.
            RestoreBackupDataDialog.newInstance()
                    .show(getFragmentManager(), "RestoreBackupDataDialogFragment");
        }
    }

    /**
     * Notice dialog shown by showRemoveDone; its button only closes it.
     */
    public static final class UnhideAppDialog extends BaseDialogFragment {
        public static UnhideAppDialog newInstance() {
            return new UnhideAppDialog();
        }

        @Override
        public Dialog onCreateDialog() {
            AlertDialog alertDialog = new Builder(getContext())
                    .setTitle(R.string.ja)
                    .setMessage(R.string.h6)
                    .setPositiveButton(R.string.qt, (DialogInterface.OnClickListener) null)
                    .create();
            return alertDialog;
        }
    }

    /**
     * Offers to hide an app again. Positive, negative and cancel each clear the stored reminder
     * package and activity preferences, so the stored reminder is gone whichever way the dialog
     * closes.
     */
    public static final class HideAppAgainRemindDialog extends BaseDialogFragment<MainActivity> {
        public static HideAppAgainRemindDialog newInstance(String packageName, String activityName) {
            HideAppAgainRemindDialog dialog = new HideAppAgainRemindDialog();

            Bundle args = new Bundle();
            args.putString("packageName", packageName);
            args.putString("activityName", activityName);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);

            AppPreferences.setHideAgainRemindPackage(getContext(), null);
            AppPreferences.setHideAgainRemindActivity(getContext(), null);
        }

        @Override
        public Dialog onCreateDialog() {
            final String packageName = getArguments().getString("packageName");
            final String activityName = getArguments().getString("activityName");
            final PackageManager packageManager = getContext().getPackageManager();
            final HiddenAppHelper.SelectableAppInfo appInfo =
                    HiddenAppHelper.getAppInfo(packageManager, packageName, activityName);
            // Returns null when no app info is found for the package and activity.
            if (appInfo == null) {
                return null;
            }

            String content = getString(R.string.gw, appInfo.getLabel());
            Drawable icon = appInfo.getIcon(null);
            Context context = getContext();
            // Only bitmap icons taller than 48dp are scaled, keeping the aspect ratio. Example: at
            // 3x density 48dp is 144px; a 192×192 icon gets factor 0.75 and becomes 144×144, while
            // icons up to 144px high stay as they are.
            if (icon != null && icon instanceof BitmapDrawable) {
                int viewWidth = DisplayUtils.dpToPx(context, 48.0F);
                Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                int iconHeight = icon.getIntrinsicHeight();
                if (iconHeight > viewWidth) {
                    float ScaleUnit = (float) viewWidth / (float) iconHeight;
                    int w = Math.round(icon.getIntrinsicWidth() * ScaleUnit);
                    int h = Math.round(icon.getIntrinsicHeight() * ScaleUnit);
                    // The false argument turns off bitmap filtering when scaling.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
                    icon = new BitmapDrawable(requireActivity().getResources(), scaledBitmap);
                }
            }
            Builder builder = new Builder(getContext())
                    .setTitle(R.string.j3);
            // The icon is set through the builder's field directly rather than through a setter
            // call.
            builder.iconDrawable = icon;
            return builder
                    .setMessage(content)
                    .setPositiveButton(R.string.mk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() == null) {
                                return;
                            }
                            MvpFragment hiddenAppsFragment = ((MainActivity) getActivity())
                                    .getHiddenAppsFragment();
                            if (hiddenAppsFragment == null) {
                                return;
                            }

                            ((AppLockContract.AppLockPresenter) hiddenAppsFragment.presenterHolder.get())
                                    .openLockItem(appInfo);
                            AppPreferences.setHideAgainRemindPackage(getContext(), null);
                            AppPreferences.setHideAgainRemindActivity(getContext(), null);
                        }
                    })
                    .setNegativeButton(R.string.q6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.setHideAgainRemindPackage(getContext(), null);
                            AppPreferences.setHideAgainRemindActivity(getContext(), null);
                        }
                    })
                    .create();
        }
    }

    /**
     * Checks a typed answer against the backed-up pin or password from showRefresh. A match
     * disables the lock through the presenter and closes the dialog; a mismatch shakes the input
     * and keeps the dialog open. Cancelling reopens RestoreBackupDataDialog.
     */
    public static final class ConfirmPasswordDialog extends BaseDialogFragment<MainActivity> {
        public static ConfirmPasswordDialog newInstance(int backupLockType, String correctAnswer) {
            ConfirmPasswordDialog dialog = new ConfirmPasswordDialog();
            Bundle args = new Bundle();
            args.putInt("type", backupLockType);
            args.putString("correctAnswer", correctAnswer);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // super.onStart() has already shown the dialog, so its buttons exist and can be
            // rewired here.
            final AlertDialog alertDialog = ((AlertDialog) getDialog());
            final EditText answerInput = (EditText) getDialog()
                    .findViewById(R.id.er);
            final String correctAnswer = getArguments().getString("correctAnswer");
            // Replacing the positive button's click handler stops the dialog from closing on every
            // tap; it closes only through the dismiss() call below.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String answer = answerInput.getText().toString();
                    // The comparison is done by PatternPasswordUtils on the raw typed text and the
                    // stored answer.
                    boolean equal = PatternPasswordUtils.isPatternEqual(correctAnswer, answer);
                    if (equal) {
                        if (getActivity() == null) {
                            return;
                        }

                        MvpFragment uHiddenAppsFragment = ((MainActivity) getActivity())
                                .getHiddenAppsFragment();
                        if (uHiddenAppsFragment == null) {
                            return;
                        }
                        ((AppLockContract.AppLockPresenter) uHiddenAppsFragment.presenterHolder.get())
                                .setLockEnabled(false);
                        alertDialog.dismiss();
                    } else {
                        // A wrong answer only plays the shake animation on the input; the typed
                        // text is left in place.
                        Animation shake = AnimationUtils.loadAnimation(getContext(),
                                R.anim.aa);
                        answerInput.startAnimation(shake);
                    }
                }
            });
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling sends the user back to the restore prompt instead of leaving the lock
            // state unresolved.
            RestoreBackupDataDialog.newInstance()
                    .show(getFragmentManager(), "RestoreBackupDataDialogFragment");
        }

        @Override
        public Dialog onCreateDialog() {
            // The custom layout must contain the R.id.er EditText that onStart looks up.
            final View customView = View.inflate(getContext(),
                    R.layout.ct, null);
            return new Builder(getContext())
                    .setTitle(R.string.iw)
                    .setCustomView(customView)
                    .setPositiveButton(R.string.qt, new DialogInterface.OnClickListener() {

                        // Left empty: onStart replaces the button's click handling, so this
                        // listener is not the one that runs on a tap.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
        }
    }
}
