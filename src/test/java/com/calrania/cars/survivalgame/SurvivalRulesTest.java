/*
 * Drives the survival game end to end through its screens and checks its rules: per-level time,
 * step, pairs and pair score, track order, the two helps and the ads behind them, victory bonus,
 * defeat, and what a pause or exit keeps. Each test writes a stored game with store, opens it from
 * the main menu through SurvivalPlay, and feeds the view surfaces and frames in place of the GL
 * thread. It then reads the live activity state, some of it private and reached by reflection, and
 * checks it. Because the screens share the stored game and app-wide singletons, AppState is reset
 * after every test.
 */
package com.calrania.cars.survivalgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.calrania.cars.AppState;
import com.calrania.cars.R;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.ShowAdActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.FinishedGameDialog;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.sound.SoundManager;
import com.calrania.cars.view.TimerGameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the survival game rests on, each played through the game screen. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalRulesTest {

    /**
     * The main menu every game in a test is opened from; it is built fresh before each test.
     */
    private MainActivity menu;

    @Before
    public void setUp() {
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the shared app state so one test's stored game and singletons do not carry into
        // the next.
        AppState.reset();
    }

    /** The stored game, as a paused game or a finished level leaves it. */
    private static void store(int level, int allScore, float step, int pairs, int removed, boolean activated,
                              int time, int helpTime, int helpBrake) {
        // Writes the same stored game and help counts that the activity reads when it opens, so a
        // test can start at any level and state.
        Database database = Database.getInstance();
        database.getHelpGame((short) 13);
        database.saveSurvivalGameData(new DataGameSurvival(level, allScore, (short) 0, (short) 0, time,
                activated, false, false, step, (short) pairs, (short) removed));
        database.saveSurvivalGameHelp(new HelpGameSurvival((short) helpTime, (short) helpBrake, false));
    }

    private static DataGameSurvival data(SurvivalGameActivity activity) {
        // Returns the activity's live data object, so later changes show through it; after a
        // restart the test calls this again in case the field was replaced.
        return (DataGameSurvival) getField(activity, "dataGame");
    }

    private static TimerGameView timer(SurvivalGameActivity activity) {
        return activity.findViewById(R.id.game_timer);
    }

    private static String text(SurvivalGameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void close(ActivityController<SurvivalGameActivity> game) {
        // Ends the screen in lifecycle order; the pause step is what saves the time, as the pause
        // test relies on.
        game.pause().stop().destroy();
    }

    /**
     * Opens the game, gives it a surface and draws three frames so the cars are placed before
     * anything is checked.
     */
    private ActivityController<SurvivalGameActivity> play(int width, int height) {
        ActivityController<SurvivalGameActivity> game = SurvivalPlay.open(menu);
        SurvivalPlay.surface(SurvivalPlay.view(game.get()), width, height);
        SurvivalPlay.frames(SurvivalPlay.view(game.get()), 3);
        return game;
    }

    @Test
    public void newLevelTakesStepPairsTimeAndScoreFromTheLevel() {
        // level, stored step, step of the new level, score of a pair
        Object[][] cases = {
                {0, 0f, 0.1f, 1}, {9, 0.1f, 0.125f, 1}, {10, 0.125f, 0.15f, 2},
                {15, 0.475f, 0.5f, 2}, {16, 0.50000006f, 0.50000006f, 3}, {46, 0.50000006f, 0.50000006f, 3}};
        // Each case stores a fresh level. For example, level 9 with step 0.1 becomes 0.125, while
        // level 16 keeps 0.50000006, so the step stops growing there.
        for (Object[] c : cases) {
            int level = (Integer) c[0];
            store(level, 0, (Float) c[1], 0, 0, false, 0, 0, 0);
            ActivityController<SurvivalGameActivity> game = SurvivalPlay.open(menu);
            // The time is set when the screen opens, before any surface: 15000 + level × 1000, so
            // level 9 gives 24000 ms.
            assertEquals(15000 + level * 1000, timer(game.get()).getTimeInMillis());
            SurvivalPlay.surface(SurvivalPlay.view(game.get()), 1920, 1080);
            SurvivalPlay.frames(SurvivalPlay.view(game.get()), 3);
            DataGameSurvival data = data(game.get());
            assertEquals((Float) c[2], data.getMultiplierStep(), 0f);
            // The step in pixels is the surface width × 0.7 × the multiplier, so 1920 × 0.7 × 0.1
            // = 134.4.
            assertEquals(1920 * 0.7f * (Float) c[2], TrackCars.getStep(), 0.01f);
            // Landscape gives level + 15 pairs, so level 0 has 15.
            assertEquals(level + 15, data.getCarsPairsAvailable());
            assertEquals(15000 + level * 1000, data.getTimeInMillis());
            assertEquals("2", text(game.get(), R.id.add_time));
            assertEquals("2", text(game.get(), R.id.brake));
            // The pair score follows the level: 1 below level 10, 2 for levels 10 to 15, and 3
            // from level 16.
            assertEquals((int) (Integer) c[3], SurvivalPlay.view(game.get()).calculateScore());
            close(game);
        }
        // Portrait: one pair fewer.
        menu.findViewById(R.id.change_scree_orientation).performClick();
        // Level 3 with step 0.15. In portrait it gets 3 + 15 − 1 = 17 pairs and step 0.175. The
        // step in pixels still uses the 1920 side: 1920 × 0.7 × 0.175 = 235.2.
        store(3, 0, 0.15f, 0, 0, false, 0, 1, 1);
        ActivityController<SurvivalGameActivity> game = play(1080, 1920);
        assertEquals(17, data(game.get()).getCarsPairsAvailable());
        assertEquals(0.175f, data(game.get()).getMultiplierStep(), 0.0001f);
        assertEquals(1920 * 0.7f * 0.175f, TrackCars.getStep(), 0.01f);
        assertEquals("1", text(game.get(), R.id.add_time));
        close(game);
        // A square surface is drawn as landscape, on 5 tracks.
        game = play(1080, 1080);
        // The track list is private inside drawCars; a landscape surface gives five tracks.
        assertEquals(5, ((List<?>) getField(getField(SurvivalPlay.view(game.get()), "drawCars"), "tracks")).size());
        close(game);
    }

    @Test
    public void carsDriveOnAlternatingLanesAndEnterTheNextTrack() {
        // Level 2 has 17 pairs, of which 13 are already removed. That leaves 4 pairs, which is 8
        // cars, all driving at the high 0.5 step.
        store(2, 0, 0.5f, 17, 13, true, 60000, 2, 2);
        ActivityController<SurvivalGameActivity> game = play(1920, 1080);
        GameViewSurvival view = SurvivalPlay.view(game.get());
        DataGameSurvival data = data(game.get());
        assertEquals(8, data.getRemainderCars());
        SurvivalPlay.frames(view, 10);
        // After ten more frames all 8 cars are on the screen's map at once.
        assertEquals(8, SurvivalPlay.cars(view).size());

        Map<ObjectID, Integer> lastTrack = new HashMap<>();
        Map<ObjectID, Float> lastX = new HashMap<>();
        int changes = 0;
        boolean wrapped = false;
        // 600 frames at 20 ms each is 12 s of play, enough for the cars to cross several tracks.
        for (int frame = 0; frame < 600; frame++) {
            for (Map.Entry<ObjectID, Texture> entry : SurvivalPlay.cars(view).entrySet()) {
                CarTexture car = (CarTexture) entry.getValue();
                int track = car.getTrack().getId().toShort();
                float x = car.getPosition().getX();
                Integer before = lastTrack.get(entry.getKey());
                if (before != null && before != track) {
                    // Tracks are numbered 1 to 5 and a car always moves to the next one, with 5
                    // going back to 1. For example, 2 goes to 3 and 5 goes to 1.
                    assertEquals(before % 5 + 1, track);
                    wrapped |= before == 5;
                    changes++;
                } else if (before != null && x != lastX.get(entry.getKey())) {
                    // odd track ids (even indices) drive to the left
                    assertEquals("track " + track, track % 2 == 1, x < lastX.get(entry.getKey()));
                }
                lastTrack.put(entry.getKey(), track);
                lastX.put(entry.getKey(), x);
            }
            SurvivalPlay.frames(view, 1);
        }
        // At least one track change per car on average, and at least one wrap from 5 to 1.
        assertTrue("changes " + changes, changes >= 8);
        assertTrue(wrapped);
        close(game);
    }

    @Test
    public void helpsAddTimeAndBrakeByTheUnlockedItemAndOpenTheAdAtZero() {
        // all score, added ms, brake frames
        int[][] cases = {{0, 5000, 200}, {2000, 5000, 300}, {9000, 13000, 400}, {15000, 17000, 400}};
        for (int[] c : cases) {
            // Level 1 with one of each help left and 20 s on the clock. The stored all score is
            // what sets the case's help strength.
            store(1, c[0], 0.1f, 16, 0, true, 20000, 1, 1);
            ActivityController<SurvivalGameActivity> game = play(1920, 1080);
            SurvivalGameActivity activity = game.get();
            GameViewSurvival view = SurvivalPlay.view(activity);
            TimerGameView timer = timer(activity);
            // Stops the clock so that time passing during the frames below cannot end the level or
            // change the added milliseconds.
            timer.stop();
            SurvivalPlay.removeOnePair(view);
            // Removing a pair adds 1000 ms. Using the add-time help then adds the case's amount on
            // top, for example 1000 + 13000 for an all score of 9000.
            assertEquals(1000, (int) (Integer) getField(timer, "addMilliseconds"));
            activity.findViewById(R.id.add_time).performClick();
            assertEquals(1000 + c[1], (int) (Integer) getField(timer, "addMilliseconds"));
            // The only add-time help is used, so the button shows "+", which offers an ad instead.
            assertEquals("+", text(activity, R.id.add_time));
            assertTrue(((HelpGameSurvival) getField(activity, "gameHelp")).isUsedHelpTime());

            activity.findViewById(R.id.brake).performClick();
            assertEquals("+", text(activity, R.id.brake));
            int frames = 0;
            float slowest = Float.MAX_VALUE;
            CarTexture car = (CarTexture) SurvivalPlay.cars(view).values().iterator().next();
            // Counts frames until the brake button is enabled again. The first frame, and any
            // frame where the watched car leaves its track, only pick a new car to watch. Every
            // other frame records the smallest move.
            while (!activity.findViewById(R.id.brake).isEnabled()) {
                float x = car.getPosition().getX();
                SurvivalPlay.frames(view, 1);
                if (car.getTrack().isCarOutOnTrack(car) || frames == 0) {
                    car = (CarTexture) SurvivalPlay.cars(view).values().iterator().next();
                } else {
                    slowest = Math.min(slowest, Math.abs(car.getPosition().getX() - x));
                }
                frames++;
            }
            System.out.println("score " + c[0] + ": brake ended after " + frames + " frames, slowest move " + slowest);
            // The brake lasts the case's frame count within five frames, and at its slowest the
            // cars almost stand still.
            assertTrue("frames " + frames, Math.abs(frames - c[2]) <= 5);
            assertEquals(0f, slowest, 0.5f);

            // With both helps used up, each button starts the ad screen for a result: 18 for add
            // time and 19 for brake.
            activity.findViewById(R.id.add_time).performClick();
            ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(ShowAdActivity.class.getName(), ad.intent.getComponent().getClassName());
            assertEquals(18, ad.requestCode);
            activity.findViewById(R.id.brake).performClick();
            assertEquals(19, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            close(game);
        }
    }

    @Test
    public void victoryGivesTheWholeSecondsLeftUnlessTimeWasAdded() {
        for (boolean addTime : new boolean[]{false, true}) {
            // Level 4 with 19 pairs, 18 of them removed, so the one pair left wins the level.
            store(4, 100, 0.2f, 19, 18, true, 20000, 2, 2);
            ActivityController<SurvivalGameActivity> game = play(1920, 1080);
            SurvivalGameActivity activity = game.get();
            GameViewSurvival view = SurvivalPlay.view(activity);
            Texture[] pair = SurvivalPlay.cars(view, true);
            TimerGameView timer = timer(activity);
            timer.stop();
            // 7480 ms left gives a bonus of 7 whole seconds. The all score becomes 100 + 1 (pair)
            // + 7 = 108, or 101 with no bonus after add time.
            timer.setValue(7480);
            if (addTime) {
                activity.findViewById(R.id.add_time).performClick();
            }
            SurvivalPlay.tap(view, pair[0]);
            SurvivalPlay.tap(view, pair[1]);
            DataGameSurvival data = data(activity);
            assertTrue(data.isVictory());
            assertTrue(data.isGameOver());
            assertEquals(addTime ? 0 : 7, data.getBonusScore());
            assertEquals(5, data.getLevel());
            assertEquals(1, data.getCurrScore());
            assertEquals(addTime ? 101 : 108, data.getAllScore());
            // The last cars need about 110 frames to clear the screen before all pairs count as
            // found. The dialog then appears within 3 s of main-looper time.
            SurvivalPlay.frames(view, 110);
            assertTrue(view.isAllPairsFound());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            FinishedGameDialog dialog = (FinishedGameDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(FinishedGameDialog.class.getName());
            assertEquals(addTime ? 0 : 7, dialog.getArguments().getShort("BONUS_SCORE"));

            // save & exit leaves with the level session closed; the level stays won.
            dialog.getDialog().findViewById(R.id.save_exit).performClick();
            assertTrue(activity.isFinishing());
            close(game);
            // Leaving through save & exit closes the level session, but the stored level stays at
            // 5.
            assertFalse(Database.getInstance().isActivatedLevelSessionGame((short) 13));
            assertEquals(5, Database.getInstance().getGameData((short) 13).getLevel());
        }
    }

    @Test
    public void timeOutIsADefeatAndPauseResumesTheLevel() throws Exception {
        // Only 400 ms left. The loop below waits in real time, up to 100 times 50 ms, idling the
        // looper each time, until the game ends.
        store(5, 50, 0.2f, 20, 3, true, 400, 2, 2);
        ActivityController<SurvivalGameActivity> game = play(1920, 1080);
        SurvivalGameActivity activity = game.get();
        DataGameSurvival data = data(activity);
        for (int i = 0; i < 100 && !data.isGameOver(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(data.isGameOver());
        assertFalse(data.isVictory());
        // A defeat resets the level and step to 0 but keeps the all score of 50.
        assertEquals(0, data.getLevel());
        assertEquals(0f, data.getMultiplierStep(), 0f);
        assertEquals(50, data.getAllScore());
        // Reaches the SoundManager singleton's sound pool by reflection to see that the defeat
        // sound was played.
        Object sounds = getField(getStaticField(SoundManager.class, "object"), "playSound");
        assertTrue(shadowOf((SoundPool) getField(sounds, "soundPool")).wasResourcePlayed(R.raw.game_over_defeat));
        FinishedGameDialog dialog = (FinishedGameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FinishedGameDialog.class.getName());
        assertEquals(activity.getString(R.string.game_defeat),
                ((TextView) dialog.getDialog().findViewById(R.id.victory_game_state)).getText().toString());

        // Continue starts level 0 again, step 0.1.
        dialog.getDialog().findViewById(R.id.continue_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue gives level 0 values: 15 pairs, step 0.1 and 15000 ms.
        assertEquals(15, data(activity).getCarsPairsAvailable());
        assertEquals(0.1f, data(activity).getMultiplierStep(), 0f);
        assertEquals(15000, timer(activity).getTimeInMillis());
        close(game);

        // Pause at level 18 (33 s), after an add time; a later start resumes the time and helps.
        store(18, 0, 0.5f, 0, 0, false, 0, 0, 0);
        game = SurvivalPlay.open(menu);
        activity = game.get();
        // Level 18 gives 15000 + 18 × 1000 = 33000 ms and 18 + 15 = 33 pairs.
        assertEquals(33000, timer(activity).getTimeInMillis());
        SurvivalPlay.surface(SurvivalPlay.view(activity), 1920, 1080);
        SurvivalPlay.frames(SurvivalPlay.view(activity), 3);
        activity.findViewById(R.id.add_time).performClick();
        activity.findViewById(R.id.pause).performClick();
        close(game);
        // The time as the pause left it; reopening must show exactly this.
        int saved = timer(activity).getTimeInMillis();
        game = SurvivalPlay.open(menu);
        activity = game.get();
        assertEquals(saved, timer(activity).getTimeInMillis());
        SurvivalPlay.surface(SurvivalPlay.view(activity), 1920, 1080);
        SurvivalPlay.frames(SurvivalPlay.view(activity), 3);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data(activity).isGameOver());
        assertEquals(18, data(activity).getLevel());
        assertEquals(33, data(activity).getCarsPairsAvailable());
        // One of the two add-time helps was used before the pause, and the brake is untouched.
        assertEquals("1", text(activity, R.id.add_time));
        assertEquals("2", text(activity, R.id.brake));

        // A pause during a brake, with a car selected: the level resumes with the brake open and no car selected.
        GameViewSurvival view = SurvivalPlay.view(activity);
        // Taps one car so it is selected when the brake starts.
        SurvivalPlay.tap(view, SurvivalPlay.cars(view, false)[0]);
        activity.findViewById(R.id.brake).performClick();
        assertFalse(activity.findViewById(R.id.brake).isEnabled());
        // Pausing and resuming mid-brake ends the brake early and clears the selected car.
        game.pause().resume();
        assertTrue(activity.findViewById(R.id.brake).isEnabled());
        assertTrue(((List<?>) getField(view, "foundObjectList")).isEmpty());
        close(game);

        // Waiting, then leaving: the time spent is kept.
        game = play(1920, 1080);
        int before = timer(game.get()).getTimeInMillis();
        // Real time passes while the level runs, so the time left shrinks. Closing stores it, and
        // the next open starts from it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        close(game);
        int left = timer(game.get()).getTimeInMillis();
        assertTrue(left < before);
        assertEquals(left, timer(SurvivalPlay.open(menu).get()).getTimeInMillis());
    }
}
