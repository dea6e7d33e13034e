package com.alsato.boost.similarphoto.model;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/**
 * Recycled photos deleted on the same day. dayIndex counts the days the photos stay in the bin:
 * 7 for photos deleted within the last day, down to 1 for the oldest.
 */
public class RecycledPhotoGroup extends ExpandableGroup<RecycledPhoto> {
    public final int dayIndex;

    public RecycledPhotoGroup(int dayIndex, List<RecycledPhoto> photos) {
        super(String.valueOf(dayIndex), photos);
        this.dayIndex = dayIndex;
    }
}
