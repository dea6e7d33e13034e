package com.alsato.boost.similarphoto.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Photos judged similar to each other, newest first, and the ones the user has checked for
 * cleaning. Groups order by their newest capture time.
 */
public class PhotoGroup implements Comparable<PhotoGroup> {
    public final String id;
    public final List<SimilarPhoto> photos = new ArrayList<>();
    public final Set<SimilarPhoto> selectedPhotos = new HashSet<>();

    public PhotoGroup(String id) {
        this.id = id;
    }

    public final void addPhoto(SimilarPhoto photo) {
        photos.add(photo);
    }

    /**
     * The photo kept when the group is cleaned: the sharpest one, and of equally sharp ones the
     * first in the list.
     */
    public final SimilarPhoto getBestPhoto() {
        SimilarPhoto best = null;
        for (SimilarPhoto photo : photos) {
            if (best == null || photo.sharpness > best.sharpness) {
                best = photo;
            }
        }
        return best;
    }

    /**
     * Checks every photo except the best one.
     */
    public final void selectAll() {
        selectedPhotos.clear();
        SimilarPhoto best = getBestPhoto();
        for (SimilarPhoto photo : photos) {
            if (photo != best) {
                selectedPhotos.add(photo);
            }
        }
    }

    public final void unselectAll() {
        selectedPhotos.clear();
    }

    public final long getSelectedSize() {
        long size = 0;
        for (SimilarPhoto photo : selectedPhotos) {
            size += photo.size;
        }
        return size;
    }

    private long getLatestDateTime() {
        long latest = 0;
        for (SimilarPhoto photo : photos) {
            latest = Math.max(latest, photo.dateTime);
        }
        return latest;
    }

    @Override
    public int compareTo(PhotoGroup other) {
        return Long.compare(getLatestDateTime(), other.getLatestDateTime());
    }

    /**
     * Copies the groups and their lists, so the copies can be changed while the originals are
     * still being filled. The photos themselves are shared.
     */
    public static List<PhotoGroup> copyGroups(List<PhotoGroup> groups) {
        List<PhotoGroup> copies = new ArrayList<>();
        if (groups == null) {
            return copies;
        }
        for (PhotoGroup group : groups) {
            PhotoGroup copy = new PhotoGroup(group.id);
            copy.photos.addAll(group.photos);
            copy.selectedPhotos.addAll(group.selectedPhotos);
            copies.add(copy);
        }
        return copies;
    }
}
