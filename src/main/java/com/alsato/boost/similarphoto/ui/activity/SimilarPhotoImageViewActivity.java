/*
 * Hands a photo group from the caller to a full-screen pager. start puts the group into DataHolder
 * and launches this activity for a result, and onCreate reads the same object back rather than
 * from the intent. PhotoPagerAdapter builds one zoomable PhotoView per page and loads its file
 * with Glide. A page listener keeps the counter and the check box in step with the shown page.
 * Clicks on the check box write straight into the group's selectedPhotos set, and the pager reads
 * that set back whenever a page is shown.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.SimilarPhoto;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.util.DataHolder;

/**
 * Shows the photos of one similar photo group full size, one a page, and lets the user check or
 * uncheck the shown photo for cleaning. The group is the one the list holds, so the list sees the
 * changed selection when it refreshes on return.
 */
public class SimilarPhotoImageViewActivity extends ExitOnStopActivity {
    private static final ThLogger LOG = ThLogger.forClass(SimilarPhotoImageViewActivity.class);

    private static final String KEY_PHOTO_GROUP = "similar_photo_image_view://photo_group";
    private static final String EXTRA_GROUP_POSITION = "group_position";
    /**
     * The request code SimilarPhotoMainActivity refreshes its list on.
     */
    private static final int REQUEST_CODE_SLIDE_PHOTO = 27;

    private PhotoGroup photoGroup;
    private ViewPager viewPager;
    private TextView positionTextView;
    private CheckBox selectedCheckBox;

    /**
     * The group itself travels through DataHolder under KEY_PHOTO_GROUP. The intent carries only
     * the group position, which this class reads only for the warning log in onCreate.
     */
    public static void start(Activity activity, PhotoGroup group, int groupPosition) {
        DataHolder.getInstance().put(KEY_PHOTO_GROUP, group);
        Intent intent = new Intent(activity, SimilarPhotoImageViewActivity.class);
        intent.putExtra(EXTRA_GROUP_POSITION, groupPosition);
        activity.startActivityForResult(intent, REQUEST_CODE_SLIDE_PHOTO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoGroup = (PhotoGroup) DataHolder.getInstance().get(KEY_PHOTO_GROUP);
        // Leaving on an empty list matters because showPhotoState(0) below calls photos.get(0),
        // which would throw. This early finish comes before setResult, so the caller gets the
        // default cancelled result on this path.
        if (photoGroup == null || photoGroup.photos.isEmpty()) {
            LOG.logWarn("No photo group to show, group position: "
                    + getIntent().getIntExtra(EXTRA_GROUP_POSITION, -1));
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_similar_photo_image_view);
        // Set once before any interaction, so every later exit, including the back button, returns
        // RESULT_OK whether or not the selection changed.
        setResult(RESULT_OK);

        findViewById(R.id.similar_photo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        positionTextView = findViewById(R.id.similar_photo_position);
        selectedCheckBox = findViewById(R.id.similar_photo_selected);
        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CheckBox has already toggled its state when the click listener runs, so
                // isChecked gives the new state. viewPager is assigned further down, but before
                // any click can arrive.
                SimilarPhoto photo = photoGroup.photos.get(viewPager.getCurrentItem());
                if (selectedCheckBox.isChecked()) {
                    photoGroup.selectedPhotos.add(photo);
                } else {
                    photoGroup.selectedPhotos.remove(photo);
                }
            }
        });

        viewPager = findViewById(R.id.similar_photo_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoState(position);
            }
        });
        // ViewPager does not call onPageSelected for the first page, so the first page's counter
        // and check box are filled here. This needs positionTextView and selectedCheckBox to be
        // found above.
        showPhotoState(0);
    }

    private void showPhotoState(int position) {
        // The position is zero-based while the counter is one-based: page 0 of a three-photo group
        // is formatted with 1 and 3.
        positionTextView.setText(getString(R.string.similar_photo_position, position + 1, photoGroup.photos.size()));
        selectedCheckBox.setChecked(photoGroup.selectedPhotos.contains(photoGroup.photos.get(position)));
    }

    /**
     * Each page is a bare PhotoView with no holder or reuse, and the view object itself is the
     * page key.
     */
    private final class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photoGroup.photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for each page, added to the container, and then Glide loads the
            // photo file into it. The cast on the Glide request assumes Glide.with returns the
            // app's GlideRequestManager type.
            PhotoView photoView = new PhotoView(SimilarPhotoImageViewActivity.this);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((GlideRequestManager) Glide.with(SimilarPhotoImageViewActivity.this))
                    .load(photoGroup.photos.get(position).file)
                    .into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view undoes the addView in instantiateItem, and a page is built again
            // by instantiateItem when it is shown later.
            container.removeView((View) object);
        }
    }
}
