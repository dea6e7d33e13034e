/*
 * Builds a card listing promoted apps from the card data each time start() runs. The card has a
 * title, a more button, and one row per entry with an icon loaded from its URL through Glide, the
 * entry title and an install button. The card is attached and made visible only when at least one
 * row was added; otherwise it stays hidden and empty. stop() does nothing.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.taskresult.data.TaskResultPromoteItem;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

import java.util.List;

/**
 * 该卡片做为自推广使用，用于显示应用列表
 */
public class AppListResultView extends ResultCard<TaskResultPromoteItem> {
    private static final ThLogger logger = ThLogger.forClass(AppListResultView.class);

    public AppListResultView(Context context) {
        super(context);
    }

    @Override
    public final void start() {
        // Data and its entries list must be set before start(), since both are dereferenced
        // without checks.
        TaskResultPromoteItem data = getData();

        setVisibility(GONE);

        // A new card view is inflated on every start() call and later added as another child.
        View cardView = View.inflate(getContext(), R.layout.h2, null);
        LinearLayout appContainer = cardView.findViewById(R.id.k9);

        // Title
        TextView titleTextView = cardView.findViewById(R.id.vb);
        titleTextView.setText(data.title);

        // More button
        Button moreButton = cardView.findViewById(R.id.c0);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Apps
        List<TaskResultPromoteItem.PromoteAppEntry> appEntries = data.entries;
        for (TaskResultPromoteItem.PromoteAppEntry appEntry : appEntries) {
            View appItemView = View.inflate(getContext(), R.layout.h3, null);

            ImageView iconImageView = appItemView.findViewById(R.id.h6);
            // Glide loads the icon asynchronously into the row's image view.
            Glide.with(getContext()).load(appEntry.iconUrl).into(iconImageView);

            TextView nameTextView = appItemView.findViewById(R.id.sn);
            nameTextView.setText(appEntry.title);

            Button installButton = appItemView.findViewById(R.id.bw);
            installButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            appContainer.addView(appItemView);
        }

        // If there is no promoted app available, don't show this view
        if (appContainer.getChildCount() <= 0) {
            logger.logDebug("No app, don't startAnimation self product.");
            return;
        }

        addView(cardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
    }

    @Override
    public final void stop() {
    }
}
