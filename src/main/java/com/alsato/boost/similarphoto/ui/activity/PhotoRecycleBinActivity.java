/*
 * Shows photos held in the recycle bin as expandable groups in a three-column grid and lets the
 * user restore or permanently delete the selected ones. onCreate wires the title bar, grid and
 * buttons, disables both buttons while no adapter exists and asks the presenter to refreshData.
 * The presenter answers through showPhotoGroups, which builds a fresh adapter, and selection
 * changes come back through adapterListener to re-run updateButtons. Restore goes straight to the
 * presenter, while delete first passes through ConfirmDeletePhotosDialogFragment. The presenter
 * then reports progress through the show and finish callbacks, which find their dialogs by the
 * tags delete_photos_progress_dialog and restore_photos_progress_dialog.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.alsato.boost.similarphoto.ui.adapter.PhotoGroupAdapter;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.welvelix.apphider.R;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkItemAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;
import java.util.Set;

@RequiresPresenter(PhotoRecycleBinPresenter.class)
public class PhotoRecycleBinActivity extends ExitOnStopActivity<PhotoRecycleBinContract.RecycleBinPresenter>
        implements PhotoRecycleBinContract.RecycleBinView {

    private ThinkRecyclerView recyclerView;
    private View emptyView;

    private Button deleteButton;
    private Button restoreButton;

    /**
     * Null until the first showPhotoGroups call and replaced on each later call, so a refresh
     * drops any selection; left package-private because ConfirmDeletePhotosDialogFragment reads
     * its selectedPhotos.
     */
    PhotoGroupAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);

        TitleBar titleBar = findViewById(R.id.rc);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.x2).setBackButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        // Group header rows take all 3 spans and photos take 1, so a group of 5 photos shows as a
        // full-width header, then a row of 3 and a row of 2.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Each group spans the whole row
                if (adapter.isGroupPosition(position)) {
                    return layoutManager.getSpanCount();
                }

                // Child View takes a single cell
                return 1;
            }
        });
        recyclerView = findViewById(R.id.sf);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new ThinkItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.na);

        deleteButton = findViewById(R.id.bu);
        restoreButton = findViewById(R.id.cb);

        // Opens the confirmation only when something is selected; the delete itself is requested
        // from the dialog's positive button.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CollectionUtils.isNullOrEmpty(adapter.selectedPhotos)) {
                    ConfirmDeletePhotosDialogFragment dialogFragment = ConfirmDeletePhotosDialogFragment.newInstance();
                    dialogFragment.showSafely(PhotoRecycleBinActivity.this, "ConfirmDeletePhotosPermanentlyDialogFragment");
                }
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is enabled only while at least one photo is selected (see
                // updateButtons), and the adapter's own selection set is handed to the presenter.
                Set<RecycledPhoto> photos = adapter.selectedPhotos;
                presenterHolder.getPresenter().restorePhotos(photos);

                // Logs the restore with the selected count passed through
                // AppHelper.formatCountRange, not the raw number.
                CallbackRegistry.getInstance().sendEvent("restore_similar_photos", CallbackRegistry.EventParam.of(AppHelper.formatCountRange(photos.size())));
            }
        });

        // Runs before any groups arrive, while adapter is still null, so both buttons start
        // disabled.
        updateButtons();

        PhotoRecycleBinContract.RecycleBinPresenter presenter = presenterHolder.getPresenter();
        presenter.refreshData();
    }

    /**
     * Both buttons follow one rule: enabled only when an adapter exists and its selection is
     * non-null and non-empty.
     */
    private void updateButtons() {
        if (adapter == null) {
            deleteButton.setEnabled(false);
            restoreButton.setEnabled(false);
            return;
        }

        boolean anyPhotoSelected = !CollectionUtils.isNullOrEmpty(adapter.selectedPhotos);
        deleteButton.setEnabled(anyPhotoSelected);
        restoreButton.setEnabled(anyPhotoSelected);
    }

    @Override
    public void showPhotoGroups(List<RecycledPhotoGroup> groups) {
        adapter = new PhotoGroupAdapter(groups);
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);
        List<? extends ExpandableGroup> allGroups = adapter.getGroups();
        if (allGroups != null) {
            // Toggle each group, from the last one to the first
            for (int i = allGroups.size() - 1; i >= 0; i--) {
                // Going backwards means the rows each toggle adds or removes come after every
                // group still waiting, so the positions of those groups do not shift mid-loop.
                adapter.toggleGroup(allGroups.get(i));
            }
        }

        // A null or empty list shows the empty view; the adapter is still attached, just with no
        // rows.
        emptyView.setVisibility(CollectionUtils.isNullOrEmpty(groups) ? View.VISIBLE : View.GONE);

        updateButtons();

        // A new list ends any running delete or restore display, so either progress dialog still
        // open is closed here.
        dismissDialogFragment("delete_photos_progress_dialog");
        dismissDialogFragment("restore_photos_progress_dialog");
    }

    /**
     * Opens a new dialog with totalCount as its maximum and the file name as its message; later
     * steps update it through showDeleteProgress.
     */
    @Override
    public void showDeletingFile(String fileName, int totalCount) {
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.fb).setMax(totalCount)
                .setMessage(fileName)
                .show(getSupportFragmentManager(), "delete_photos_progress_dialog");
    }

    /**
     * Updates are dropped when no fragment is found under the delete tag, for example after the
     * dialog was dismissed.
     */
    @Override
    public void showDeleteProgress(int deletedCount) {
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("delete_photos_progress_dialog");
        if (dialogFragment != null) {
            dialogFragment.setProgress(deletedCount);
        }
    }

    @Override
    public void onDeleteFinished() {
        dismissDialogFragment("delete_photos_progress_dialog");
    }

    /**
     * Same pattern as the delete dialog, under its own tag so each can be found and dismissed
     * separately.
     */
    @Override
    public void showRestoringFile(String fileName, int total) {
        new ProgressDialogFragment.Builder(this)
                .setTitle(R.string.su).setMax(total)
                .setMessage(fileName)
                .show(getSupportFragmentManager(), "restore_photos_progress_dialog");
    }

    @Override
    public void showRestoreProgress(int restoredCount) {
        ProgressDialogFragment dialogFragment = (ProgressDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("restore_photos_progress_dialog");
        if (dialogFragment != null) {
            dialogFragment.setProgress(restoredCount);
        }
    }

    @Override
    public void onRestoreFinished() {
        dismissDialogFragment("restore_photos_progress_dialog");
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Created at field initialisation, before onCreate, and attached to every adapter that
     * showPhotoGroups builds.
     */
    private final PhotoGroupAdapter.PhotoGroupAdapterListener adapterListener = new PhotoGroupAdapter.PhotoGroupAdapterListener() {

        @Override
        public void onPhotoClicked(RecycledPhoto photo) {
            Intent intent = new Intent(PhotoRecycleBinActivity.this, RecycledPhotoPreviewActivity.class);
            // RecycledPhotoPreviewActivity reads this same extra key to locate the file.
            intent.putExtra("recycled_photo_uuid", photo.uuid);
            startActivity(intent);
        }

        @Override
        public void onPhotoSelected() {
            updateButtons();
        }
    };

    /**
     * Must be shown from a PhotoRecycleBinActivity, because its positive button casts the host
     * activity to that type and reads its adapter.
     */
    public static final class ConfirmDeletePhotosDialogFragment extends BaseDialogFragment<PhotoRecycleBinActivity> {

        public static ConfirmDeletePhotosDialogFragment newInstance() {
            return new ConfirmDeletePhotosDialogFragment();
        }

        @Override
        public Dialog onCreateDialog() {
            Builder builder = new Builder(getContext())
                    .setTitle(R.string.iy);
            // The message string is parsed as HTML, so markup in the resource is rendered.
            builder.message = Html.fromHtml(getString(R.string.hn));
            return builder.setNegativeButton(R.string.cc, null)
                    .setPositiveButton(R.string.f6, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PhotoRecycleBinActivity activity = (PhotoRecycleBinActivity) getActivity();
                            // The selection is read at the moment of confirming, not when the
                            // dialog opened.
                            Set<RecycledPhoto> photos = activity.adapter.selectedPhotos;
                            activity.presenterHolder.getPresenter().deletePhotos(photos);

                            CallbackRegistry.getInstance().sendEvent("delete_similar_photos_in_recycle_bin", CallbackRegistry.EventParam.of(AppHelper.formatCountRange(photos.size())));
                        }
                    }).create();
        }
    }
}
