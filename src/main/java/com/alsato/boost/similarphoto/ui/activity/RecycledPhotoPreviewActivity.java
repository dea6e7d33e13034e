/*
 * Full-screen viewer for one photo in the recycle bin: the photo's uuid comes from the launching
 * intent, the matching recycle-bin file is loaded into a zoomable PhotoView and its size is shown
 * as text. Tapping the photo calls toggleControls, which slides the controls container out of view
 * or back, using the animating and controlsVisible flags to keep taps and animations in step.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.RecycleBinFiles;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.welvelix.apphider.R;
import com.welvelix.common.util.SizeFormatter;

import java.io.File;

public class RecycledPhotoPreviewActivity extends ExitOnStopActivity {

    private String recycledPhotoUuid;
    ViewGroup photoContainer;
    /**
     * animating blocks new toggles while one runs; controlsVisible records which state the last
     * finished animation left the container in.
     */
    boolean animating = false;
    boolean controlsVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bk);

        // Set by PhotoRecycleBinActivity when a photo is tapped.
        recycledPhotoUuid = getIntent().getStringExtra("recycled_photo_uuid");
        photoContainer = findViewById(R.id.rc);

        findViewById(R.id.h9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView photoSize = findViewById(R.id.v2);

        File photoFile = RecycleBinFiles.getPhotoRecycleBinFile(this, recycledPhotoUuid);
        // File.length returns 0 for a file that does not exist, so a missing file shows a zero
        // size rather than failing.
        photoSize.setText(SizeFormatter.formatSize(photoFile.length()));

        PhotoView photoView = findViewById(R.id.mb);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls(RecycledPhotoPreviewActivity.this);
            }
        });

        ((GlideRequestManager) Glide.with(this))
                .load(photoFile)
                .into(photoView);
    }

    static void toggleControls(final RecycledPhotoPreviewActivity activity) {
        // Taps during the 300 ms animation are ignored, not queued; the flag is cleared only in
        // onAnimationEnd.
        if (activity.animating) {
            return;
        }
        activity.animating = true;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        if (activity.controlsVisible) {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(activity.photoContainer, View.TRANSLATION_Y, 0, -activity.photoContainer.getHeight())
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.controlsVisible = false;
                    activity.animating = false;
                }
            });
        } else {
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(activity.photoContainer, View.TRANSLATION_Y, 0)
            );
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.controlsVisible = true;
                    activity.animating = false;
                }
            });
        }
        animatorSet.start();

    }
}
