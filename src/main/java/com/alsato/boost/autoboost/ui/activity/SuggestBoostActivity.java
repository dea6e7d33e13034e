/*
 * Popup started by AutoBoostManager from a non-activity context, suggesting a boost of the memory
 * and apps found by the scan. onCreate reads the size from the Intent and the app list from
 * DataHolder. It then shows either app icons with a count or a size headline, and starts a
 * five-second countdown on the boost button. The countdown's end or a tap on boost leads to
 * goAutoBoost, which opens AutoBoostActivity with the same list and finishes. The close button or
 * leaving the screen ends the popup instead, and scrolling the list stops the countdown.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.autoboost.ui.adapter.AutoBoostAppAdapter;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.util.SizeFormatter;
import com.welvelix.common.util.DataHolder;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

public class SuggestBoostActivity extends ExitOnStopActivity implements View.OnClickListener {
    static final ThLogger logger = ThLogger.forClass(SuggestBoostActivity.class);

    private static final String KEY_SUGGEST_BOOST_MEMORY = "remind_boost://memory";
    private static final String KEY_SUGGEST_BOOST_APPS = "remind_boost://apps";

    /**
     * True from the countdown's start until a button tap or onDestroy; the scroll listener reads
     * it to decide whether to cancel.
     */
    boolean countingDown = false;
    long memorySize;
    List<RunningApp> runningApps;

    Button boostButton;
    CountDownTimer countDownTimer;

    public static void start(Context context, long memorySize, List<RunningApp> runningApps) {
        Intent intent = new Intent(context, SuggestBoostActivity.class);
        // Needed because AutoBoostManager passes its application context, and starting an activity
        // from outside an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_SUGGEST_BOOST_MEMORY, memorySize);
        // The app list travels through DataHolder, not the Intent. onCreate reads it back under
        // the same key.
        DataHolder.getInstance().put(KEY_SUGGEST_BOOST_APPS, runningApps);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        // A missing extra gives 0, which routes to the size headline branch.
        memorySize = intent.getLongExtra(KEY_SUGGEST_BOOST_MEMORY, 0);
        boostButton = (Button)findViewById(R.id.bn);
        ImageView closeButton = (ImageView)findViewById(R.id.br);
        TextView emptyText = (TextView)findViewById(R.id.t9);
        TextView titleText = (TextView)findViewById(R.id.t_);
        ThinkRecyclerView runningAppList = (ThinkRecyclerView)findViewById(R.id.nw);
        boostButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        runningAppList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        runningAppList.setLayoutManager(layoutManager);
        final AutoBoostAppAdapter appAdapter = new AutoBoostAppAdapter(this);
        runningAppList.setAdapter(appAdapter);
        // 滑动列表时取消倒计时
        runningAppList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change cancels the countdown and replaces the seconds with the
                // plain size text. After that, goAutoBoost only happens by tapping boost.
                if (countingDown) {
                    countDownTimer.cancel();
                    boostButton.setText(getString(R.string.bp, SizeFormatter.formatSize(memorySize)));
                }
            }
        });
        // 获取运行应用列表
        runningApps = (List<RunningApp>) DataHolder.getInstance().get(KEY_SUGGEST_BOOST_APPS);
        // The app list is shown only with a positive size and at least one app. Otherwise the size
        // headline is shown, for example for 0 bytes or an empty list.
        boolean showRunningApps = memorySize > 0 && runningApps != null && !runningApps.isEmpty();
        // 创建倒计时器
        countDownTimer = new CountDownTimer(5050, 1000) {
            @Override
            public final void onTick(long millisUntilFinished) {
                logger.logDebug("==> onTick, " + String.valueOf(millisUntilFinished));
                boostButton.setText(getString(R.string.bn, SizeFormatter.formatSize(memorySize), millisUntilFinished / 1000));
            }

            @Override
            public final void onFinish() {
                logger.logDebug("=> Count down finished");
                // Runs even when the list is null or empty; AutoBoostActivity receives it as it
                // is.
                goAutoBoost(runningApps);
            }
        };
        if (showRunningApps) {
            // 设置文字
            emptyText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            countDownTimer.start();
            countingDown = true;
            emptyText.setText(getString(R.string.fe, runningApps.size()));
            ForegroundColorSpan fcsLv = new ForegroundColorSpan(0xFFEF6160);
            SpannableStringBuilder builder = new SpannableStringBuilder(emptyText.getText().toString());
            // The span covers as many characters as the count has digits, so 12 apps gives 2. It
            // matches the count only if the string starts with it.
            int len = String.valueOf(runningApps.size()).length();
            builder.setSpan(fcsLv, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(20, true), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyText.setText(builder);

            appAdapter.apps = runningApps;
            appAdapter.notifyDataSetChanged();
        } else {
            // 显示文字
            runningAppList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            countDownTimer.start();
            countingDown = true;
            String sizeStr = SizeFormatter.formatSize(memorySize);
            titleText.setText(getString(R.string.ff, sizeStr));
            //color
            ForegroundColorSpan fcsLv = new ForegroundColorSpan(0xFFEF6160);
            SpannableStringBuilder builder = new SpannableStringBuilder(titleText.getText().toString());
            // Same styling on the formatted size plus bold; it covers the first characters, so the
            // size must open the text.
            builder.setSpan(fcsLv, 0, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(21, true), 0, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, sizeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(builder);
        }

        //显示Dialog
        // Posted so it runs after layout, when getHeight() returns the measured height. The panel
        // then slides up from that offset to 0 over one second.
        findViewById(R.id.n8).post(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing()) {
                    logger.logDebug("==> showDialog");
                    View dialogContainer = findViewById(R.id.n8);
                    int height = dialogContainer.getHeight();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(dialogContainer, View.TRANSLATION_Y, height, 0);
                    animator.setDuration(1000);
                    animator.setInterpolator(new LinearInterpolator());
                    dialogContainer.setVisibility(View.INVISIBLE);
                    animator.start();
                    dialogContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Uses the same placement name that AutoBoostActivity later creates its ad presenter with.
        AdManager.getInstance().preloadAd(this, "NB_AutoBoost");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishes whenever the popup stops being visible, for example when the user goes home, so
        // it never waits in the background.
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps onFinish from launching AutoBoostActivity after this popup is
        // gone.
        countDownTimer.cancel();
        countingDown = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including from onStop and goAutoBoost, so the popup disappears
        // with no exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Opens AutoBoostActivity from this activity, then finishes so only the boosting panel
     * remains.
     */
    final void goAutoBoost(List<RunningApp> runningApps) {
        logger.logDebug("=> go AutoBoost");
        AutoBoostActivity.start(this, runningApps);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn:
                // Cancelling before navigating keeps onFinish from calling goAutoBoost a second
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countingDown = false;
                }
                goAutoBoost(runningApps);
                break;
            case R.id.br:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countingDown = false;
                }
                finish();
                break;
        }
    }
}
