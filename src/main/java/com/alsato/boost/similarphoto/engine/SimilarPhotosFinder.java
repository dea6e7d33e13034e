/*
 * Finds groups of near-duplicate photos on external storage. MediaStore JPEG and PNG rows are read
 * in pages of 500, and only files with an EXIF capture time are kept. The list is sorted, and
 * photos with no list neighbour within 90 seconds are dropped. The rest are hashed on a task pool
 * and grouped by capture-time gap and hash Hamming distance. Each grouped photo also gets a
 * sharpness score on a second pool. The listener receives progress and group updates and is polled
 * for cancellation. An instance may run only once.
 */
package com.alsato.boost.similarphoto.engine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.alsato.boost.common.utils.ImageUtils;
import com.alsato.boost.common.utils.TaskExecutor;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.welvelix.common.ThLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Finds groups of similar photos by their capture time and perceptual hash.
 */
public class SimilarPhotosFinder {
    private static final ThLogger LOG = ThLogger.forClass(SimilarPhotosFinder.class);

    private Context context;
    private FinderListener listener;

    /**
     * groups has been sorted.
     */
    private List<PhotoGroup> photoGroups;
    /**
     * Hashed photos that have matched nothing so far. A later match moves them out of this list
     * and into a new group.
     */
    private List<SimilarPhoto> ungroupedPhotos;
    /**
     * Created in hashPhotos with 5 threads; it runs only the sharpness runnables, never the
     * hashing tasks.
     */
    private ExecutorService executor;
    /**
     * Sum of the file sizes of every photo added to a group; it is returned in the result.
     */
    private long totalSize = 0;

    private AtomicBoolean started;

    public SimilarPhotosFinder(Context context, FinderListener finderListener) {
        this.context = context.getApplicationContext();
        this.photoGroups = new ArrayList<>();
        this.ungroupedPhotos = new ArrayList<>();
        this.started = new AtomicBoolean(false);

        this.listener = finderListener;
    }

    /**
     * get similar photos in external storage
     *
     * @return wrapped in {@link SimilarPhotosResult}
     */
    public final SimilarPhotosResult findSimilarPhotos() {
        LOG.logDebug("==> findSimilarPhotos");

        // Groups, ungrouped photos and totalSize build up and are never reset, which is why a
        // second call is refused.
        if (started.get()) {
            throw new IllegalStateException("One instance of SimilarPhotosFinder can only find once!");
        }

        started.set(true);
        long startTime = SystemClock.elapsedRealtime();
        List<SimilarPhoto> photos = new LinkedList<>();
        queryAllPhotos(photos);
        Collections.sort(photos);

        // Don't bother hashing files which aren't likely to match any others.
        removeIsolatedPhotos(photos);

        long delayTime = SystemClock.elapsedRealtime() - startTime;
        // Holds back onHashingStarted until at least 4000 ms after the start. A 1500 ms query
        // phase therefore sleeps another 2500 ms. An interrupt is only logged, and hashing goes
        // ahead.
        if (delayTime < 4000) {
            try {
                Thread.sleep(4000 - delayTime);
            } catch (InterruptedException e) {
                LOG.logThrowable(e);
            }
        }
        listener.onHashingStarted();
        // Blocks until every hashing task is done and the sharpness pool has terminated, or until
        // its 2-minute wait runs out.
        hashPhotos(photos);

        long endTime = SystemClock.elapsedRealtime();
        LOG.logInfo("Finish find similar photos"
                + ", size: " + photos.size()
                + ", usedTime: " + ((endTime - startTime) / 1000) + "s");

        // The result refers to the same photoGroups list the finder filled.
        return new SimilarPhotosResult(photoGroups, totalSize);
    }

    /**
     * hasMore is true when a page returned at least one row. lastId is the _id of the last row
     * read and becomes sinceId for the next page.
     */
    private static final class ScanState {
        boolean hasMore = false;
        int lastId;
    }

    /**
     * Keeps requesting pages until one comes back empty or the listener reports cancellation.
     */
    private void queryAllPhotos(List<SimilarPhoto> photos) {
        ScanState scanState = queryPhotoPage(photos, 0);
        while (scanState.hasMore) {
            scanState = queryPhotoPage(photos, scanState.lastId);
        }
    }

    private ScanState queryPhotoPage(List<SimilarPhoto> photos, int sinceId) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        // Keeps rows with ids above sinceId, a JPEG or PNG mime type, and a path under the
        // external storage root via a LIKE prefix.
        String selection = "_id > ? AND (mime_type = ? OR mime_type = ?) AND _data LIKE ?";
        String[] selectionArgs = new String [] {
                String.valueOf(sinceId),
                "image/jpeg",
                "image/png",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/%"
        };
        // The LIMIT is appended to the sort clause, so each page holds at most 500 rows ordered by
        // _id.
        String orderBy = MediaStore.Images.Media._ID + " LIMIT " + 500;
        ScanState scanState = new ScanState();
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                scanState.hasMore = true;
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
                do {
                    // Recorded before any filtering, so rows that are skipped still move the
                    // paging cursor forward.
                    scanState.lastId = cursor.getInt(idColumn);
                    String filePath = cursor.getString(dataColumn);

                    // Cancellation is checked on every row; clearing hasMore also stops
                    // queryAllPhotos.
                    if (listener.isCancelled()) {
                        scanState.hasMore = false;
                        return scanState;
                    }

                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }

                    File file = new File(filePath);

                    // Photos without an EXIF capture time (0 or less) are skipped, because all
                    // grouping relies on capture time.
                    long dateTime = ImageUtils.getExifDateTime(file);
                    if (dateTime <= 0) {
                        continue;
                    }

                    SimilarPhoto photo = new SimilarPhoto(file);
                    photo.size = file.length();
                    photo.dateTime = dateTime;
                    photo.width = cursor.getInt(widthColumn);
                    photo.height = cursor.getInt(heightColumn);

                    photos.add(photo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOG.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scanState;
    }

    /**
     * Keeps a photo only if the entry just before or after it in the list is less than 90000 ms
     * away, the same window isSimilar uses. Shots taken 60 s apart keep each other.
     */
    private static void removeIsolatedPhotos(List<SimilarPhoto> photos) {
        SimilarPhoto before, after;

        for (int cur = 0; cur < photos.size(); cur++) {
            before = cur > 0 ? photos.get(cur -1) : null;
            after  = cur < photos.size() - 1 ? photos.get(cur + 1) : null;
            SimilarPhoto curPhoto = photos.get(cur);

            boolean similarToBefore = before != null && (curPhoto.dateTime - before.dateTime) < 90000;
            boolean SimilarToAfter = after != null && (after.dateTime - curPhoto.dateTime) < 90000;

            if (!similarToBefore && !SimilarToAfter) {
                photos.remove(cur);
            }
        }
    }

    /**
     * Decodes a thumbnail and computes its 8-byte perceptual hash. The thumbnail stays on the
     * photo for the sharpness step and is recycled at the end if the photo stays ungrouped.
     */
    final class PhotoHashTask extends TaskExecutor.Task {

        SimilarPhoto photo;

        PhotoHashTask(SimilarPhoto photo) {
            this.photo = photo;
        }


        @Override
        public void execute() {

            photo.thumbnail = ImageUtils.decodeThumbnail(photo.file);
            // When decoding fails, the failure goes to Crashlytics and the log, and the photo's
            // hash is left unset.
            if (photo.thumbnail == null) {
                String msg = "BitmapToolkit.resizeBitmapFile return null";
                Crashlytics.log(msg);
                LOG.logError(msg);
                return;
            }

            photo.hash = PerceptualHash.computeHash(photo.thumbnail);
        }
    }

    /**
     * Scores a grouped photo's sharpness as the variance of the Laplacian of its downscaled
     * thumbnail, then reports it through onPhotoHashed.
     */
    final class PhotoHashRunnable implements Runnable {

        private SimilarPhoto photo;

        PhotoHashRunnable(SimilarPhoto photo) {
            this.photo = photo;
        }

        @Override
        public void run() {
            Bitmap bitmap = photo.thumbnail;
            Bitmap finalBitmap = bitmap;

            int widthPixels = 8;
            int heightPixels = 8;

            //scale bitmaps larger than 8x8 so that the shorter side becomes 8 pixels
            int bitmapHeight = finalBitmap.getHeight();
            int bitmapWidth = finalBitmap.getWidth();
            // Both axes use max(8/w, 8/h), so the shorter side becomes 8 pixels and the aspect
            // ratio is kept. A 200x100 thumbnail scales by 0.08 to 16x8. No scaling happens when
            // either side is 8 or less.
            if (bitmapHeight > 8 && bitmapWidth > 8) {
                Matrix matrix = new Matrix();
                float scaleWidth = Math.max(((float) widthPixels) / bitmapWidth, ((float) heightPixels) / bitmapHeight);
                float scaleHeight = Math.max(((float) widthPixels) / bitmapWidth, ((float) heightPixels) / bitmapHeight);
                matrix.setScale(scaleWidth, scaleHeight);
                finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            }

            // variance of the laplacian
            int grayscalePixels[] = PixelUtils.toGrayscalePixels(finalBitmap);
            int laplacianedValues[] = PixelUtils.applyLaplacian(grayscalePixels,
                    finalBitmap.getWidth(), finalBitmap.getHeight());
            // Larger variance means stronger edges. The value is truncated to an int when stored.
            double var = PixelUtils.computeVariance(laplacianedValues);

            // Only the scaled copy is recycled; the thumbnail itself stays with the photo.
            if (finalBitmap != bitmap) {
                finalBitmap.recycle();
            }

            //save sharpness value
            photo.sharpness = (int) var;

            listener.onPhotoHashed();
        }
    }

    /**
     * Hashes photos on worker threads and puts each hashed photo into a matching group.
     * If it matches a photo of an existing group, it is added to that group,
     * otherwise if it matches some photos in ungroupedPhotos, they form a new group together,
     * otherwise it is put in ungroupedPhotos.
     *
     * @param photos to be handled
     */
    private void hashPhotos(final List<SimilarPhoto> photos) {

        this.executor = Executors.newFixedThreadPool(5);

        // Hashing thread count is max(2 * cores + 1 - 5, 5). With 8 cores this gives 12, and with
        // 4 cores it gives 5.
        final int rescaleThumbnailTaskCount = Math.max(Runtime.getRuntime().availableProcessors() * 2 + 1 - 5, 5);

        TaskExecutor taskExecutor = new TaskExecutor(rescaleThumbnailTaskCount, new TaskExecutor.TaskProvider() {

            // nextIndex hands each list index to exactly one task across threads. finishedCount
            // counts completed tasks.
            private AtomicInteger nextIndex = new AtomicInteger(0);
            private AtomicInteger finishedCount = new AtomicInteger(0);

            @Override
            public TaskExecutor.Task nextTask() {
                int index = this.nextIndex.getAndIncrement();
                // Returning null tells the task executor the supply of tasks is exhausted.
                if (index < photos.size()) {
                    SimilarPhoto photo = photos.get(index);
                    return new PhotoHashTask(photo);
                }
                return null;
            }

            // Places the just-hashed photo into a group, updates totalSize and the shared lists,
            // and then notifies the listener.
            @Override
            public void recordTaskDone(TaskExecutor.Task task) {
                int finishedCountInt = this.finishedCount.incrementAndGet();
                SimilarPhoto photo = ((PhotoHashTask) task).photo;

                boolean updated = false;

                // does it belong to an existing group?
                for (PhotoGroup group : photoGroups) {
                    for (SimilarPhoto recordedPhoto : group.photos) {
                        // The photo joins the first group holding any similar member, and no other
                        // group is checked after that.
                        if (isSimilar(recordedPhoto, photo)) {

                            // Sharpness work is queued only while the pool still accepts tasks.
                            // Once the pool is shut down, a photo is grouped without a sharpness
                            // score.
                            if (!executor.isShutdown()) {
                                PhotoHashRunnable runnable = new PhotoHashRunnable(photo);
                                executor.execute(runnable);
                            }

                            group.addPhoto(photo);
                            // Keeps the group's photos in reverse natural order after each
                            // insertion.
                            Collections.sort(group.photos, Collections.<SimilarPhoto>reverseOrder());
                            totalSize += photo.size;
                            updated = true;
                            break;
                        }
                    }
                    // Leaves the outer loop as well, so a photo is added to at most one group.
                    if (updated) {
                        break;
                    }
                }

                // does it belong to some ungrouped photos?
                if (!updated) {
                    // A new group gathers every ungrouped photo similar to the new one, not only
                    // the first, and each match is removed from the ungrouped list through the
                    // iterator.
                    PhotoGroup group = null;
                    for (Iterator<SimilarPhoto> it = ungroupedPhotos.iterator(); it.hasNext(); ) {
                        SimilarPhoto p = it.next();
                        if (isSimilar(p, photo)) {
                            // create a new group on the first match
                            if (group == null) {
                                group = new PhotoGroup(UUID.randomUUID().toString());
                            }

                            if (!executor.isShutdown()) {
                                PhotoHashRunnable runnable = new PhotoHashRunnable(p);
                                executor.execute(runnable);
                            }
                            group.addPhoto(p);
                            totalSize += p.size;
                            it.remove();
                        }
                    }

                    // The new photo itself joins only if at least one ungrouped photo matched. The
                    // group is then sorted and placed into photoGroups, which is re-sorted in
                    // reverse order.
                    if (group != null) {

                        if (!executor.isShutdown()) {
                            PhotoHashRunnable runnable = new PhotoHashRunnable(photo);
                            executor.execute(runnable);
                        }

                        group.addPhoto(photo);
                        totalSize += photo.size;

                        Collections.sort(group.photos, Collections.<SimilarPhoto>reverseOrder());

                        // inserted at the head
                        photoGroups.add(0, group);

                        // sort groups descending
                        Collections.sort(photoGroups, Collections.<PhotoGroup>reverseOrder());

                        updated = true;
                    }
                }

                // An unmatched photo waits in ungroupedPhotos, where it can seed a group when a
                // later photo matches it.
                if (!updated) {
                    ungroupedPhotos.add(photo);
                }

                if (updated) {
                    // The listener is told about groups only when this photo changed one, but
                    // progress is reported for every photo.
                    listener.onGroupsUpdated(PhotoGroup.copyGroups(photoGroups));
                }

                // Passes the total number of photos, then how many have finished.
                listener.onProgress(photos.size(), finishedCountInt);
            }

            @Override
            public boolean allTasksDone() {
                // True once every photo in the list has been recorded as finished.
                int finishedCountInt = this.finishedCount.get();
                return finishedCountInt >= photos.size();
            }

            @Override
            public boolean isCancelled() {
                return listener.isCancelled();
            }
        });

        // The sharpness pool is shut down only after hashing completes, so runnables queued during
        // grouping still run, with the wait capped at 2 minutes.
        taskExecutor.waitForCompletion();

        executor.shutdown();
        try {
            executor.awaitTermination(2, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            LOG.logThrowable(e);
        }

        // release thumbnail
        for (SimilarPhoto photo : ungroupedPhotos) {
            // Only ungrouped photos lose their thumbnails; grouped photos keep theirs.
            if (photo.thumbnail != null && !photo.thumbnail.isRecycled()) {
                photo.thumbnail.recycle();
            }
        }
    }

    /**
     * Determines if two photos are similar.
     */
    private static boolean isSimilar(SimilarPhoto p1, SimilarPhoto p2) {
        // Photos 90 s or more apart are never similar. Closer pairs tolerate more differing bits
        // out of the 64-bit hash: under 1 s up to 24, under 2 s up to 20, under 3 s up to 18,
        // otherwise up to 16. A pair 2.5 s apart with distance 19 fails, while one 1.5 s apart
        // with distance 19 passes.
        long dateDiff = Math.abs(p1.dateTime - p2.dateTime);

        if (dateDiff < 90000) {
            boolean isSimilar;
            int hammingDistance = PerceptualHash.hammingDistance(p1.hash, p2.hash);
            if (dateDiff < 1000L) {
                isSimilar = hammingDistance <= 24;
            } else if (dateDiff < 2000L) {
                isSimilar = hammingDistance <= 20;
            } else if (dateDiff < 3000L) {
                isSimilar = hammingDistance <= 18;
            } else {
                isSimilar = hammingDistance <= 16;
            }

            // On a match, the distance is written into both photos, overwriting whatever earlier
            // comparison stored there.
            if (isSimilar) {
                p1.hashDistance = hammingDistance;
                p2.hashDistance = hammingDistance;
            }

            return isSimilar;
        }

        return false;
    }

    public static final class SimilarPhotosResult {
        public List<PhotoGroup> groups;
        public long totalSize;

        SimilarPhotosResult(List<PhotoGroup> groups, long totalSize) {
            this.groups = groups;
            this.totalSize = totalSize;
        }
    }

    /**
     * Callbacks run on whichever thread does the work: the caller's thread for the query and
     * hashing start, and worker threads for the updates.
     */
    public interface FinderListener {

        /**
         * Fires once, after the query phase and the minimum 4000 ms delay.
         */
        void onHashingStarted();

        void onGroupsUpdated(List<PhotoGroup> groups);

        void onProgress(int indexCount, int curIndex);

        /**
         * Fires once per completed sharpness runnable, which means only for photos that were
         * grouped.
         */
        void onPhotoHashed();

        /**
         * Polled for every queried row and by the task executor while hashing.
         */
        boolean isCancelled();
    }
}
