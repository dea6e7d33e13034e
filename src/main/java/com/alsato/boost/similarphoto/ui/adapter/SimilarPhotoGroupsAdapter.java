/*
 * Maps a flat RecyclerView onto a fixed summary row at position 0, followed by every group's
 * header and all its photos, with no collapsing. locate turns a position into a group index and a
 * photo index, and it is the one mapping used by view types, binding and clicks. The selection
 * lives in each PhotoGroup's selectedPhotos, and check box clicks edit that set. refreshSelection
 * sums count and size over all groups into selectedCount and selectedSize and reports them to the
 * listener. Scan state reaches only the summary row, through setScanProgress, setTotalSize and
 * scanStarted.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.bumptech.glide.Glide;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scan result: a summary row (scan progress while scanning, then the total size found), and
 * per group a header row with its clean button followed by its photos. A photo's check box puts it
 * in its group's selection.
 */
public class SimilarPhotoGroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SUMMARY = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_PHOTO = 2;

    public interface Listener {
        void onGroupClicked(int groupPosition, PhotoGroup group);

        void onGroupCleanClicked(int groupPosition, PhotoGroup group);

        void onSelectionChanged(int count, long size);
    }

    /**
     * A non-static inner class, so an instance is created through an adapter instance.
     */
    public final class ScanProgress {
        public boolean scanning;
        public int progress;
    }

    public Listener listener;
    /**
     * Read by the summary row: progress text is shown only once this is true.
     */
    public boolean scanStarted = false;
    public int selectedCount = 0;
    public long selectedSize = 0;
    private final Activity activity;
    /**
     * Holds the caller's list itself and is never null after setPhotoGroups.
     */
    private List<PhotoGroup> groups = new ArrayList<>();
    private long totalSize = 0;
    private ScanProgress scanProgress;

    public SimilarPhotoGroupsAdapter(Activity activity) {
        this.activity = activity;
    }

    public final void setPhotoGroups(List<PhotoGroup> photoGroups) {
        // Null becomes an empty list. The counts are then recomputed at once, so the listener sees
        // the new list's selection.
        groups = photoGroups == null ? new ArrayList<PhotoGroup>() : photoGroups;
        refreshSelection();
    }

    public final void setTotalSize(long totalSize) {
        // No change is notified here; the summary shows the new size the next time position 0 is
        // bound.
        this.totalSize = totalSize;
    }

    public final void setScanProgress(ScanProgress scanProgress) {
        this.scanProgress = scanProgress;
        // Only the summary row depends on the scan progress, so only position 0 is bound again.
        notifyItemChanged(0);
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final PhotoGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public final Set<SimilarPhoto> getSelectedPhotos() {
        // Merges every group's selection into one new set. Adding to or removing from the result
        // leaves the groups' selections unchanged.
        Set<SimilarPhoto> selected = new HashSet<>();
        for (PhotoGroup group : groups) {
            selected.addAll(group.selectedPhotos);
        }
        return selected;
    }

    /**
     * Checks every photo except the best of each group.
     */
    public final void selectAll() {
        for (PhotoGroup group : groups) {
            group.selectAll();
        }
        refreshSelection();
    }

    /**
     * Recounts the selection from the groups and reports it.
     */
    public final void refreshSelection() {
        int count = 0;
        long size = 0;
        for (PhotoGroup group : groups) {
            // The count is the plain sum over groups: groups with 2 and 1 checked photos give 3.
            // The size adds each group's getSelectedSize the same way.
            count += group.selectedPhotos.size();
            size += group.getSelectedSize();
        }
        // Kept in public fields so a caller can read the last counts without waiting for the
        // listener.
        selectedCount = count;
        selectedSize = size;
        notifySelectionChanged();
    }

    public final void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selectedCount, selectedSize);
        }
    }

    /**
     * Position 0 is the summary; then each group takes one header position and one per photo.
     * Returns {groupPosition, photoIndex}, photoIndex -1 for a header; null for the summary.
     */
    private int[] locate(int position) {
        // Starts at 1 because position 0 is the summary. Example: groups of 2 and 3 photos put
        // group 0's header at 1 and its photos at 2 and 3, then group 1's header at 4 and its
        // photos at 5 to 7.
        int index = 1;
        for (int g = 0; g < groups.size(); g++) {
            int size = groups.get(g).photos.size();
            if (position == index) {
                return new int[]{g, -1};
            }
            // Position 6 in that example misses group 0. With index 4 it falls in 5 to 7 and
            // returns {1, 6 - 4 - 1} = {1, 1}.
            if (position > index && position <= index + size) {
                return new int[]{g, position - index - 1};
            }
            index += 1 + size;
        }
        // Reached for the summary position 0 and also for -1 or any position past the last photo,
        // so the return value alone does not tell these apart.
        return null;
    }

    public final boolean isPhotoItem(int position) {
        int[] location = locate(position);
        return location != null && location[1] >= 0;
    }

    @Override
    public int getItemCount() {
        // One position for the summary row, then a header plus each photo per group: the groups of
        // 2 and 3 give 1 + 3 + 4 = 8.
        int count = 1;
        for (PhotoGroup group : groups) {
            count += 1 + group.photos.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = locate(position);
        if (location == null) {
            // A null location is treated as the summary here, which also covers out-of-range
            // positions.
            return TYPE_SUMMARY;
        }
        return location[1] < 0 ? TYPE_GROUP : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SUMMARY) {
            return new SummaryViewHolder(inflater.inflate(R.layout.list_item_similar_photo_summary, parent, false));
        } else if (viewType == TYPE_GROUP) {
            return new GroupViewHolder(inflater.inflate(R.layout.list_item_similar_photo_group, parent, false));
        }
        return new PhotoViewHolder(inflater.inflate(R.layout.list_item_similar_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        if (location == null) {
            TextView summary = ((SummaryViewHolder) holder).text;
            // Progress text is shown only while a scan is running, has started and has found no
            // groups yet. Once a group exists, or when no progress is set, the total size is shown
            // instead.
            if (scanProgress != null && scanProgress.scanning && scanStarted && groups.isEmpty()) {
                summary.setText(activity.getString(R.string.similar_photo_scan_progress, scanProgress.progress));
            } else {
                summary.setText(activity.getString(R.string.similar_photo_total_size, SizeFormatter.formatSize(totalSize)));
            }
        } else if (location[1] < 0) {
            PhotoGroup group = groups.get(location[0]);
            ((GroupViewHolder) holder).title.setText(activity.getString(R.string.similar_photo_group_title, group.photos.size()));
        } else {
            PhotoGroup group = groups.get(location[0]);
            SimilarPhoto photo = group.photos.get(location[1]);
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            // Holders are reused, so the check state is always set from the group's selection for
            // this photo.
            photoHolder.checkBox.setChecked(group.selectedPhotos.contains(photo));
            // The best photo is matched by reference with ==, not by equals.
            photoHolder.bestMark.setVisibility(photo == group.getBestPhoto() ? View.VISIBLE : View.GONE);
            Glide.with(activity).load(photo.file).into(photoHolder.image);
        }
    }

    static final class SummaryViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SummaryViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.similar_photo_summary);
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final Button cleanButton;

        GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.similar_photo_group_title);
            cleanButton = itemView.findViewById(R.id.similar_photo_group_clean);
            cleanButton.setOnClickListener(this);
            // The whole row and its clean button share this listener, and onClick tells them apart
            // by the view passed in.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 while the row is being laid out anew. locate returns null
            // for it, and the click is ignored.
            int[] location = locate(getAdapterPosition());
            if (location == null || listener == null) {
                return;
            }
            PhotoGroup group = groups.get(location[0]);
            if (view == cleanButton) {
                listener.onGroupCleanClicked(location[0], group);
            } else {
                listener.onGroupClicked(location[0], group);
            }
        }
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final CheckBox checkBox;
        final View bestMark;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.similar_photo_image);
            checkBox = itemView.findViewById(R.id.similar_photo_check);
            bestMark = itemView.findViewById(R.id.similar_photo_best);
            checkBox.setOnClickListener(this);
            // The check box and the image share this listener, and onClick branches on the view.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int[] location = locate(getAdapterPosition());
            // Ignores -1 and any position that does not map to a photo.
            if (location == null || location[1] < 0) {
                return;
            }
            PhotoGroup group = groups.get(location[0]);
            if (view == checkBox) {
                SimilarPhoto photo = group.photos.get(location[1]);
                // The check box has already toggled when the listener runs, so isChecked is the
                // state to store.
                if (checkBox.isChecked()) {
                    group.selectedPhotos.add(photo);
                } else {
                    group.selectedPhotos.remove(photo);
                }
                // Recounts all groups and notifies the listener. The clicked check box already
                // shows the new state, so no row is bound again.
                refreshSelection();
            } else if (listener != null) {
                // An image tap reports its group and the group position, not the photo.
                listener.onGroupClicked(location[0], group);
            }
        }
    }
}
