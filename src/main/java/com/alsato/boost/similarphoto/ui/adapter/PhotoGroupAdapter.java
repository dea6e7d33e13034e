/*
 * Lays out a flat RecyclerView over a list of day groups, where each group takes one header
 * position and, only while it is in expandedGroups, one more position per photo. groupAt, photoAt
 * and getItemCount each walk the groups from the start to map a position, so every lookup costs
 * one pass over the groups. A header click toggles the group and redraws the whole list. A photo's
 * check box edits the public selectedPhotos set and calls the listener, and a tap on the image
 * hands the photo to the listener. Selection survives collapsing because it lives in
 * selectedPhotos, not in the rows.
 */
package com.alsato.boost.similarphoto.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.similarphoto.model.RecycledPhoto;
import com.alsato.boost.similarphoto.model.RecycledPhotoGroup;
import com.bumptech.glide.Glide;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.welvelix.apphider.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The recycled photos by day: a header row per group, and while a group is expanded its photos
 * under it. Groups start collapsed; toggleGroup expands or collapses one.
 */
public class PhotoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_PHOTO = 1;

    public interface PhotoGroupAdapterListener {
        void onPhotoClicked(RecycledPhoto photo);

        void onPhotoSelected();
    }

    /**
     * Public and read by onBindViewHolder, so a caller may fill or clear it, but rows show such a
     * change only after they are bound again.
     */
    public final Set<RecycledPhoto> selectedPhotos = new HashSet<>();
    public PhotoGroupAdapterListener listener;
    private final List<RecycledPhotoGroup> groups;
    private final Set<ExpandableGroup> expandedGroups = new HashSet<>();

    public PhotoGroupAdapter(List<RecycledPhotoGroup> groups) {
        // A null list becomes an empty one, so the walks below never need to check for null.
        this.groups = groups == null ? new ArrayList<RecycledPhotoGroup>() : groups;
    }

    public final List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    public final void toggleGroup(ExpandableGroup group) {
        // remove returns false when the group was collapsed, and the group is then added, so one
        // call flips the state. Every later position shifts, so the whole data set is notified
        // rather than a single item.
        if (!expandedGroups.remove(group)) {
            expandedGroups.add(group);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the group at a header position, or null for a photo position.
     */
    private RecycledPhotoGroup groupAt(int position) {
        int index = 0;
        for (RecycledPhotoGroup group : groups) {
            if (index == position) {
                return group;
            }
            // Skips this group's header and, if it is expanded, its photos. Example: group A with
            // 3 photos expanded and group B collapsed put A at 0, A's photos at 1 to 3 and B at 4.
            // Asking for 4 skips 1 + 3 positions from A and finds B.
            index += 1 + (expandedGroups.contains(group) ? group.getItemCount() : 0);
        }
        // Photo positions, the NO_POSITION value -1 and positions past the end all end here.
        return null;
    }

    private RecycledPhoto photoAt(int position) {
        int index = 0;
        for (RecycledPhotoGroup group : groups) {
            // Steps over the group's header first, so index becomes the position of the group's
            // first photo.
            index++;
            if (expandedGroups.contains(group)) {
                if (position >= index && position < index + group.getItemCount()) {
                    // With the example above, position 2 falls in 1 to 3 of A and gives A's photo
                    // at 2 - 1 = 1.
                    return group.getItems().get(position - index);
                }
                index += group.getItemCount();
            }
        }
        return null;
    }

    public final boolean isGroupPosition(int position) {
        return groupAt(position) != null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecycledPhotoGroup group : groups) {
            // Counts positions the same way groupAt and photoAt walk them; the three must stay in
            // step or positions go out of range.
            count += 1 + (expandedGroups.contains(group) ? group.getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupPosition(position) ? TYPE_GROUP : TYPE_PHOTO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupViewHolder(inflater.inflate(R.layout.list_item_recycled_photo_group, parent, false));
        }
        return new PhotoViewHolder(inflater.inflate(R.layout.list_item_recycled_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            // The day count is used both as the plural quantity and as the format argument.
            RecycledPhotoGroup group = groupAt(position);
            ((GroupViewHolder) holder).title.setText(holder.itemView.getContext().getResources()
                    .getQuantityString(R.plurals.recycled_photo_group_days_left, group.dayIndex, group.dayIndex));
        } else {
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            RecycledPhoto photo = photoAt(position);
            // Holders are reused, so the check box is always set from selectedPhotos rather than
            // left over from an earlier photo.
            photoHolder.checkBox.setChecked(selectedPhotos.contains(photo));
            Glide.with(holder.itemView.getContext())
                    .load(RecycleBinFiles.getPhotoRecycleBinFile(holder.itemView.getContext(), photo.uuid))
                    .into(photoHolder.image);
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.recycled_photo_group_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 while the row is being laid out anew. groupAt then returns
            // null and the click is dropped.
            RecycledPhotoGroup group = groupAt(getAdapterPosition());
            if (group != null) {
                toggleGroup(group);
            }
        }
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final CheckBox checkBox;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.recycled_photo_image);
            checkBox = itemView.findViewById(R.id.recycled_photo_check);
            image.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A -1 position or a header position yields null here, which stops the click.
            RecycledPhoto photo = photoAt(getAdapterPosition());
            if (photo == null) {
                return;
            }
            if (view == checkBox) {
                // The check box has already toggled when this runs, so isChecked is the new state.
                if (checkBox.isChecked()) {
                    selectedPhotos.add(photo);
                } else {
                    selectedPhotos.remove(photo);
                }
                if (listener != null) {
                    listener.onPhotoSelected();
                }
            } else if (listener != null) {
                listener.onPhotoClicked(photo);
            }
        }
    }
}
