/*
 * Plays the survival game end to end under Robolectric, starting from the menu. SurvivalPlay opens
 * the game, sizes the surface, steps frames and taps cars, and private fields are read through
 * ReflectionHelpers.getField. Level 0 in landscape covers tapping two cars that are not a pair,
 * removing a pair, both helps, the win and the continue to level 1. The test then pauses, switches
 * the menu to portrait and reopens the game. It expects the paused level, its time and its helps
 * to come back, then wins level 1 and continues to level 2.
 */
package com.calrania.cars.survivalgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.calrania.cars.AppState;
import com.calrania.cars.R;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.constants.Direction;
import com.calrania.cars.dialog.FinishedGameDialog;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.view.TimerGameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Job 4: the survival game, from the menu, in landscape and then in portrait. */
@RunWith(RobolectricTestRunner.class)
public class SurvivalGameTest {

    @After
    public void tearDown() throws Exception {
        // Resets AppState so the saved level and orientation do not reach the next test.
        AppState.reset();
    }

    @Test
    public void survivalGameFromTheMenu() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The controller is kept so the activity can later be paused, stopped and destroyed by
        // hand.
        ActivityController<SurvivalGameActivity> game = SurvivalPlay.open(menu);
        SurvivalGameActivity activity = game.get();
        GameViewSurvival view = SurvivalPlay.view(activity);
        TimerGameView timer = activity.findViewById(R.id.game_timer);
        TextView addTime = activity.findViewById(R.id.add_time);
        TextView brake = activity.findViewById(R.id.brake);
        // dataGame is read again after each continue and after reopening, instead of keeping this
        // reference.
        DataGameSurvival data = (DataGameSurvival) getField(activity, "dataGame");
        assertEquals(15000, timer.getTimeInMillis());

        // Landscape: 15 pairs on 5 tracks of alternating lanes, at most 30 cars at once.
        SurvivalPlay.surface(view, 1920, 1080);
        // Sixty frames fill the tracks with cars and start the countdown.
        SurvivalPlay.frames(view, 60);
        List<?> tracks = (List<?>) getField(getField(view, "drawCars"), "tracks");
        assertEquals(5, tracks.size());
        assertEquals(Direction.LEFT, ((TrackCars) tracks.get(0)).getDirection());
        assertEquals(Direction.RIGHT, ((TrackCars) tracks.get(1)).getDirection());
        assertEquals(15, data.getCarsPairsAvailable());
        // 30 cars on screen is 2 for each of the 15 pairs.
        assertEquals(30, SurvivalPlay.cars(view).size());
        // Step is width * 0.7 * 0.1, so 1920 * 0.7 * 0.1 = 134.4.
        assertEquals(1920 * 0.7f * 0.1f, TrackCars.getStep(), 0.01f);
        assertTrue(timer.getTimeInMillis() < 15000);

        // Two different cars: the second stays selected; a second tap on it deselects it.
        Texture[] wrong = SurvivalPlay.cars(view, false);
        // Tapping the first car and then the second leaves only the second in the selection list.
        SurvivalPlay.tap(view, wrong[0]);
        SurvivalPlay.tap(view, wrong[1]);
        List<?> selected = (List<?>) getField(view, "foundObjectList");
        assertEquals(1, selected.size());
        assertEquals(((CarTexture) wrong[1]).getObjectId(), getField(selected.get(0), "objectId"));
        SurvivalPlay.tap(view, wrong[1]);
        assertTrue(selected.isEmpty());

        // A pair: removed (fading), 1 point at level 0, 1 s more.
        SurvivalPlay.removeOnePair(view);
        assertEquals(1, data.getCarsPairsRemoved());
        assertEquals(1, data.getCurrScore());
        // The check accepts any pending amount from 1 to 1000 ms.
        int pending = (Integer) getField(timer, "addMilliseconds");
        assertTrue("pending " + pending, pending > 0 && pending <= 1000);
        assertEquals(28, SurvivalPlay.cars(view).size());
        // The two removed cars stay in objectRemove while they fade, but no longer count among the
        // 28.
        assertEquals(2, ((List<?>) getField(getField(view, "drawCars"), "objectRemove")).size());

        // Add time: one help less, 5 s more.
        assertEquals("2", addTime.getText().toString());
        // No frame runs between the click and the check, so pending grows by exactly 5000.
        addTime.performClick();
        assertEquals("1", addTime.getText().toString());
        assertEquals(pending + 5000, (int) (Integer) getField(timer, "addMilliseconds"));

        // Brake: one help less, the button disabled until the cars have slowed and sped up again.
        brake.performClick();
        assertEquals("1", brake.getText().toString());
        assertFalse(brake.isEnabled());
        int frames = 0;
        // Steps one frame at a time until the button comes back; the count must land in 200..209.
        while (!brake.isEnabled()) {
            SurvivalPlay.frames(view, 1);
            frames++;
        }
        assertTrue("brake frames " + frames, frames >= 200 && frames < 210);

        // The other 14 pairs: victory, no time bonus after add time, level 1, the dialog after 3 s.
        while (data.getCarsPairsRemoved() < 15) {
            SurvivalPlay.removeOnePair(view);
        }
        SurvivalPlay.frames(view, 110);
        // Idling the main looper for 3 s lets the delayed finish dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(data.isVictory());
        System.out.println("landscape: level 0 won with " + data.getTimeInMillis() + " ms left");
        // 15 points for 15 pairs, and a bonus of 0, make an all-score of 15.
        assertEquals(15, data.getCurrScore());
        assertEquals(0, data.getBonusScore());
        assertEquals(1, data.getLevel());
        assertEquals(15, data.getAllScore());
        // The dialog fragment is found by its tag, the class name of FinishedGameDialog.
        Dialog dialog = ((FinishedGameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FinishedGameDialog.class.getName())).getDialog();
        assertEquals(activity.getString(R.string.game_victory),
                ((TextView) dialog.findViewById(R.id.victory_game_state)).getText().toString());

        // Continue: level 1 with 16 pairs, 16 s and a faster step.
        dialog.findViewById(R.id.continue_game).performClick();
        // Idling runs the continue, which starts level 1.
        shadowOf(Looper.getMainLooper()).idle();
        // The level time goes 15000, 16000, 17000, adding 1000 ms per level.
        assertEquals(16000, timer.getTimeInMillis());
        data = (DataGameSurvival) getField(activity, "dataGame");
        SurvivalPlay.frames(view, 3);
        assertEquals(16, data.getCarsPairsAvailable());
        assertEquals(0.125f, data.getMultiplierStep(), 0.0001f);
        // 1920 * 0.7 * 0.125 = 168, up from 134.4 at level 0.
        assertEquals(1920 * 0.7f * 0.125f, TrackCars.getStep(), 0.01f);
        // One pair is removed so the pause saves a level partly played, 1 of 16.
        SurvivalPlay.removeOnePair(view);

        // Pause saves the level, its time and the helps.
        activity.findViewById(R.id.pause).performClick();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle so the pause is saved before the game is reopened; the
        // old timer view is read afterward for the saved time.
        game.pause().stop().destroy();
        int savedTime = timer.getTimeInMillis();
        System.out.println("landscape: paused at level 1 with " + savedTime + " ms, 1 pair of 16 removed");

        // Portrait: the level goes on from where it was paused, on 7 tracks.
        menu.findViewById(R.id.change_scree_orientation).performClick();
        game = SurvivalPlay.open(menu);
        activity = game.get();
        view = SurvivalPlay.view(activity);
        timer = activity.findViewById(R.id.game_timer);
        data = (DataGameSurvival) getField(activity, "dataGame");
        // The reopened timer must show exactly the time read at the pause.
        assertEquals(savedTime, timer.getTimeInMillis());
        assertEquals("1", ((TextView) activity.findViewById(R.id.add_time)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.brake)).getText().toString());
        SurvivalPlay.surface(view, 1080, 1920);
        SurvivalPlay.frames(view, 60);
        tracks = (List<?>) getField(getField(view, "drawCars"), "tracks");
        // The portrait surface of 1080 by 1920 gives 7 tracks instead of 5.
        assertEquals(7, tracks.size());
        assertEquals(1, data.getLevel());
        // 16 pairs make 32 cars, less the 2 removed before the pause, so 28.
        assertEquals(28, SurvivalPlay.cars(view).size());
        while (data.getCarsPairsRemoved() < 16) {
            SurvivalPlay.removeOnePair(view);
        }
        SurvivalPlay.frames(view, 110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(2, data.getLevel());
        // The bonus is the whole seconds left, by integer division; for example, 7400 ms gives 7.
        assertEquals(data.getTimeInMillis() / 1000, data.getBonusScore());
        dialog = ((FinishedGameDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(FinishedGameDialog.class.getName())).getDialog();
        System.out.println("portrait: level 1 won, bonus " + data.getBonusScore() + ", total " + data.getAllScore());

        // Level 2 in portrait: one pair fewer (16), 17 s.
        dialog.findViewById(R.id.continue_game).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17000, timer.getTimeInMillis());
        data = (DataGameSurvival) getField(activity, "dataGame");
        assertEquals(16, data.getCarsPairsAvailable());
        // Only pauses the controller at the end; the test does not destroy it.
        game.pause();
    }
}
