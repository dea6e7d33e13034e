/*
 * Builds the list of cards shown on a task-result page, or on the main page when pageType is 4.
 * Each feature offers a TaskResultData card with icon, text, button and click action, unless the
 * page belongs to that feature or the feature is already on. buildCards first collects the
 * candidates. selectCards and pickRandom then keep at most four of them, and assignIconColors
 * colours their icons. A promote-app card is inserted at position 2, and a header item is put
 * first when a title is given.
 */
package com.alsato.boost.common.taskresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.common.AnalyticsHelper;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.taskresult.data.TaskResultData;
import com.alsato.boost.common.taskresult.data.TaskResultHeaderItem;
import com.alsato.boost.common.taskresult.data.TaskResultItem;
import com.alsato.boost.common.taskresult.data.TaskResultPromoteItem;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisLandingActivity;
import com.alsato.boost.notificationclean.manager.NotificationCleanManager;
import com.alsato.boost.notificationclean.business.NotificationUtils;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarManager;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.think.PromoteAppManager;
import com.welvelix.common.ad.think.ui.ThinkAppWallActivity;
import com.welvelix.common.util.SizeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaskResultListBuilder
{
    static final ThLogger LOG = ThLogger.forClass(TaskResultListBuilder.class);

    Context context;
    /**
     * Each feature check compares against a different value, and a match hides that feature's card
     * (for example 3 hides the CPU cooler card); 4 also sets the analytics source to
     * "MainPageCard" and suppresses the header.
     */
    int pageType;
    /**
     * When non-empty, and pageType is not 4, this becomes both the header item's title and its ad
     * presenter id.
     */
    private String headerTitle;

    public TaskResultListBuilder(Context context, int pageType, String headerTitle)
    {
        this.context = context;
        this.pageType = pageType;
        this.headerTitle = headerTitle;
    }

    /**
     * Build selected {@link TaskResultItem} list
     *
     * @return list of {@link TaskResultItem}
     */
    public final List<TaskResultItem> buildCards()
    {
        // Candidates are collected in a fixed order; that order survives into the result wherever
        // a group is taken whole instead of being drawn at random.
        List<TaskResultItem> cards = new ArrayList<>();

        // Auto boost
        if (FeatureToggles.isAutoBoostEnabled(this.context))
        {
            // The card is offered only while the auto boost setting is off; the setting is read
            // through the manager's own context.
            if (!AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(this.context).context))
            {
                TaskResultData data = new TaskResultData();
                data.iconRes = R.drawable.ed;
                data.title = context.getString(R.string.w8);
                data.summary = context.getString(R.string.jw);
                data.buttonText = context.getString(R.string.ju);
                data.buttonAction = new OnCardClickListener()
                {
                    @Override
                    public void onCardClick(View v)
                    {
                        AutoBoostManager.getInstance(TaskResultListBuilder.this.context).enableAutoBoost();
                        // Once the feature is enabled, the clicked card view removes itself from
                        // its parent, so the card disappears without rebuilding the list; the
                        // parent is assumed to be a ViewGroup.
                        ViewGroup viewGroup = (ViewGroup) v.getParent();
                        viewGroup.removeView(v);
                    }
                };
                // The whole card and its button share one listener, so tapping either does the
                // same thing.
                data.clickListener = data.buttonAction;
                // Priority 1 puts the card in the high group of selectCards, which shows it for
                // sure unless more than two priority-1 cards compete.
                data.priority = 1;
                cards.add(data);
            }
        }

        // Charge Monitor
        if (FeatureToggles.isChargeMonitorEnabled(this.context))
        {
            ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(this.context);
            // Offered only while charge monitoring is disabled, checked through the manager's
            // context as for auto boost.
            if (!ChargeMonitorPrefs.isEnabled(chargeMonitorManager.context))
            {
                TaskResultData data = new TaskResultData();
                data.iconRes = R.drawable.cs;
                data.title = context.getString(R.string.cm);
                data.summary = context.getString(R.string.jx);
                data.buttonText = context.getString(R.string.ju);
                data.buttonAction = new OnCardClickListener()
                {
                    @Override
                    public void onCardClick(View view)
                    {
                        ChargeMonitorManager.getInstance(TaskResultListBuilder.this.context).enable();
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                };
                data.clickListener = data.buttonAction;
                data.priority = 1;
                cards.add(data);
            }
        }

        // Notification bar clean
        if (this.pageType != 5)
        {
            NotificationCleanManager notificationCleanManager = NotificationCleanManager.getInstance(this.context);
            if (!NotificationUtils.isListenerEnabled(notificationCleanManager.context))
            {
                TaskResultData data = new TaskResultData();
                data.iconRes = R.drawable.e_;
                data.title = context.getString(R.string.wv);
                data.summary = context.getString(R.string.jy);
                data.buttonText = context.getString(R.string.ju);
                data.buttonAction = new OnCardClickListener()
                {
                    @Override
                    public void onCardClick(View view)
                    {
                        Intent intent = new Intent(TaskResultListBuilder.this.context, NotificationCleanGuideActivity.class);
                        // Starting an activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK; every launching handler below repeats this
                        // check.
                        if (!(TaskResultListBuilder.this.context instanceof Activity))
                        {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        TaskResultListBuilder.this.context.startActivity(intent);
                        // The analytics source reads "MainPageCard" when pageType is 4 and
                        // "TaskResultCard" on any other page.
                        AnalyticsHelper.logEnter("notification_cleaner", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                    }
                };
                data.clickListener = data.buttonAction;
                data.priority = 1;
                cards.add(data);
            }
        }

        // Battery Saver
        if (this.pageType != 6)
        {
            TaskResultData data = new TaskResultData();
            data.iconRes = R.drawable.ct;
            data.title = context.getString(R.string.w_);
            data.summary = context.getString(R.string.cq);
            data.buttonText = context.getString(R.string.co);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    Intent intent = new Intent(TaskResultListBuilder.this.context, BatterySaverLandingActivity.class);
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    TaskResultListBuilder.this.context.startActivity(intent);
                    AnalyticsHelper.logEnter("battery_saver", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                }
            };
            data.clickListener = data.buttonAction;
            int batteryLevel = BatteryHelper.getBatteryPercent(context);
            // A low battery promotes this card into the high group: for example 35 gives priority
            // 1, while 40 or more gives 2.
            data.priority = (batteryLevel < 40) ? 1 : 2;
            cards.add(data);
        }

        // Memory usage
        if (this.pageType != 2)
        {
            TaskResultData data = new TaskResultData();
            data.iconRes = R.drawable.e3;
            data.title = context.getString(R.string.pe);
            MemoryInfo memoryInto = PhoneBoostManager.getInstance(this.context).memoryBoostManager.getMemoryInfo();
            // Both used and total memory are formatted as human-readable sizes and joined with a
            // slash.
            data.summary = SizeFormatter.formatSize(memoryInto.getUsedBytes()) + "/" + SizeFormatter.formatSize(memoryInto.total);
            data.showProgress = true;
            // Integer percentage of used memory, multiplied before dividing so it is not truncated
            // to 0; for example 3 GB used of 4 GB gives 75. A total of 0 yields 0 instead of
            // dividing by zero.
            data.progress = (memoryInto.total == 0 ? 0 : (int) (memoryInto.getUsedBytes() * 100 / memoryInto.total));
            // 60 or more picks R.color.e4 and anything lower picks R.color.e3; for example 75
            // gives e4 and 59 gives e3.
            int progressForegroundColorId = (data.progress >= 60 ? R.color.e4 : R.color.e3);
            data.progressForeground = ContextCompat.getColor(context, progressForegroundColorId);
            data.progressBackground = ContextCompat.getColor(context, R.color.e2);
            data.buttonText = context.getString(R.string.bc);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    Intent intent = new Intent(TaskResultListBuilder.this.context, ScanMemoryActivity.class);
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    TaskResultListBuilder.this.context.startActivity(intent);
                    AnalyticsHelper.logEnter("memory_boost", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // CPU cooler
        if (this.pageType != 3)
        {
            TaskResultData data = new TaskResultData();
            data.iconRes = R.drawable.d1;
            data.title = context.getString(R.string.wd);
            data.summary = context.getString(R.string.cr);
            data.buttonText = context.getString(R.string.co);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    Intent intent = new Intent(TaskResultListBuilder.this.context, CpuCoolerActivity.class);
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    TaskResultListBuilder.this.context.startActivity(intent);
                    AnalyticsHelper.logEnter("cpu_cooler", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // Toolbar
        ToolbarManager toolbarManager = ToolbarManager.getInstance(this.context);
        // Not tied to any page type; offered whenever the toolbar is not enabled, and its click
        // starts the toolbar and removes the card.
        if (!ToolbarPrefs.isEnabled(toolbarManager.context))
        {
            TaskResultData data = new TaskResultData();
            data.iconRes = R.drawable.eb;
            data.title = context.getString(R.string.xf);
            data.summary = context.getString(R.string.k1);
            data.buttonText = context.getString(R.string.ju);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    ToolbarManager.getInstance(TaskResultListBuilder.this.context).startToolbar();
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    viewGroup.removeView(view);
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // Network Analysis
        if (this.pageType != 7)
        {
            TaskResultData data = new TaskResultData();
            data.iconRes = R.drawable.e6;
            data.title = context.getString(R.string.wu);
            data.summary = context.getString(R.string.ct);
            data.buttonText = context.getString(R.string.co);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    Intent intent = new Intent(TaskResultListBuilder.this.context, NetworkAnalysisLandingActivity.class);
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    TaskResultListBuilder.this.context.startActivity(intent);
                    AnalyticsHelper.logEnter("network_analysis", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // App Manager
        TaskResultData data = new TaskResultData();
        data.iconRes = R.drawable.cm;
        data.title = context.getString(R.string.w7);
        data.summary = context.getString(R.string.cp);
        data.buttonText = context.getString(R.string.co);
        data.buttonAction = new OnCardClickListener()
        {
            @Override
            public void onCardClick(View view)
            {
                Intent intent = new Intent(TaskResultListBuilder.this.context, AppManagerActivity.class);
                if (!(TaskResultListBuilder.this.context instanceof Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                TaskResultListBuilder.this.context.startActivity(intent);
                AnalyticsHelper.logEnter("app_manager", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
            }
        };
        data.clickListener = data.buttonAction;
        data.priority = 2;
        cards.add(data);

        // Notification permission card
        if ((this.context instanceof Activity) && !PermissionHelper.isNotificationGranted(this.context))
        {
            data = new TaskResultData();
            data.iconRes = R.drawable.ec;
            data.title = context.getString(R.string.qn);
            data.summary = context.getString(R.string.jz);
            data.buttonText = context.getString(R.string.ju);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    // Repeats the Activity check at click time; if it fails the click is logged
                    // and ignored, which prevents the cast below from failing.
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        LOG.logError("Context must be Activity. Ignore Notification Permission card view.");
                        return;
                    }

                    BindNotificationDialogActivity.start((Activity) TaskResultListBuilder.this.context);
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // Photo Manager
        if (this.pageType != 8)
        {
            data = new TaskResultData();
            data.iconRes = R.drawable.eq;
            data.title = context.getString(R.string.x_);
            data.summary = context.getString(R.string.cd);
            data.buttonText = context.getString(R.string.co);
            data.buttonAction = new OnCardClickListener()
            {
                @Override
                public void onCardClick(View view)
                {
                    Intent intent = new Intent(TaskResultListBuilder.this.context, SimilarPhotoMainActivity.class);
                    if (!(TaskResultListBuilder.this.context instanceof Activity))
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    TaskResultListBuilder.this.context.startActivity(intent);
                    AnalyticsHelper.logEnter("similar_photos", (pageType == 4) ? "MainPageCard" : "TaskResultCard");
                }
            };
            data.clickListener = data.buttonAction;
            data.priority = 2;
            cards.add(data);
        }

        // Randomly select up to 4 cards
        cards = selectCards(cards);

        // Assign icon backgroundColor
        assignIconColors(cards);

        // The promote card goes in at index 2, so it needs at least two cards before it; with four
        // selected cards it becomes the third of five items. It is added after colouring and is
        // not a TaskResultData, so it gets no icon colour.
        if (cards.size() >= 2)
        {
            cards.add(2, createPromoteAppCard());
        }

        // Inserted at index 0 after the promote card, which moves the promote card to index 3.
        if (!TextUtils.isEmpty(this.headerTitle) && this.pageType != 4)
        {
            TaskResultHeaderItem headerItem = new TaskResultHeaderItem();
            headerItem.title = this.headerTitle;
            // The header's card shows the ad of this slot, so it needs the slot's presenter id.
            headerItem.adPresenterId = this.headerTitle;
            cards.add(0, headerItem);
        }

        return cards;
    }

    /**
     * Gives TaskResultData items one of five colours in list order, wrapping around so that a
     * sixth data card gets the first colour again. Other item types are skipped and do not use up
     * a colour.
     */
    private void assignIconColors(List<TaskResultItem> cards)
    {
        int[] backgrounds = {
            ContextCompat.getColor(context, R.color.ah),
            ContextCompat.getColor(context, R.color.ai),
            ContextCompat.getColor(context, R.color.aj),
            ContextCompat.getColor(context, R.color.ak),
            ContextCompat.getColor(context, R.color.al)};

        int index = 0;
        for (TaskResultItem item : cards)
        {
            if (item instanceof TaskResultData)
            {
                ((TaskResultData) item).backgroundColor = backgrounds[index % 5];
                index++;
            }
        }
    }

    // Priority 1 cards come first (at most 2 of them), the rest is filled up with priority 2 cards
    private static List<TaskResultItem> selectCards(List<TaskResultItem> cards)
    {
        int neededCardsCount = 4;
        List<TaskResultItem> selectedCards = new ArrayList<>();

        List<TaskResultItem> highPriorityCards = new ArrayList<>();
        List<TaskResultItem> middlePriorityCards = new ArrayList<>();
        for (TaskResultItem card : cards)
        {
            // Any priority other than 1 falls into the middle group, including the value 0 of an
            // item whose priority was never set.
            if (card.priority == 1)
            {
                highPriorityCards.add(card);
            }
            else
            {
                middlePriorityCards.add(card);
            }
        }

        // High-priority cards fill at most two slots. For example, three priority-1 cards and six
        // priority-2 cards give two random high cards and two random middle cards. With no
        // priority-1 cards and one priority-2 card, the result is just that one card.
        int randomedHighCardCount = 2;
        if (highPriorityCards.size() > randomedHighCardCount)
        {
            List<TaskResultItem> randomedHighPriorityCards = pickRandom(highPriorityCards, randomedHighCardCount);
            selectedCards.addAll(randomedHighPriorityCards);
        }
        else
        {
            selectedCards.addAll(highPriorityCards);
        }

        // At most two slots go to high cards, so at least two slots are always left for the middle
        // group.
        int randomedCardCount = neededCardsCount - selectedCards.size();

        if (randomedCardCount > 0)
        {
            List<TaskResultItem> randomedMiddlePriorityCards = pickRandom(middlePriorityCards, randomedCardCount);
            selectedCards.addAll(randomedMiddlePriorityCards);
        }

        return selectedCards;
    }

    /**
     * When the list holds more cards than requested, this draws that many distinct cards at random
     * and removes each one from the given list. Otherwise it returns all of them in their original
     * order, which can be fewer than requested.
     */
    private static List<TaskResultItem> pickRandom(List<TaskResultItem> cards, int randomedCardCount)
    {
        List<TaskResultItem> tmp = new ArrayList<>();
        if (cards.size() > randomedCardCount)
        {
            Random random = new Random();

            for (int i = 0; i < randomedCardCount; i++)
            {
                // The bound is read again on every pass, after the previous removal, so the index
                // always stays within the shrinking list.
                int idx = random.nextInt(cards.size());
                tmp.add(cards.get(idx));
                cards.remove(idx);
            }
        }
        else
        {
            tmp.addAll(cards);
        }

        return tmp;
    }

    /**
     * Builds the promote item: its title is one string resource formatted with another, and
     * tapping the card opens ThinkAppWallActivity. Its entries copy the promoted apps from
     * PromoteAppManager, except those already installed. The item is returned even if every app is
     * installed and the entry list is empty.
     */
    private TaskResultItem createPromoteAppCard()
    {
        TaskResultPromoteItem item = new TaskResultPromoteItem();
        item.title = context.getString(R.string.tl, context.getString(R.string.ah));
        item.cardClickListener = new OnCardClickListener()
        {
            @Override
            public void onCardClick(View v)
            {
                Intent intent = new Intent(TaskResultListBuilder.this.context, ThinkAppWallActivity.class);
                if (!(context instanceof Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
        item.entries = new ArrayList<>();

        List<PromoteAppManager.PromoteApp> promoteApps = PromoteAppManager.getInstance(context).getPromoteApps();
        for (PromoteAppManager.PromoteApp promoteApp : promoteApps)
        {
            // Installed apps are logged with their package name and left out of the entries.
            if (promoteApp.installed)
            {
                LOG.logWarn("PromoteApp is installed, don't startAnimation" + promoteApp.packageName);
                continue;
            }

            TaskResultPromoteItem.PromoteAppEntry entry = new TaskResultPromoteItem.PromoteAppEntry();
            entry.packageName = promoteApp.packageName;
            entry.iconUrl = promoteApp.iconUrl;
            entry.title = promoteApp.title;
            entry.promoteUrl = promoteApp.promoteUrl;
            item.entries.add(entry);
        }

        // As with the feature cards, the generic click listener is the same one the card's own
        // click uses.
        item.clickListener = item.cardClickListener;
        return item;
    }
}
