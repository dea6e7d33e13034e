/*
 * Tab fragment for the "More" screen: a header with a windmill animation and a day counter above a
 * list of clickable entries for settings, privacy policy, rating, feedback and, in debug mode, a
 * developer console. onActivityCreated builds the list items, each carrying an integer id, and
 * routes all their clicks to one listener that switches on that id. onResume recomputes the days
 * since install and animates the counter up to that number. onStart and onStop start and stop the
 * windmill, and onStop also cancels the counter animation. The MorePresenter supplies colors
 * through showColorScheme.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.utils.AppHelper;
import com.alsato.boost.common.ui.fragment.BaseMvpFragment;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.main.ui.activity.PrivacyPolicyActivity;
import com.alsato.boost.main.ui.activity.SettingsActivity;
import com.alsato.boost.main.ui.activity.developer.DeveloperActivity;
import com.alsato.boost.main.ui.contract.ItemContract;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.main.ui.rate.RateStarsDialogFragment;
import com.alsato.boost.main.ui.view.Windmill;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkList;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(MorePresenter.class)
public class MoreFragment extends BaseMvpFragment<ItemContract.ItemPresenter> implements ItemContract.ItemView {

    private ColorfulBgView bgView;
    private Windmill windmill;
    /**
     * Shows either a fixed text for the first day or an animated count of days since install.
     */
    private TextView daysText;
    /** The day count's animation, cancelled on stop so it never runs past the fragment. */
    private ValueAnimator dayCountAnimator;
    private ThinkList thinkList;

    /**
     * Tab description for the hosting tab activity; the icons switch between two drawable pairs
     * depending on whether the device runs API 21 or later.
     */
    public static com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity.TabInfo createTabInfo() {
        return new com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity.TabInfo() {
            @Override
            public final int getIcon() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.e4;
                } else {
                    return R.drawable.ju;
                }
            }

            @Override
            public final int getSelectedIcon() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.e5;
                } else {
                    return R.drawable.jv;
                }
            }

            @Override
            public final int getTitle() {
                return R.string.th_btn_more;
            }

            @Override
            public final String getTabTag() {
                return "More";
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dl, container, false);

        bgView = (ColorfulBgView) root.findViewById(R.id.bb);

        windmill = root.findViewById(R.id.xo);
        daysText = root.findViewById(R.id.vi);
        thinkList = root.findViewById(R.id.rl);

        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final List<com.welvelix.common.ui.thinklist.ThinkItem> thinkRecyclerListItemList = new ArrayList<>();

        // One color, resolved once, tints every item icon.
        int iconColor = ContextCompat.getColor(getContext(), R.color.au);

        // The id given here is the value onThinkItemClick switches on; id 1 opens
        // SettingsActivity.
        com.welvelix.common.ui.thinklist.ClickableThinkItem settingsItem = new com.welvelix.common.ui.thinklist.ClickableThinkItem(getContext(), 1, getString(R.string.u8));
        settingsItem.setIcon(R.drawable.eo);
        settingsItem.setIconColorFilter(iconColor);
        settingsItem.setThinkItemClickListener(this.itemClickListener);
        thinkRecyclerListItemList.add(settingsItem);

        com.welvelix.common.ui.thinklist.ClickableThinkItem privacyPolicyItem = new com.welvelix.common.ui.thinklist.ClickableThinkItem(getContext(), 2, getString(R.string.ri));
        privacyPolicyItem.setIcon(R.drawable.ee);
        privacyPolicyItem.setIconColorFilter(iconColor);
        privacyPolicyItem.setThinkItemClickListener(this.itemClickListener);
        thinkRecyclerListItemList.add(privacyPolicyItem);

        // The rate label is a format string filled with the app name string, the same name
        // RateStarsDialogFragment returns from getAppName.
        com.welvelix.common.ui.thinklist.ClickableThinkItem rateItem = new com.welvelix.common.ui.thinklist.ClickableThinkItem(getContext(), 3, getString(R.string.nh, getString(R.string.ah)));
        rateItem.setIcon(R.drawable.dy);
        rateItem.setIconColorFilter(iconColor);
        rateItem.setThinkItemClickListener(this.itemClickListener);
        thinkRecyclerListItemList.add(rateItem);

        com.welvelix.common.ui.thinklist.ClickableThinkItem feedback = new com.welvelix.common.ui.thinklist.ClickableThinkItem(getContext(), 4, getString(R.string.pc));
        feedback.setIcon(R.drawable.e1);
        feedback.setIconColorFilter(iconColor);
        feedback.setThinkItemClickListener(this.itemClickListener);
        thinkRecyclerListItemList.add(feedback);

        // The developer item is the only one with id 5 and exists only in debug mode, so case 5
        // can only run then.
        if (AppSettings.isDebugEnabled(getContext())) {
            com.welvelix.common.ui.thinklist.ClickableThinkItem developConsoleItem = new com.welvelix.common.ui.thinklist.ClickableThinkItem(getActivity(), 5, "Developer Console");
            developConsoleItem.setIcon(R.drawable.cx);
            developConsoleItem.setIconColorFilter(iconColor);
            developConsoleItem.setThinkItemClickListener(this.itemClickListener);
            thinkRecyclerListItemList.add(developConsoleItem);
        }

        // The adapter gets the list after every item has been added, so the debug item appears
        // last.
        com.welvelix.common.ui.thinklist.ThinkListAdapter adapter = new com.welvelix.common.ui.thinklist.ThinkListAdapter(thinkRecyclerListItemList);
        thinkList.setAdapter(adapter);
    }

    /**
     * Field initializers run at construction, so this listener already exists when onActivityCreated() gives it to
     * the items. Unknown ids do nothing.
     */
    private final com.welvelix.common.ui.thinklist.ThinkListEvents.ThinkItemClickListener itemClickListener = new com.welvelix.common.ui.thinklist.ThinkListEvents.ThinkItemClickListener() {
        // Cases 1, 2 and 5 start activities from this fragment, case 3 shows the rating dialog on
        // the host activity, and case 4 hands off to a feedback email.
        @Override
        public final void onThinkItemClick(int id) {
            switch (id) {
                case 1: {
                    Intent intent = new Intent(getContext(), SettingsActivity.class);
                    MoreFragment.this.startActivity(intent);
                    break;
                }

                case 2: {
                    Intent intent = new Intent(getContext(), PrivacyPolicyActivity.class);
                    MoreFragment.this.startActivity(intent);
                    break;
                }

                case 3: {
                    // The dialog is shown through the host activity under a fixed tag rather than
                    // through this fragment.
                    RateStarsDialogFragment.newInstance().showSafely(MoreFragment.this.getActivity(), "RateStarsDialogFragment");
                    break;
                }

                case 4: {
                    AppHelper.sendFeedbackEmail(getContext());
                    break;
                }

                case 5: {
                    Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                    MoreFragment.this.startActivity(intent);
                    break;
                }
            }
        }
    };

    @Override
    public final void onStart() {
        super.onStart();
        // Runs each time the tab becomes visible; onStop stops it again.
        windmill.startAnimations();
    }

    @Override
    public final void onStop() {
        windmill.stopAnimations();
        // The field stays null until an onResume that finds more than one day, hence the check.
        if (dayCountAnimator != null) {
            dayCountAnimator.cancel();
        }
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Context context = getContext();
        long now = System.currentTimeMillis();
        // A missing or non-positive install time is treated as installed now, which gives a
        // difference of 0.
        long diffTime = now - (AppSettings.getInstallTime(context) > 0 ? AppSettings.getInstallTime(context) : now);
        // Whole days come from truncation: 3.5 days, or 302,400,000 ms, divided by 86,400,000 ms
        // per day gives 3.
        int dayCount = (int) (diffTime / (1000 * 60 * 60 * 24));
        // Clamps zero days, and a negative difference from a clock set back, to 1, so the counter
        // never shows fewer than one day.
        if (dayCount <= 0) {
            dayCount = 1;
        }

        // A single day shows the fixed text; only longer spans are animated.
        if (dayCount > 1) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
            dayCountAnimator = valueAnimator;
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(500);
            // Copied into a final local so the anonymous listeners can read it.
            final int targetDayCount = dayCount;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    // Counts up from 0 toward the target with deceleration; e.g. target 10 at
                    // progress 0.55 shows 5, because the product is truncated.
                    float progress = (Float) animation.getAnimatedValue();
                    daysText.setText(getString(R.string.pw, (int) (targetDayCount * progress)));
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs when onStop cancels the animator, so the text is
                    // left at the exact target instead of a partial count.
                    daysText.setText(getString(R.string.pw, targetDayCount));
                }
            });
            valueAnimator.start();
        } else {
            daysText.setText(getString(R.string.qu));
        }
    }

    @Override
    public final void showColorScheme(MemoryUsageColors.ColorScheme colorScheme) {
        // Both background colors use the scheme's first color, which gives a single-color
        // background, unlike EntryFragment's first-to-third pair.
        bgView.setColors(colorScheme.first, colorScheme.first);
    }
}
