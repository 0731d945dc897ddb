/*
 * Checks the rewarded-ad round trip. A game starts the ad screen for a result with one request
 * code per help: 16 for hint and 17 for refresh in classical, 18 for add time and 19 for brake in
 * survival. The ad screen shows a confirmation dialog unless the player has opted out. It finishes
 * with result 20 and COUNT_REWARDED 2 after a watched ad, or with 21 and 1 on any other way out.
 * Ad callbacks are fired by hand through reflection on the ad screen. Games then receive results
 * in the order pause, result, resume, and the test checks help labels, timer, saved helps and
 * queued bonus drawings.
 */
package com.calrania.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrania.cars.activity.ClassicalGameActivity;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.ShowAdActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.activity.UnlockItemGameActivity;
import com.calrania.cars.classicalgame.HelpGameClassical;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.ConfirmShowAdDialog;
import com.calrania.cars.draw.DrawBonus;
import com.calrania.cars.survivalgame.HelpGameSurvival;
import com.calrania.cars.view.GameView;
import com.calrania.cars.view.TimerGameView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {

    @After
    public void tearDown() throws Exception {
        AppState.reset();
    }

    /** Survival from the menu: both add-time helps spent, "+" opens the ad, a watched ad refills. */
    @Test
    public void watchedAdRefillsSurvivalHelp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.survival_game).performClick();
        UnlockItemGameActivity unlock = Robolectric.buildActivity(UnlockItemGameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        unlock.findViewById(R.id.start_game).performClick();
        ActivityController<SurvivalGameActivity> game = Robolectric.buildActivity(SurvivalGameActivity.class,
                shadowOf(unlock).getNextStartedActivity()).setup();
        TextView addTime = game.get().findViewById(R.id.add_time);
        // Survival starts with 2 add-time helps. Two taps spend them and the label becomes "+", so
        // the third tap requests an ad with code 18.
        assertEquals("2", addTime.getText().toString());
        addTime.performClick();
        addTime.performClick();
        assertEquals("+", addTime.getText().toString());
        addTime.performClick();
        ShadowActivity.IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(18, request.requestCode);
        // The game is paused before the ad screen runs. The timer value read here is the base that
        // the reward adds to.
        game.pause();
        TimerGameView timer = game.get().findViewById(R.id.game_timer);
        int timeAtPause = timer.getTimeInMillis();

        ActivityController<ShowAdActivity> ad = Robolectric.buildActivity(ShowAdActivity.class, request.intent).setup();
        // Idle lets the confirmation dialog fragment show.
        idle();
        // a tap on the ad keeps the screen, so the reward still comes back
        ((FullScreenContentCallback) getField(ad.get(), "fullScreenContentCallback")).onAdClicked();
        assertFalse(ad.get().isFinishing());
        // After OK and idle, the test expects the ad screen to be finished with 20 and a count of
        // 2.
        confirmDialog(ad).findViewById(R.id.button_ok).performClick();
        idle();
        ShadowActivity shadowAd = shadowOf(ad.get());
        assertTrue(ad.get().isFinishing());
        assertEquals(20, shadowAd.getResultCode());
        assertEquals(2, shadowAd.getResultIntent().getShortExtra("COUNT_REWARDED", (short) 0));

        // The result is delivered while the game is paused, and resume applies it. The test
        // expects the label back at 2, the timer 4000 ms past its paused value, and one bonus
        // queued in the game view.
        shadowOf(game.get()).receiveResult(request.intent, shadowAd.getResultCode(), shadowAd.getResultIntent());
        game.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("2", addTime.getText().toString());
        assertEquals(timeAtPause + 4000, timer.getTimeInMillis());
        assertEquals(1, bonuses(game.get().findViewById(R.id.view_survival_game)).size());
    }

    /** Every way out other than a watched ad returns 21 with 1; a rotation keeps the values. */
    @Test
    public void otherWaysOutReturnFailed() throws Exception {
        // exit in the dialog
        ActivityController<ShowAdActivity> ad = startAd();
        confirmDialog(ad).findViewById(R.id.exit).performClick();
        assertResult(ad, 21, 1);

        // rotation with the dialog open, then exit
        ad = startAd();
        // Recreating with the dialog open must restore exactly one fragment, not add a second
        // dialog.
        ad.recreate();
        idle();
        assertEquals(1, ad.get().getSupportFragmentManager().getFragments().size());
        confirmDialog(ad).findViewById(R.id.exit).performClick();
        assertResult(ad, 21, 1);

        // a failed show, a failed load
        String[] ways = {"show", "load"};
        // Both failures are fired by hand: the show failure through the screen's content callback,
        // and the load failure through a fresh instance of its load callback. Each must end with
        // 21 and 1.
        for (String way : ways) {
            ad = startAd();
            FullScreenContentCallback callback = getField(ad.get(), "fullScreenContentCallback");
            if (way.equals("show")) callback.onAdFailedToShowFullScreenContent(new AdError(0, "internal"));
            if (way.equals("load")) loadCallback(ad.get()).onAdFailedToLoad(new LoadAdError(3, "no fill"));
            assertResult(ad, 21, 1);
        }

        // back while the ad loads
        ad = startAd();
        confirmDialog(ad).findViewById(R.id.button_ok).performClick();
        // Back pressed after OK, while the ad is still loading, also ends with 21 and 1.
        ad.get().onBackPressed();
        assertResult(ad, 21, 1);
    }

    /** "Don't ask again" is stored only with OK; once stored, the ad plays at once. */
    @Test
    public void optOutStoredOnlyOnOk() throws Exception {
        ActivityController<ShowAdActivity> ad = startAd();
        Dialog dialog = confirmDialog(ad);
        // Ticking "don't ask again" and then choosing Exit must store nothing, so the next start
        // still shows the dialog.
        dialog.findViewById(R.id.hide_confirm_ad_dialog).performClick();
        dialog.findViewById(R.id.exit).performClick();
        assertResult(ad, 21, 1);

        ad = startAd();
        dialog = confirmDialog(ad);
        dialog.findViewById(R.id.hide_confirm_ad_dialog).performClick();
        dialog.findViewById(R.id.button_ok).performClick();
        idle();
        assertResult(ad, 20, 2);

        ad = startAd();
        // Once the opt-out is stored, no dialog fragment is added, and idle alone carries the ad
        // through to 20 and 2.
        assertNull(ad.get().getSupportFragmentManager().findFragmentByTag(ConfirmShowAdDialog.class.getName()));
        idle();
        assertResult(ad, 20, 2);
    }

    /** The games take the count and queue the bonus; from the tenth failed ad on nothing is granted. */
    @Test
    public void gamesGrantTheCountUntilTenFailures() throws Exception {
        // The menu start seeds the game rows that the game screens read.
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ClassicalGameActivity> classical = Robolectric.buildActivity(ClassicalGameActivity.class).setup();
        TextView hint = classical.get().findViewById(R.id.view_hint);
        TextView refresh = classical.get().findViewById(R.id.refresh_table);
        // A failed hint ad still grants 1 hint. autoRefreshTable stays off until a refresh result
        // (17) arrives, which turns it on and queues one bonus.
        adResult(classical, 16, 21);
        assertEquals("1", hint.getText().toString());
        assertFalse((boolean) getField(classical.get(), "autoRefreshTable"));
        adResult(classical, 17, 21);
        assertEquals("1", refresh.getText().toString());
        assertTrue((boolean) getField(classical.get(), "autoRefreshTable"));
        assertEquals(1, bonuses(classical.get().findViewById(R.id.classical_game_view)).size());
        // Failures 3 to 8, so with the two above there are eight failures before the watched ad at
        // 782. The success does not lower that count, which is why the next failure is the ninth.
        for (int failed = 3; failed <= 8; failed++) adResult(classical, 16, 21);
        adResult(classical, 16, 20);
        adResult(classical, 16, 21); // ninth failure: granted
        assertEquals("1", hint.getText().toString());
        // After the watched ad the hint shows 2. The tenth and eleventh failures grant nothing, so
        // it stays at 2.
        adResult(classical, 16, 20);
        adResult(classical, 16, 21); // tenth failure: nothing
        assertEquals("2", hint.getText().toString());
        adResult(classical, 16, 21);
        assertEquals("2", hint.getText().toString());
        classical.pause(); // leaving keeps the granted helps
        HelpGameClassical classicalHelp = (HelpGameClassical) Database.getInstance().getHelpGame((short) 12);
        // Pausing saves the helps: hint 2 and refresh 1.
        assertEquals("2 1", classicalHelp.getQuantityHint() + " " + classicalHelp.getQuantityRefresh());

        ActivityController<SurvivalGameActivity> survival = Robolectric.buildActivity(SurvivalGameActivity.class).setup();
        TimerGameView timer = survival.get().findViewById(R.id.game_timer);
        int time = timer.getTimeInMillis();
        // Survival keeps its own failure count, separate from classical: one brake result, then
        // nine add-time results. The test expects the timer 9 × 4000 = 36000 ms ahead and one
        // add-time help.
        adResult(survival, 19, 21);
        assertEquals("1", ((TextView) survival.get().findViewById(R.id.brake)).getText().toString());
        for (int failed = 2; failed <= 10; failed++) adResult(survival, 18, 21);
        assertEquals(time + 9 * 4000, timer.getTimeInMillis());
        assertEquals("1", ((TextView) survival.get().findViewById(R.id.add_time)).getText().toString());
        survival.pause(); // leaving keeps the granted helps and time
        HelpGameSurvival survivalHelp = (HelpGameSurvival) Database.getInstance().getHelpGame((short) 13);
        // Pausing saves the add-time and brake helps, and saves the timer's value into the game
        // data.
        assertEquals("1 1 " + (time + 9 * 4000), survivalHelp.getQuantityHelpTime() + " " + survivalHelp.getQuantityHelpBrake()
                + " " + Database.getInstance().getGameData((short) 13).getTimeInMillis());
    }

    /** Plays the game's side of an ad screen: paused, the result, resumed. */
    private static void adResult(ActivityController<?> game, int requestCode, int resultCode) {
        // Starts a real request from the game so the delivered result matches it. Code 20 carries
        // a count of 2 and any other code a count of 1, as assertResult expects from the ad
        // screen.
        Intent request = new Intent(game.get(), ShowAdActivity.class);
        game.get().startActivityForResult(request, requestCode);
        game.pause();
        shadowOf(game.get()).receiveResult(request, resultCode, reward(resultCode == 20 ? 2 : 1));
        game.resume();
        // 100 ms of main-looper time lets the updates posted after resume run.
        idle100();
    }

    private static Intent reward(int count) {
        return new Intent().putExtra("COUNT_REWARDED", (short) count);
    }

    /**
     * Builds the ad screen with no game behind it. Idle then shows the dialog or, once the player
     * has opted out, plays the ad.
     */
    private static ActivityController<ShowAdActivity> startAd() {
        ActivityController<ShowAdActivity> ad = Robolectric.buildActivity(ShowAdActivity.class).setup();
        idle();
        return ad;
    }

    /**
     * Finds the dialog by its fragment tag, the ConfirmShowAdDialog class name. The lookup gives
     * null if the fragment was never added.
     */
    private static Dialog confirmDialog(ActivityController<ShowAdActivity> ad) {
        DialogFragment fragment = (DialogFragment) ad.get().getSupportFragmentManager()
                .findFragmentByTag(ConfirmShowAdDialog.class.getName());
        return fragment.getDialog();
    }

    private static void assertResult(ActivityController<ShowAdActivity> ad, int code, int count) {
        ShadowActivity shadow = shadowOf(ad.get());
        assertTrue(ad.get().isFinishing());
        assertEquals(code, shadow.getResultCode());
        assertEquals(count, shadow.getResultIntent().getShortExtra("COUNT_REWARDED", (short) 0));
    }

    /**
     * Walks the anonymous classes ShowAdActivity$1, $2 and so on until one extends
     * RewardedAdLoadCallback, then builds it with the activity as its outer instance. If none
     * matches, Class.forName throws ClassNotFoundException at the first missing number.
     */
    private static RewardedAdLoadCallback loadCallback(ShowAdActivity activity) throws Exception {
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(ShowAdActivity.class.getName() + "$" + i);
            if (RewardedAdLoadCallback.class.isAssignableFrom(type)) {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                return (RewardedAdLoadCallback) constructor.newInstance(activity);
            }
        }
    }

    /**
     * Reads the view's private waitDrawObjectList by reflection and keeps only its DrawBonus
     * entries.
     */
    private static List<DrawBonus> bonuses(GameView view) throws Exception {
        List<DrawBonus> result = new ArrayList<>();
        for (Object object : (List<?>) getField(view, "waitDrawObjectList")) {
            if (object instanceof DrawBonus) result.add((DrawBonus) object);
        }
        return result;
    }

    /**
     * Runs every task already queued on the main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by 100 ms, running the tasks due within it.
     */
    private static void idle100() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
