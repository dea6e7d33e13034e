/*
 * Screen that scans for groups of similar photos, lists them in a three-column grid, lets the user
 * pick photos to delete and shows the result of the deletion. The presenter reports back through
 * the view methods: onScanStart and showScanProgress for the scan, showPhotoGroupsWithSize once it
 * ends, then showCleaningFile, showCleanProgress and showCleanResult while photos are cleaned. The
 * adapter holds the groups and the selection, and its listener keeps the bottom clean button in
 * step with the selected count and size. Cleaning always goes through
 * ConfirmCleanPhotosDialogFragment, which calls the presenter only when the positive button is
 * pressed.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.AppConfig;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoGroupsAdapter;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.alsato.boost.similarphoto.ui.view.PreparingScanView;
import com.welvelix.apphider.R;
import com.welvelix.common.track.EventTracker;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RequiresPresenter(SimilarPhotoMainPresenter.class)
public class SimilarPhotoMainActivity extends ExitOnStopActivity<SimilarPhotoContract.SimilarPhotoPresenter>
        implements SimilarPhotoContract.SimilarPhotoView {

    /**
     * Tag under which the cleaning progress dialog is added, so that later progress updates and
     * the final dismiss can find the same fragment.
     */
    private static final String CLEAN_PHOTOS_PROGRESS_DIALOG_TAG = "clean_photos_progress_dialog";

    private static final int REQUEST_CODE_SLIDE_PHOTO = 27;

    private View preparingContainerView;
    private com.alsato.boost.similarphoto.ui.view.PreparingScanView preparingScanView;
    private TextView scanTipTextView;
    private ProgressBar progressBar;
    /**
     * Package-private so the nested confirm dialog can read the current groups and selection when
     * its positive button is pressed.
     */
    SimilarPhotoGroupsAdapter adapter;
    private View bottomBarView;
    private Button cleanButton;
    private View emptyView;
    TextView cleanedCountText;
    ImageView animatedImageView;

    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Elapsed-realtime mark set in onScanStart and read only by the debug timing toast.
     */
    private long scanStartTime;

    CheckBox selectAllCheckBox;
    View cleanResultView;

    /**
     * Receives adapter events: a group tap opens that group, a group's clean action asks for
     * confirmation, and any selection change updates the bottom bar.
     */
    private final SimilarPhotoGroupsAdapter.Listener adapterListener = new SimilarPhotoGroupsAdapter.Listener() {
        @Override
        public final void onGroupClicked(int groupPosition, PhotoGroup group) {
            SimilarPhotoImageViewActivity.start(SimilarPhotoMainActivity.this, group, groupPosition);
        }

        @Override
        public final void onGroupCleanClicked(int groupPosition, PhotoGroup group) {
            // A group with nothing selected is ignored, so no confirm dialog appears with a zero
            // count.
            if (group.selectedPhotos.isEmpty()) {
                return;
            }

            // Sums the byte sizes of the selected photos for the dialog text; for example, three
            // photos of 2,000,000 bytes each give 6,000,000.
            long totalSize = 0;
            Set<SimilarPhoto> selectedSimilarPhotos = group.selectedPhotos;
            for (SimilarPhoto similarPhoto : selectedSimilarPhotos) {
                totalSize += similarPhoto.size;
            }

            // Passes the group position so the dialog can fetch the group again from the adapter
            // at the moment of confirmation.
            ConfirmCleanPhotosDialogFragment confirmDialogFragment = ConfirmCleanPhotosDialogFragment
                    .newGroupInstance(selectedSimilarPhotos.size(), totalSize, groupPosition);
            confirmDialogFragment.showSafely(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
        }

        @Override
        public final void onSelectionChanged(int count, long size) {
            // With no selection the button is disabled and select-all is unchecked; with a
            // selection select-all is left as it is, so it can stay unchecked after a partial
            // selection.
            if (count <= 0) {
                cleanButton.setText(R.string.cx);

                cleanButton.setEnabled(false);

                selectAllCheckBox.setChecked(false);
            } else {
                String buttonText = getString(R.string.bs, count, SizeFormatter.formatSize(size));
                cleanButton.setText(buttonText);

                cleanButton.setEnabled(true);
            }
        }
    };

    /**
     * Shows the tip under the scan animation; posted with a delay in onScanStart and removed when
     * the scan view is hidden.
     */
    private final Runnable showScanTipRunnable = new Runnable() {
        @Override
        public final void run() {
            scanTipTextView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bu);

        List<com.welvelix.common.ui.view.TitleBar.ButtonItem> configItems = new ArrayList<>();
        // Adds one icon-and-text button to the title bar that opens the settings screen.
        configItems.add(new com.welvelix.common.ui.view.TitleBar.ButtonItem(
                new com.welvelix.common.ui.view.TitleBar.IconInfo(
                        R.drawable.eg),
                new com.welvelix.common.ui.view.TitleBar.TextInfo(R.string.si),
                new com.welvelix.common.ui.view.TitleBar.OnTitleButtonClickListener() {
                    @Override
                    public void onTitleButtonClick() {
                        ((SimilarPhotoMainActivity) getContext())
                                .startActivity(new Intent(getContext(), SimilarPhotosSettingsActivity.class));
                    }
                }));

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.x_)
                .setRightButtonInfoList(configItems)
                .setBackButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        preparingContainerView = findViewById(R.id.ni);
        preparingScanView = preparingContainerView.findViewById(R.id.me);
        scanTipTextView = preparingContainerView.findViewById(R.id.uk);

        ThinkRecyclerView similarPhotoGroupsRecyclerView = findViewById(R.id.nx);
        similarPhotoGroupsRecyclerView.setHasFixedSize(true);
        similarPhotoGroupsRecyclerView.setItemAnimator(null);
        // Three columns; the span lookup below decides how wide each adapter item is.
        final GridLayoutManager manager = new GridLayoutManager(null, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Photo items take one cell, other items fill the whole row
                if (adapter.isPhotoItem(position)) {
                    return 1;
                }

                // Non-photo items return the full span count (3), so each takes a whole row, while
                // each photo fills one of the three cells.
                return manager.getSpanCount();
            }
        });
        similarPhotoGroupsRecyclerView.setLayoutManager(manager);
        // The listener must be attached before the adapter is set, or early selection callbacks
        // would have no receiver.
        adapter = new SimilarPhotoGroupsAdapter(this);
        adapter.listener = adapterListener;
        similarPhotoGroupsRecyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.w_);

        progressBar = findViewById(R.id.dw);
        progressBar.setIndeterminate(true);

        bottomBarView = findViewById(R.id.w1);
        selectAllCheckBox = bottomBarView.findViewById(R.id.cv);
        View selectAllWrapper = bottomBarView.findViewById(R.id.wo);
        // The wrapper flips the checkbox first, then acts on its new state: checked selects every
        // photo, unchecked clears each group.
        selectAllWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                selectAllCheckBox.toggle();
                if (selectAllCheckBox.isChecked()) {
                    adapter.selectAll();
                    adapter.notifyDataSetChanged();
                } else {
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        PhotoGroup group = adapter.getGroup(i);
                        group.unselectAll();
                    }

                    // The adapter's running totals are zeroed by hand because unselectAll only
                    // changes the groups; notifySelectionChanged then reports the new totals to
                    // the listener above.
                    adapter.selectedCount = 0;
                    adapter.selectedSize = 0;
                    adapter.notifySelectionChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        cleanButton = bottomBarView.findViewById(R.id.bp);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Collects the selection across all groups and totals its size the same way as the
                // per-group clean action, but uses the non-group dialog variant.
                Set<SimilarPhoto> selectedSimilarPhotos = adapter.getSelectedPhotos();

                long totalSize = 0;
                for (SimilarPhoto similarPhoto : selectedSimilarPhotos) {
                    totalSize += similarPhoto.size;
                }

                ConfirmCleanPhotosDialogFragment confirmDialogFragment = ConfirmCleanPhotosDialogFragment
                        .newInstance(selectedSimilarPhotos.size(), totalSize);
                confirmDialogFragment.showSafely(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
            }
        });

        cleanResultView = findViewById(R.id.nl);
        cleanedCountText = findViewById(R.id.v7);
        animatedImageView = findViewById(R.id.im);
    }

    /**
     * One ad config object shared by the ad shown in onStart and the result screen launched after
     * the clean animation.
     */
    TaskResultAdConfig taskResultId = new TaskResultAdConfig("I_SimilarPhotosTaskResult");


    @Override
    public void onStart() {
        super.onStart();

        TaskResultActivity.showAd(this, taskResultId);
    }

    boolean isAnimating = false;

    @Override
    public void onBackPressed() {
        // While the clean result animation and its follow-up delay run, back presses are swallowed
        // so the activity is not closed mid-sequence.
        if (!isAnimating) {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the slide-photo screen, the list is rebound and the selection totals
        // recomputed, since photos may have been selected or unselected there.
        if (requestCode == REQUEST_CODE_SLIDE_PHOTO) {
            adapter.notifyDataSetChanged();
            adapter.refreshSelection();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onScanStart() {
        preparingContainerView.setVisibility(View.VISIBLE);
        preparingScanView.startScanAnimation();
        // The tip appears only if the scan is still running after 8 seconds; both scan-ending
        // methods remove this callback.
        scanTipTextView.postDelayed(showScanTipRunnable, 8000);

        bottomBarView.setVisibility(View.GONE);

        // Monotonic clock, so the debug duration is not affected by changes to the wall clock.
        scanStartTime = SystemClock.elapsedRealtime();

        // ScanProgress is an inner class of the adapter, so it is built through the adapter
        // instance; a scanning entry at 0 percent is shown at once.
        SimilarPhotoGroupsAdapter.ScanProgress scanProgress = adapter.new ScanProgress();
        scanProgress.scanning = true;
        scanProgress.progress = 0;
        adapter.setScanProgress(scanProgress);
        adapter.scanStarted = true;
    }

    @Override
    public final void onScanFinished() {
        preparingScanView.stopScanAnimation();
        scanTipTextView.removeCallbacks(showScanTipRunnable);
        preparingContainerView.setVisibility(View.GONE);
    }

    @Override
    public final void showScanProgress(int totalCount, int finishCount) {
        // Integer percent, truncated; for example 37 of 120 gives 3700 / 120 = 30. totalCount must
        // be positive, as integer division by zero throws ArithmeticException.
        int percent = finishCount * 100 / totalCount;
        SimilarPhotoGroupsAdapter.ScanProgress scanProgress = adapter.new ScanProgress();
        scanProgress.scanning = true;
        scanProgress.progress = percent;
        adapter.setScanProgress(scanProgress);
    }

    @Override
    public final void showPhotoGroups(List<PhotoGroup> similarPhotoGroups) {
        progressBar.setVisibility(View.GONE);
        adapter.setPhotoGroups(similarPhotoGroups);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showNoPhotos() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showPhotoGroupsWithSize(List<PhotoGroup> similarPhotoGroups, long totalSize) {
        // Repeats the scan-ending steps of onScanFinished so the scan view is hidden whichever of
        // the two is called.
        preparingScanView.stopScanAnimation();
        scanTipTextView.removeCallbacks(showScanTipRunnable);
        preparingContainerView.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        // The scan is over: a fresh ScanProgress that is not scanning takes the progress row away.
        adapter.setScanProgress(adapter.new ScanProgress());

        // With no groups only the total size and the empty view are shown, and the bottom bar
        // stays hidden from onScanStart.
        if (similarPhotoGroups.isEmpty()) {
            adapter.setTotalSize(totalSize);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setPhotoGroups(similarPhotoGroups);
            adapter.setTotalSize(totalSize);
            // Every photo starts selected, and the select-all checkbox is checked to match.
            adapter.selectAll();
            adapter.notifyDataSetChanged();
            bottomBarView.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(true);
        }

        if (AppConfig.isDebugEnabled(this)) {
            // Elapsed milliseconds turned into whole seconds; for example 12,345 ms gives 12 s.
            long costTimeMills = SystemClock.elapsedRealtime() - scanStartTime;
            Toast.makeText(this, "Find Complete, " + costTimeMills / 1000 + "s",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void showCleaningFile(String filename, int total) {
        // Opens the progress dialog under the shared tag, with its maximum set to the number of
        // files to clean.
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.fb)
                .setMaxValue(total)
                .setMessage(filename)
                .show(getSupportFragmentManager(), CLEAN_PHOTOS_PROGRESS_DIALOG_TAG);
    }

    @Override
    public final void showCleanProgress(int deletedCount) {
        ProgressDialogFragment progressDialogFragment =
                (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(CLEAN_PHOTOS_PROGRESS_DIALOG_TAG);
        // If no dialog is found under the tag, the progress update is dropped.
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(deletedCount);
        }
    }

    @Override
    public final void showCleanResult(List<PhotoGroup> similarPhotoGroups, long totalSize, final int count) {
        // The progress dialog is closed before the list is rebuilt from the remaining groups.
        dismissDialogFragment(CLEAN_PHOTOS_PROGRESS_DIALOG_TAG);

        if (similarPhotoGroups.isEmpty()) {
            // No groups remain, so the adapter's list is cleared and the empty view replaces the
            // bottom bar.
            adapter.setPhotoGroups((List<PhotoGroup>) null);
            adapter.setTotalSize(totalSize);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.GONE);
        } else {
            adapter.setPhotoGroups(similarPhotoGroups);
            adapter.setTotalSize(totalSize);
            adapter.notifyDataSetChanged();
            bottomBarView.setVisibility(View.VISIBLE);
        }

        // The result animation starts half a second later, and only if the activity is not already
        // finishing by then.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing())
                    showCleanResultAnimation(count);
            }
        }, 500L);
    }

    /**
     * Scales the image from 0 to 1 over 500 ms; isAnimating is true from the start until half a
     * second after the end, when the result screen is launched and the overlay is hidden a second
     * later.
     */
    private void showCleanResultAnimation(final int count) {
        cleanResultView.setVisibility(View.VISIBLE);
        cleanedCountText.setText(getString(R.string.fh, count));
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                animatedImageView.setScaleX(value);
                animatedImageView.setScaleY(value);
            }
        });
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // Clears isAnimating before the finishing check, so back presses work again even
                // when the launch is skipped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        isAnimating = false;
                        if (isFinishing())
                            return;

                        TaskResultMessage resultItem =
                                new TaskResultMessage(getString(R.string.x_),
                                        getString(R.string.fh, count));
                        // The same ad config as in onStart and the image that was just animated
                        // are passed to the result screen.
                        TaskResultActivity.launch(
                                SimilarPhotoMainActivity.this,
                                8,
                                resultItem, taskResultId, animatedImageView);

                        // The overlay is hidden a second after the launch, so it stays visible
                        // while the result screen opens.
                        cleanResultView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cleanResultView.setVisibility(View.GONE);
                            }
                        }, 1000L);

                    }
                }, 500);
            }
        });
        animator.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Confirmation dialog for cleaning: clean_group tells whether it covers one group, found by
     * group_position, or the whole selection; count and size only fill the text.
     */
    public static final class ConfirmCleanPhotosDialogFragment extends BaseDialogFragment<SimilarPhotoMainActivity> {

        public static ConfirmCleanPhotosDialogFragment newInstance(int count, long size) {
            ConfirmCleanPhotosDialogFragment fragment = new ConfirmCleanPhotosDialogFragment();
            // Values travel in the argument bundle, so they are still there when the fragment is
            // recreated.
            Bundle args = new Bundle();
            args.putBoolean("clean_group", false);
            args.putInt("count", count);
            args.putLong("size", size);
            fragment.setArguments(args);
            return fragment;
        }

        public static ConfirmCleanPhotosDialogFragment newGroupInstance(int count, long size, int groupPosition) {
            ConfirmCleanPhotosDialogFragment fragment = new ConfirmCleanPhotosDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("clean_group", true);
            args.putInt("group_position", groupPosition);
            args.putInt("count", count);
            args.putLong("size", size);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            // Both factory methods set arguments; a fragment made without them would fail here.
            assert arguments != null;

            int count = arguments.getInt("count");
            long size = arguments.getLong("size");

            View view = View.inflate(getContext(), R.layout.cs, null);
            TextView contentTextView = view.findViewById(R.id.uz);
            TextView makeSureTextView = view.findViewById(R.id.vf);

            contentTextView.setText(getString(R.string.g6, count));
            makeSureTextView.setText(getString(R.string.gd, SizeFormatter.formatSize(size)));

            BaseDialogFragment.Builder builder = new BaseDialogFragment.Builder(getContext())
                    .setTitle(R.string.ix);
            builder.customView = view;
            return builder
                    .setPositiveButton(R.string.cx, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The activity is looked up at click time and may be null if the
                            // fragment is no longer attached, in which case nothing is cleaned.
                            SimilarPhotoMainActivity activity = (SimilarPhotoMainActivity) getActivity();
                            if (activity != null) {
                                if (arguments.getBoolean("clean_group")) {
                                    int groupPosition = arguments.getInt("group_position");
                                    // The group is read from the adapter again by position, so the
                                    // photos cleaned are the ones selected at confirmation time.
                                    PhotoGroup photoGroup = activity.adapter.getGroup(groupPosition);
                                    Set<SimilarPhoto> selectedSimilarPhotos = photoGroup.selectedPhotos;

                                    activity.presenterDelegate.getPresenter().cleanPhotos(selectedSimilarPhotos);
                                    // Records the clean as an analytics event, sending a range
                                    // formatted from the number of photos rather than the exact
                                    // count.
                                    EventTracker.getInstance().sendEvent("clean_similar_photos",
                                            EventTracker.EventParams.withValue(
                                                    AppHelper.formatCountRange(selectedSimilarPhotos.size())));
                                } else {
                                    // Whole-selection path: the adapter's current selection across
                                    // all groups is passed to the presenter and tracked the same
                                    // way.
                                    Set<SimilarPhoto> selectedSimilarPhotos = activity.adapter.getSelectedPhotos();
                                    activity.presenterDelegate.getPresenter()
                                            .cleanPhotos(selectedSimilarPhotos);
                                    EventTracker.getInstance().sendEvent("clean_similar_photos",
                                            EventTracker.EventParams.withValue(
                                                    AppHelper.formatCountRange(selectedSimilarPhotos.size())));
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cc, null)
                    .create();
        }
    }
}
