/*
 * Builds a one-row settings list whose only clickable item opens PhotoRecycleBinActivity; the
 * title bar's back button closes the screen.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.thinklist.ClickableThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListEvents;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the similar photo cleaner: the entry to the photo recycle bin, where cleaned photos
 * are restored or deleted for good.
 */
public class SimilarPhotosSettingsActivity extends ExitOnStopActivity {

    /**
     * The id given to the recycle bin row; the click listener compares against it, so the two must
     * match.
     */
    private static final int ITEM_ID_RECYCLE_BIN = 1;

    /**
     * A single listener object for list rows that filters by id, so a row with any other id is
     * ignored.
     */
    private final ThinkListEvents.ThinkItemClickListener itemClickListener = new ThinkListEvents.ThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int id) {
            if (id == ITEM_ID_RECYCLE_BIN) {
                startActivity(new Intent(SimilarPhotosSettingsActivity.this, PhotoRecycleBinActivity.class));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_photos_settings);

        TitleBar titleBar = findViewById(R.id.rc);
        // Title and back action are set through the configure chain and applied together at its
        // end.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.similar_photo_settings_title)
                .setBackButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        List<ThinkItem> items = new ArrayList<>();
        // The row carries ITEM_ID_RECYCLE_BIN, so its clicks reach the matching branch in
        // itemClickListener.
        ClickableThinkItem recycleBinItem = new ClickableThinkItem(this, ITEM_ID_RECYCLE_BIN,
                getString(R.string.similar_photo_recycle_bin));
        recycleBinItem.setComment(getString(R.string.similar_photo_recycle_bin_comment));
        recycleBinItem.setThinkItemClickListener(itemClickListener);
        items.add(recycleBinItem);

        ThinkList thinkList = findViewById(R.id.similar_photo_settings_list);
        // The adapter receives the finished item list; no rows are added after this.
        thinkList.setAdapter(new ThinkListAdapter(items));
    }
}
