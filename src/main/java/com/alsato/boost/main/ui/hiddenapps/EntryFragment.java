/*
 * Home tab fragment that shows memory usage on the primary button, a feature grid with a progress
 * badge, and stored task results. onCreateView finds the views and starts a looping float
 * animation. onActivityCreated builds the title bar and wires one listener object per control;
 * each listener holds this fragment and reaches back into seekBarContainer and seekBar. The
 * EntryPresenter pushes data in through showCleanResult, showAppInfo and showProgress, while
 * onStart and onStop start and stop the animations and the task cards.
 */
package com.alsato.boost.main.ui.hiddenapps;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.fragment.BaseMvpFragment;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.main.ui.contract.ProgressContract;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.main.ui.view.PrimaryButton;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.welvelix.apphider.R;
import com.welvelix.common.util.DisplayUtils;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab showing the memory usage, the boost button and the feature shortcuts.
 */
@RequiresPresenter(EntryPresenter.class)
public class EntryFragment extends BaseMvpFragment<ProgressContract.ProgressPresenter> implements ProgressContract.ProgressView {

    /**
     * Stays true until the first showCleanResult call, which is the only call filtered by the
     * usage threshold.
     */
    private boolean firstUpdate = true;
    /**
     * While true, showCleanResult and showAppInfo return without touching any view.
     */
    private boolean stopped = false;
    private FeaturesGridView featuresGrid;
    private TaskResultView taskResultView;
    private TitleBar titleBar;
    private PrimaryButton primaryButton;
    private ColorfulBgView bgView;
    /**
     * Package-private so the seek-bar listeners and EntryRamDemoAction can show the container,
     * hide it and set the bar's position.
     */
    View seekBarContainer;
    SeekBar seekBar;
    private ObjectAnimator pulseAnimator;

    /**
     * Describes this fragment's tab to the hosting tab activity; which icon pair it returns
     * depends on whether the device runs API 21 or later.
     */
    public static com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity.TabInfo createTabInfo() {
        return new com.welvelix.common.ui.activity.tabactivity.ThinkTabActivity.TabInfo() {
            @Override
            public final int getIcon() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.ez;
                } else {
                    return R.drawable.kd;
                }
            }

            @Override
            public final int getSelectedIcon() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return R.drawable.f0;
                } else {
                    return R.drawable.ke;
                }
            }

            @Override
            public final int getTitle() {
                return R.string.bc;
            }

            @Override
            public final String getTabTag() {
                return "Entry";
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dj, container, false);

        bgView = root.findViewById(R.id.bb);

        titleBar = root.findViewById(R.id.rc);
        primaryButton = root.findViewById(R.id.mf);
        seekBarContainer = root.findViewById(R.id.ws);
        seekBar = seekBarContainer.findViewById(R.id.o3);
        featuresGrid = root.findViewById(R.id.fn);
        taskResultView = root.findViewById(R.id.py);


        // Moves the view between +5dp and -5dp on the Y axis, reversing every second and repeating
        // forever; dp values are converted to pixels for the current display.
        pulseAnimator = ObjectAnimator.ofFloat(root.findViewById(R.id.j4), View.TRANSLATION_Y, DisplayUtils.dpToPx(getContext(), 5.0F), -DisplayUtils.dpToPx(getContext(), 5.0F));
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.start();

        return root;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // --------- TitleBar - Start
        List<TitleBar.ButtonItem> titleBarItems = new ArrayList<>();

        TitleBar.OnTitleButtonClickListener appWallItemViewListener = new EntryAppWallAction(this);
        TitleBar.ButtonItem appWallTitleItem = new TitleBar.ButtonItem(
                new TitleBar.IconInfo(R.drawable.e2),
                new TitleBar.TextInfo(R.string.et),
                appWallItemViewListener);
        titleBarItems.add(appWallTitleItem);

        // The RAM demo button, which reveals the seek bar, is added only when debug settings are
        // on, so the title bar holds one or two buttons.
        if (AppSettings.isDebugEnabled(getContext())) {
            TitleBar.OnTitleButtonClickListener ramDemoItemViewListener = new EntryRamDemoAction(this);
            TitleBar.ButtonItem ramDemoTitleItem = new TitleBar.ButtonItem(
                    new TitleBar.IconInfo(R.drawable.f1),
                    new TitleBar.TextInfo("RAM Usage Demo"),
                    ramDemoItemViewListener);
            titleBarItems.add(ramDemoTitleItem);
        }

        TitleBar.Configure configure = titleBar.getConfigure()
                .setButtons(titleBarItems)
                .setTitle(TitleBar.TitleMode.View, R.string.bc);
        configure.setTitleMaxLines(TitleBar.TitleMode.View, 2);
        // The title is clickable only in debug mode, which matches the extra debug button.
        configure.setTitleClickable(TitleBar.TitleMode.View, AppSettings.isDebugEnabled(getContext()))
                .apply();

        // --------- TitleBar - End

        seekBar.setMax(100);
        // A range of 0 to 100 lets EntrySeekBarListener read the bar position directly as a
        // used-memory percentage.
        seekBar.setOnSeekBarChangeListener(new EntrySeekBarListener(this));

        // The close control inside the container hides the seek bar again.
        seekBarContainer.findViewById(R.id.c1).setOnClickListener(new EntryHideSeekBarListener(this));

        primaryButton.setPrimaryButtonListener(new EntryPrimaryButtonListener(this));

        featuresGrid.setFeaturesGridViewListener(new EntryFeaturesGridListener(this));
    }

    @Override
    public final void onStart() {
        super.onStart();
        primaryButton.startAnimations();
        pulseAnimator.start();

        // Reloads the result cards each time the tab becomes visible; onStop stops them.
        taskResultView.loadResults(4, null);
    }

    @Override
    public final void onStop() {
        primaryButton.stopAnimations();
        // Cancelling here and starting again in onStart keeps the animation from running while the
        // fragment is not visible.
        pulseAnimator.cancel();

        if(taskResultView != null){
            taskResultView.stopCards();
        }

        super.onStop();
    }


    @Override
    public final void showCleanResult(MemoryInfo memoryInfo) {
        if (stopped) {
            return;
        }
        if (!firstUpdate) {
            primaryButton.setMemoryUsagePercentage(memoryInfo.getUsedPercent());
            return;
        }

        // On the first update the usage is only shown when it is not high.
        firstUpdate = false;
        // For example, with a threshold of 70, a first reading of 65 is shown, while 85 is skipped
        // and the button keeps its old value until the next update.
        if (memoryInfo.getUsedPercent() <= MemoryUsageColors.getThresholdPercent()) {
            primaryButton.setMemoryUsagePercentage(memoryInfo.getUsedPercent());
        }
    }

    @Override
    public final void showAppInfo(MemoryUsageColors.ColorScheme colorScheme) {
        if (stopped) {
            return;
        }
        // The scheme's first color fills the title bar and the background's first stop, the third
        // fills the background's second stop, and the second tints the button and the grid.
        titleBar.getConfigure().setBackgroundColor(colorScheme.first);
        titleBar.update();

        bgView.setColors(colorScheme.first, colorScheme.third);

        primaryButton.setPrimaryColor(colorScheme.second);
        featuresGrid.setPrimaryColor(colorScheme.second);
    }

    @Override
    public final void showProgress(int progress) {
        // Grid item 4 gets the percentage as text, e.g. 42 becomes "42%", plus a color that
        // ChargeMonitorManager picks for that value.
        featuresGrid.setItemProgress(4, progress + "%", ChargeMonitorManager.getColorForProgress(progress));
    }
}
