/*
 * Robolectric tests of the task result page shown after a memory boost. A helper starts the page
 * exactly as the boost screen would, through TaskResultActivity.launch from an ExitOnStopActivity
 * host. The tests then read the page's TaskResultView: a header ad slot followed by feature cards.
 * They check the freed-memory text, which cards appear and where their buttons lead, that the auto
 * boost card switches the feature on and removes itself, and that the rate prompt appears after
 * the first page but never again once answered.
 */
package com.alsato.boost.common.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.appmanager.ui.activity.AppManagerActivity;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.batterysaver.ui.activity.BatterySaverLandingActivity;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.taskresult.data.TaskResultData;
import com.alsato.boost.common.taskresult.data.TaskResultItem;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.taskresult.view.AdResultView;
import com.alsato.boost.common.taskresult.view.BasicResultView;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.activity.BindNotificationDialogActivity;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.ui.activity.RateStartsActivity;
import com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisLandingActivity;
import com.alsato.boost.notificationclean.ui.activity.NotificationCleanGuideActivity;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoMainActivity;
import com.welvelix.apphider.R;
import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.welvelix.common.config.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskResultActivityTest {

    /** Stands where CleanMemoryActivity stands when it hands its result over. */
    public static class BoostHostActivity extends ExitOnStopActivity {
    }

    @After
    public void resetRemoteConfig() {
        ConfigManager.getInstance().setValues(new JSONObject());
    }

    @Test
    public void showsWhatTheBoostFreedWithoutTheMemoryCard() {
        TaskResultActivity page = launchAsCleanMemoryDoes("Freed 312 MB, 4 apps stopped");

        // The message passed to launch is shown unchanged in the ux text view.
        assertEquals("Freed 312 MB, 4 apps stopped", ((TextView) page.findViewById(R.id.ux)).getText().toString());

        TaskResultView resultView = resultView(page);
        // The header holds the memory boost ad slot; no ad fills, so it stays hidden.
        assertTrue(resultView.getChildAt(0) instanceof AdResultView);
        assertEquals(View.GONE, resultView.getChildAt(0).getVisibility());

        List<String> titles = new ArrayList<>();
        // Collects the title of every card below the header.
        for (BasicResultView card : featureCards(resultView)) {
            titles.add(((TextView) card.findViewById(R.id.vb)).getText().toString());
        }
        // Two to four cards are expected, and none may carry the pe title, which the next test
        // maps to ScanMemoryActivity.
        assertTrue(titles.toString(), titles.size() >= 2 && titles.size() <= 4);
        assertFalse(titles.toString(), titles.contains(page.getString(R.string.pe)));
    }

    @Test
    public void eachCardButtonStartsItsFeatureScreen() {
        TaskResultActivity page = launchAsCleanMemoryDoes("Freed 100 MB");
        // Maps each navigation card's title to the activity its button is expected to start;
        // switch cards have no entry.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put(page.getString(R.string.wv), NotificationCleanGuideActivity.class);
        screens.put(page.getString(R.string.w_), BatterySaverLandingActivity.class);
        screens.put(page.getString(R.string.wd), CpuCoolerActivity.class);
        screens.put(page.getString(R.string.wu), NetworkAnalysisLandingActivity.class);
        screens.put(page.getString(R.string.w7), AppManagerActivity.class);
        screens.put(page.getString(R.string.qn), BindNotificationDialogActivity.class);
        screens.put(page.getString(R.string.x_), SimilarPhotoMainActivity.class);
        screens.put(page.getString(R.string.pe), ScanMemoryActivity.class);

        int opened = 0;
        for (BasicResultView card : featureCards(resultView(page))) {
            Class<?> screen = screens.get(((TextView) card.findViewById(R.id.vb)).getText().toString());
            if (screen == null) {
                continue; // a switch card (auto boost, charge monitor, toolbar)
            }
            ((Button) card.findViewById(R.id.c8)).performClick();
            // Reading the next started activity also removes it from the queue, so each click is
            // checked against its own intent only.
            Intent started = shadowOf(page).getNextStartedActivity();
            assertNotNull(screen.getName(), started);
            assertEquals(screen.getName(), started.getComponent().getClassName());
            opened++;
        }
        // At least one navigation card must have been clicked, so the test cannot pass on switch
        // cards alone.
        assertTrue(opened > 0);
    }

    @Test
    public void autoBoostCardSwitchesAutoBoostOnAndLeaves() throws Exception {
        // The start made the manager with an earlier test's Application.
        ReflectionHelpers.setStaticField(AutoBoostManager.class, "instance", null);
        Activity activity = Robolectric.buildActivity(BoostHostActivity.class).setup().get();
        // Turns the feature on in remote config while the user setting still reads off, which the
        // test expects to make the card eligible.
        ConfigManager.getInstance().setValues(new JSONObject().put("fc_AutoBoostEnabled", true));
        assertFalse(AutoBoostSettings.isAutoBoostEnabled(activity));

        // Priority 1 cards are picked two at random: build until the auto boost card is one.
        TaskResultData autoBoostCard = null;
        // Tries at most 50 builds. Each build calls TaskResultListBuilder with 4 and null and
        // looks for a card titled w8.
        for (int i = 0; i < 50 && autoBoostCard == null; i++) {
            autoBoostCard = findCard(new TaskResultListBuilder(activity, 4, null).buildCards(), activity.getString(R.string.w8));
        }
        assertNotNull(autoBoostCard);

        // The card gets a parent, so that its self-removal on click shows up as the parent's child
        // count falling to zero.
        LinearLayout parent = new LinearLayout(activity);
        BasicResultView cardView = new BasicResultView(activity);
        cardView.setData(autoBoostCard);
        parent.addView(cardView);
        cardView.start();
        ((Button) cardView.findViewById(R.id.c8)).performClick();

        assertTrue(AutoBoostSettings.isAutoBoostEnabled(activity));
        assertEquals(0, parent.getChildCount());
        // With the setting on, none of 20 further builds may offer the auto boost card.
        for (int i = 0; i < 20; i++) {
            assertNull(findCard(new TaskResultListBuilder(activity, 4, null).buildCards(), activity.getString(R.string.w8)));
        }
    }

    @Test
    public void ratePromptShowsOnceThenNotAgainAfterItWasAnswered() {
        Context context = RuntimeEnvironment.getApplication();

        // First result page: shown once, so leaving it offers the rate prompt.
        TaskResultActivity page = launchAsCleanMemoryDoes("Freed 50 MB");
        // Finishing the first result page is expected to start RateStartsActivity and raise the
        // stored operation count to 1.
        page.finish();
        Intent rate = shadowOf(page).getNextStartedActivity();
        assertNotNull(rate);
        assertEquals(RateStartsActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(1, AppSettings.getOperationCountWhenShowRateDialog(context));

        // The user answers with three stars: feedback instead of the store, and never again.
        RateStartsActivity rateActivity = Robolectric.buildActivity(RateStartsActivity.class, rate).setup().get();
        // Looks up the star dialog by the tag the rate screen shows it with.
        RateStartsActivity.RateStarsDialogFragment dialog = (RateStartsActivity.RateStarsDialogFragment)
                rateActivity.getSupportFragmentManager().findFragmentByTag("GvRateStarsDialogFragment");
        assertNotNull(dialog);
        // Three stars; the test expects the never-show flag to be set at once.
        dialog.onStarsRated(3);
        assertTrue(AppSettings.isRateNeverShow(context));

        // Six results later the gap would allow it, but the answer holds.
        for (int i = 0; i < 6; i++) {
            TaskResultActivity next = launchAsCleanMemoryDoes("Freed 10 MB");
            next.finish();
            // Drains every activity each later page started, and fails if any of them is the rate
            // screen.
            for (Intent started = shadowOf(next).getNextStartedActivity(); started != null;
                    started = shadowOf(next).getNextStartedActivity()) {
                assertFalse(started.getComponent() != null
                        && RateStartsActivity.class.getName().equals(started.getComponent().getClassName()));
            }
        }
    }

    /**
     * Starts the result page the way the boost screen does. It calls launch from a built host with
     * a title, the freed message, the memory boost ad unit and an icon view, then builds
     * TaskResultActivity from the intent the host started.
     */
    private static TaskResultActivity launchAsCleanMemoryDoes(String freedMessage) {
        ExitOnStopActivity host = Robolectric.buildActivity(BoostHostActivity.class).setup().get();
        ImageView iconView = new ImageView(host);
        TaskResultActivity.launch(host, 2, new TaskResultMessage("Phone Boost", freedMessage),
                new TaskResultAdConfig("I_MemoryBoostTaskResult"), iconView);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TaskResultActivity.class, intent).setup().get();
    }

    private static TaskResultView resultView(Activity page) {
        // The page's k7 container holds the TaskResultView as its first child.
        ViewGroup container = page.findViewById(R.id.k7);
        return (TaskResultView) container.getChildAt(0);
    }

    /**
     * Keeps only BasicResultView children, which skips the ad header and any other kind of child.
     */
    private static List<BasicResultView> featureCards(TaskResultView resultView) {
        List<BasicResultView> cards = new ArrayList<>();
        for (int i = 0; i < resultView.getChildCount(); i++) {
            if (resultView.getChildAt(i) instanceof BasicResultView) {
                cards.add((BasicResultView) resultView.getChildAt(i));
            }
        }
        return cards;
    }

    /**
     * Returns the first TaskResultData whose title has the same characters as the given string, or
     * null. contentEquals lets a title that is not a String still match.
     */
    private static TaskResultData findCard(List<TaskResultItem> items, String title) {
        for (TaskResultItem item : items) {
            if (item instanceof TaskResultData && title.contentEquals(((TaskResultData) item).title)) {
                return (TaskResultData) item;
            }
        }
        return null;
    }
}
