/*
 * Renders a TaskResultData as a card. start() inflates the layout, sets each part from the data,
 * hides any part whose data is empty, and then attaches the filled view. Title, summary and button
 * appear only for non-empty text, and the icon only for a positive resource id. The progress bar
 * appears only when requested, and the app icon row only for a non-empty list, capped at three
 * icons plus an optional "..." marker. The button forwards clicks to the data's button action with
 * this card as argument. stop() does nothing.
 */
package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.glide.GlideRequestManager;
import com.alsato.boost.common.model.PackageNameKey;
import com.alsato.boost.common.taskresult.data.TaskResultData;
import com.welvelix.apphider.R;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.ui.view.HorizontalProgressBar;

import java.util.List;

/**
 * 基础结果卡片
 */
public final class BasicResultView extends ResultCard<TaskResultData> {
    public BasicResultView(Context context) {
        super(context);
    }

    @Override
    public final void start() {
        // Data must be set before start(), since its fields are read without a null check.
        TaskResultData data = getData();

        View basicResultCardView = View.inflate(getContext(), R.layout.h1, null);

        // Title
        TextView titleTextView = basicResultCardView.findViewById(R.id.vb);
        if (!TextUtils.isEmpty(data.title)) {
            titleTextView.setText(data.title);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // Summary
        TextView summaryTextView = basicResultCardView.findViewById(R.id.t4);
        if (!TextUtils.isEmpty(data.summary)) {
            summaryTextView.setText(data.summary);
            summaryTextView.setVisibility(View.VISIBLE);
        } else {
            summaryTextView.setVisibility(View.GONE);
        }

        // Icon
        ImageView iconImageView = basicResultCardView.findViewById(R.id.ja);
        // Zero, the int default, means no icon, so the image view is hidden.
        if (data.iconRes > 0) {
            iconImageView.setImageResource(data.iconRes);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        // Background to the top view
        View topView = basicResultCardView.findViewById(R.id.kh);
        // Applied in every case, so with the field's default value the top view is black.
        topView.setBackgroundColor(data.backgroundColor);

        // Horizontal progress bar
        HorizontalProgressBar horizontalProgressBar = basicResultCardView.findViewById(R.id.mg);
        if (data.showProgress) {
            horizontalProgressBar.setVisibility(View.VISIBLE);
            // Progress is used as-is against a maximum of 100, so a value of 40 fills 40 percent
            // of the bar.
            horizontalProgressBar.setProgress(data.progress);
            horizontalProgressBar.setBackgroundColor(data.progressBackground);
            horizontalProgressBar.setForegroundColor(data.progressForeground);
            horizontalProgressBar.setMax(100);
        } else {
            horizontalProgressBar.setVisibility(View.GONE);
        }

        // App icons
        if (data.appIcons != null && data.appIcons.size() > 0) {
            LinearLayout iconsContainer = basicResultCardView.findViewById(R.id.gs);
            iconsContainer.removeAllViews();

            List<PackageNameKey> packageNameKeyList = data.appIcons;
            boolean showMore = data.showMoreIcons;
            iconsContainer.removeAllViews();
            iconsContainer.setVisibility(View.VISIBLE);

            // Icons and the "..." marker share a 30 dp square with a 5 dp end margin, converted to
            // pixels for the current display density.
            final int iconSize = DisplayUtils.dpToPx(getContext(), 30);
            int i = 0;
            for (PackageNameKey packageNameKey : packageNameKeyList) {
                // Stops after three icons: with five keys, i is 0, 1 and 2 for the first three,
                // and the fourth pass sees 3 and breaks.
                if (i > 2) {
                    break;
                }

                ImageView appIconImageView = new ImageView(getContext());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                params.setMarginEnd(DisplayUtils.dpToPx(getContext(), 5));
                iconsContainer.addView(appIconImageView, params);

                // Load app icon

                GlideRequestManager requestManager = (GlideRequestManager) Glide.with(getContext());
                requestManager.load(packageNameKey).into(appIconImageView);

                i++;
            }

            // The marker is added whenever showMoreIcons is set, whether or not the list held more
            // than three keys.
            if (showMore) {
                TextView moreIconTextView = new TextView(getContext());
                moreIconTextView.setText("...");
                moreIconTextView.setTextColor(getContext().getResources().getColor(R.color.g4));
                moreIconTextView.setTextSize(16);
                moreIconTextView.setTypeface(null, Typeface.BOLD);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                params.setMarginEnd(DisplayUtils.dpToPx(getContext(), 5));
                iconsContainer.addView(moreIconTextView, params);
            }
        }

        // Button
        Button actionButton = basicResultCardView.findViewById(R.id.c8);
        if (!TextUtils.isEmpty(data.buttonText)) {
            actionButton.setText(data.buttonText);
            actionButton.setVisibility(View.VISIBLE);
            // Without a button action, the button is shown but gets no click listener.
            if (data.buttonAction != null) {
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at click time, because buttonAction is a public field that
                        // can change after start().
                        if (data.buttonAction != null) {
                            data.buttonAction.onCardClick(BasicResultView.this);
                        }
                    }
                });
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // The card fills the parent's width and wraps its content height.
        addView(basicResultCardView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void stop() {
    }
}
