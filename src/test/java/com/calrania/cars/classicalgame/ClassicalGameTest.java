/*
 * Plays the classical pairs game end to end under Robolectric: menu, then unlock screen, then
 * ClassicalGameActivity. Each game view's renderer callbacks are called by hand, and taps land on
 * the chip pictures. Private state such as tableObjects, textureMap, drawObjectList and dataGame
 * is read by name through reflection. settle runs frames until no animation or pending work
 * remains. findPair first waits for the game's background search threads, found through stack
 * traces, to end, then brute-forces a connectable pair with FindConnect. Game data 12 in Database
 * is the classical level, and orientation 15 means portrait, in which launch recreates each
 * screen.
 */
package com.calrania.cars.classicalgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calrania.cars.AppState;
import com.calrania.cars.R;
import com.calrania.cars.Taps;
import com.calrania.cars.activity.ClassicalGameActivity;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.UnlockItemGameActivity;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.view.GameView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.calrania.cars.activity.ShowAdActivity;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.FinishedGameDialog;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.draw.DrawScore;
import com.calrania.cars.model.DataGame;
import com.calrania.cars.model.Position;
import com.calrania.cars.view.TimerGameView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClassicalGameTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that the database, orientation and singletons reached through
        // AppState start afresh.
        AppState.reset();
    }

    @Test
    public void playsALevelFromTheMenuAndRestoresItTurned() throws Exception {
        ActivityController<ClassicalGameActivity> game = startFromMenu();
        ClassicalGameActivity activity = game.get();
        // Sizing the surface to 1920x1080 gives the landscape table.
        GameViewClassical view = surface(activity, 1920, 1080);
        TableObjects table = getField(view, "tableObjects");
        TextView hint = activity.findViewById(R.id.view_hint);
        TextView refresh = activity.findViewById(R.id.refresh_table);
        TimerGameView timer = activity.findViewById(R.id.game_timer);
        Map<Short, Integer> groups = new HashMap<>();
        // Counts the chips in each group by id.
        for (TableObjects.IndexData d : table.getIndexData()) groups.merge(d.getGroupId().toShort(), 1, Integer::sum);
        // Landscape gives 8 rows by 14 columns, 112 cells, all filled: 28 groups of exactly 4
        // chips each.
        assertEquals(8 + "x" + 14, table.getRows() + "x" + table.getColumns());
        assertEquals(112, table.getIndexData().size());
        assertEquals(28, groups.size());
        assertEquals(Collections.singleton(4), new HashSet<>(groups.values()));
        // A level starts with 3 hints and 2 refreshes.
        assertEquals("3 2", hint.getText() + " " + refresh.getText());
        frame(view);
        frame(view);
        // Two frames in, more than 100 of the 112 chips are still more than 0.5 px from their cell
        // centres.
        assertTrue(offCell(view) > 100); // the chips slide in from outside
        // Once everything has settled, the game counts as started and the timer runs.
        settle(view);
        assertTrue(view.isStartedGame());
        int time = timer.getTimeInMillis();
        // The timer advances with wall-clock time, so a real 200 ms sleep and one frame must show
        // a larger value.
        Thread.sleep(200);
        frame(view);
        assertTrue(timer.getTimeInMillis() > time);

        // select, deselect, an empty cell drops the selection, a wrong pair keeps the second chip
        List<TableObjects.IndexData> chips = table.getIndexData();
        TableObjects.IndexData a = chips.get(0), b = null;
        // b ends as the last chip in table order whose group differs from a's, so a and b never
        // match.
        for (TableObjects.IndexData d : chips) if (!d.getGroupId().equals(a.getGroupId())) b = d;
        List<?> found = getField(view, "foundObjectList");
        Map<ObjectID, ?> selected = getField(getField(view, "drawCars"), "selectMap");
        // A first tap selects a alone; a second tap on it clears the selection.
        tap(view, a);
        assertEquals(Collections.singleton(a.getObjectId()), selected.keySet());
        tap(view, a);
        assertTrue(found.isEmpty() && selected.isEmpty());
        // A tap on an empty corner of b's cell drops the selection and adds nothing to the found
        // list.
        tap(view, a);
        tapEmpty(view, b);
        assertTrue(found.isEmpty() && selected.isEmpty());
        tap(view, a);
        // A wrong pair leaves b as the only selected chip, with one entry in the found list and no
        // chip removed.
        tap(view, b);
        assertEquals(Collections.singleton(b.getObjectId()), selected.keySet());
        assertEquals(1, found.size());
        assertEquals(112, table.getIndexData().size());
        tapEmpty(view, b);

        // hint shows the connectable chips; refresh shuffles the same cells
        hint.performClick();
        assertEquals("2", hint.getText().toString());
        assertFalse(selected.isEmpty());
        assertEquals(table.getAllConnection(), selected.keySet());
        tapEmpty(view, b);
        assertTrue(selected.isEmpty());
        Map<ObjectID, String> cells = cells(table);
        // A refresh costs one (2 to 1) and moves chips only among the same cells: the set of
        // occupied cells is unchanged while the mapping from chip to cell differs.
        refresh.performClick();
        assertEquals("1", refresh.getText().toString());
        settle(view);
        Map<ObjectID, String> shuffled = cells(table);
        assertEquals(new HashSet<>(cells.values()), new HashSet<>(shuffled.values()));
        assertFalse(cells.equals(shuffled));
        // Two more hints bring the count from 2 to 0, shown as "+".
        hint.performClick();
        tapEmpty(view, b);
        hint.performClick();
        tapEmpty(view, b);
        assertEquals("+", hint.getText().toString());
        // With none left, a hint asks for the ad screen for a result, with request code 16.
        hint.performClick();
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(16, ad.requestCode);

        // all pairs, with a dead end refreshed
        int pairs = 0, spent = 0, helps = helps(hint, refresh);
        // Plays every pair until the table is empty, refreshing at each dead end.
        while (!table.isEmpty()) {
            settle(view);
            TableObjects.IndexData[] pair = findPair(table);
            if (pair == null) {
                System.out.println("dead end after " + pairs + " pairs, refresh " + refresh.getText());
                // At a dead end the game has already shown the "No more moves" toast.
                assertEquals("No more moves", ShadowToast.getTextOfLatestToast());
                int hints = count(hint);
                ShadowToast.reset();
                // A hint at a dead end costs nothing and shows the toast again; with no hints left
                // nothing is clicked and no toast appears.
                if (hints > 0) hint.performClick(); // shows nothing and keeps its count
                assertEquals(hints, count(hint));
                assertEquals(hints > 0 ? "No more moves" : null, ShadowToast.getTextOfLatestToast());
                boolean none = refresh.getText().equals("+");
                refresh.performClick();
                if (none) {
                    // none left: the ad screen (request 17) pays for more, and the game, resumed, refreshes
                    ad = shadowOf(activity).getNextStartedActivityForResult();
                    assertEquals(17, ad.requestCode);
                    game.pause();
                    ShowAdActivity adScreen = Robolectric.buildActivity(ShowAdActivity.class, ad.intent).setup().get();
                    idle(0);
                    ((DialogFragment) adScreen.getSupportFragmentManager().getFragments().get(0)).getDialog()
                            .findViewById(R.id.button_ok).performClick();
                    idle(0);
                    shadowOf(activity).receiveResult(ad.intent, shadowOf(adScreen).getResultCode(), shadowOf(adScreen).getResultIntent());
                    game.resume();
                    // After resume the surface is given its size again, as a device would after a
                    // pause.
                    surface(activity, 1920, 1080);
                    System.out.println("after the ad: refresh " + refresh.getText());
                }
                // Each dead end uses one refresh, whether it was paid for by the ad or taken from
                // the count.
                spent++;
                continue;
            }
            long before = SystemClock.uptimeMillis();
            short score = ((DataGame) getField(activity, "dataGame")).getCurrScore();
            tap(view, pair[0]);
            // The second chip's position is taken before its tap, because the pair's textures are
            // removed afterwards.
            Position second = textures(view).get(pair[1].getObjectId()).getPosition();
            tap(view, pair[1]);
            pairs++;
            Map<ObjectID, Texture> shown = textures(view);
            // Frames run until both chips of the pair have left the texture map.
            frameUntil(view, () -> !shown.containsKey(pair[0].getObjectId()) && !shown.containsKey(pair[1].getObjectId()));
            DrawScore drawn = null;
            for (Object o : (List<?>) getField(view, "drawObjectList")) if (o instanceof DrawScore) drawn = (DrawScore) o;
            short gained = (short) (((DataGame) getField(activity, "dataGame")).getCurrScore() - score);
            // The score drawn is the score actually gained, shown where the second chip stood.
            assertEquals(gained, (short) getField(drawn, "score"));
            assertEquals(second, getField(drawn, "position"));
            // After five pairs, current helps plus the refreshes spent equal the starting helps
            // plus one, so five pairs earned one help.
            if (pairs == 5) assertEquals(helps + 1, helps(hint, refresh) + spent);
        }

        // level over: bonus, next level stored, fireworks, dialog after 3 s, continue
        frameUntil(view, () -> Database.getInstance().getGameData((short) 12).isGameOver());
        Thread.sleep(100);
        assertFalse(((List<?>) getField(view, "drawFireworksList")).isEmpty());
        // At 2.9 s no dialog has opened yet; 1.2 s more and it has.
        idle(2900);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        idle(1200);
        DataGameClassical data = (DataGameClassical) Database.getInstance().getGameData((short) 12);
        int seconds = timer.getTimeInMillis() / 1000;
        // A level finished in under 60 s earns the full 50-point bonus.
        assertTrue(seconds < 60);
        // After the first level the stored level reads 1, and the next level's direction is no
        // longer NONE.
        assertEquals(1, data.getLevel());
        assertTrue(data.isGameOver());
        assertEquals(50, data.getBonusScore());
        assertEquals(data.getCurrScore() + 50, data.getAllScore());
        assertFalse(data.getDirection() == DirectionClassical.NONE);
        System.out.println("level over: " + pairs + " pairs, timer " + timer.getTimeInMillis() + " ms, score " + data.getCurrScore()
                + ", bonus 50, next level " + data.getLevel() + " " + data.getDirection() + ", hint " + hint.getText() + ", refresh " + refresh.getText());
        FinishedGameDialog dialog = (FinishedGameDialog) activity.getSupportFragmentManager().getFragments().get(0);
        // The dialog shows this level's score, the 50 bonus and their sum.
        assertEquals(data.getCurrScore() + " 50 " + (data.getCurrScore() + 50), text(dialog, R.id.score_pre_level)
                + " " + text(dialog, R.id.bonus_score) + " " + text(dialog, R.id.all_score));
        int hints = count(hint);
        // Continue deals the next level: 112 chips again, with the stored direction, and at least
        // one hint.
        dialog.getDialog().findViewById(R.id.continue_game).performClick();
        idle(0);
        settle(view);
        assertEquals(112, table.getIndexData().size());
        assertEquals(data.getDirection(), table.getDirection());
        assertEquals(Math.max(hints, 1) + "", hint.getText().toString());

        // a move, pause; the next start in portrait restores the same chips, transposed
        TableObjects.IndexData[] last = findPair(table);
        tap(view, last[0]);
        tap(view, last[1]);
        Map<ObjectID, Texture> shown = textures(view);
        frameUntil(view, () -> !shown.containsKey(last[1].getObjectId()));
        settle(view);
        cells = cells(table);
        Map<ObjectID, ObjectID> pictures = new HashMap<>();
        for (Map.Entry<ObjectID, Texture> e : textures(view).entrySet()) pictures.put(e.getKey(), e.getValue().getTextureId());
        String helpTexts = hint.getText() + " " + refresh.getText();
        // The pause button finishes the game; destroying it saves the elapsed time, which must be
        // above zero.
        activity.findViewById(R.id.pause).performClick();
        assertTrue(activity.isFinishing());
        game.pause().stop().destroy();
        int savedTime = Database.getInstance().getGameData((short) 12).getTimeInMillis();
        assertTrue(savedTime > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu's orientation button switches to 15, portrait.
        main.findViewById(R.id.change_scree_orientation).performClick();
        assertEquals(15, ScreenOrientation.getInstance().getOrientation());
        game = startFromMenu();
        activity = game.get();
        // Portrait surface, 1080x1920, gives a 14 by 8 table.
        view = surface(activity, 1080, 1920);
        table = getField(view, "tableObjects");
        settle(view);
        assertEquals(14 + "x" + 8, table.getRows() + "x" + table.getColumns());
        Map<ObjectID, String> turned = new HashMap<>();
        for (Map.Entry<ObjectID, String> e : cells.entrySet()) {
            String[] rc = e.getValue().split(",");
            // Each saved cell is expected transposed: row r, column c becomes row c, column r, so
            // (2,5) becomes (5,2).
            turned.put(e.getKey(), rc[1] + "," + rc[0]);
        }
        assertEquals(turned, cells(table));
        // Each chip keeps its picture across the restore, as do the hint and refresh counts.
        for (Map.Entry<ObjectID, Texture> e : textures(view).entrySet())
            assertEquals(pictures.get(e.getKey()), e.getValue().getTextureId());
        assertEquals(helpTexts, ((TextView) activity.findViewById(R.id.view_hint)).getText() + " "
                + ((TextView) activity.findViewById(R.id.refresh_table)).getText());
        // The timer resumes from at least the saved time.
        assertTrue(((TimerGameView) activity.findViewById(R.id.game_timer)).getTimeInMillis() >= savedTime);
        TableObjects.IndexData[] turnedPair = findPair(table);
        tap(view, turnedPair[0]);
        tap(view, turnedPair[1]);
        Map<ObjectID, Texture> turnedShown = textures(view);
        frameUntil(view, () -> !turnedShown.containsKey(turnedPair[1].getObjectId()));
        // Play goes on on the turned table: 112 minus the pair played before the pause and the
        // pair played now leaves 108.
        assertEquals(108, table.getIndexData().size());
        game.pause().stop().destroy();
    }

    @Test
    public void scoresByThePaceOfPairsAndGrantsBonusForFiveWithin8s() throws Exception {
        ClassicalGameActivity activity = startFromMenu().get();
        GameViewClassical view = surface(activity, 1920, 1080);
        TableObjects table = getField(view, "tableObjects");
        TextView hint = activity.findViewById(R.id.view_hint);
        TextView refresh = activity.findViewById(R.id.refresh_table);
        DataGame data = getField(activity, "dataGame");
        long start = 0;
        // pairs 2-5 come 1500, 3000, 3001 and 1399 ms after the one before: the fifth, at 8.9 s,
        // earns a bonus; pairs 6-10 span 9 whole seconds and earn none
        long[] at = {0, 1500, 4500, 7501, 8900, 10900, 13400, 15900, 18400, 19500};
        int[] scores = {0, 3, 2, 1, 3, 2, 2, 2, 2, 3};
        int[] colours = {0, Color.GREEN, Color.YELLOW, Color.RED, Color.GREEN, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.GREEN};
        // Cumulative helps gained: one from pair 5 on, none more.
        int[] bonus = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
        // a deal that plays ten pairs in a row: a refresh deals again where it would not
        settle(view);
        // The first pair must leave 9 more pairs playable in a row; up to two refreshes try for
        // such a deal, and after that the loop runs with whatever pair is found.
        TableObjects.IndexData[] first = findPair(table, at.length - 1);
        for (int r = 0; r < 2 && first == null; r++) {
            refresh.performClick();
            settle(view);
            first = findPair(table, at.length - 1);
        }
        int helps = helps(hint, refresh);
        for (int i = 0; i < at.length; i++) {
            settle(view);
            // Each later pair must still leave the rest of the ten playable.
            TableObjects.IndexData[] pair = i == 0 ? first : findPair(table, at.length - 1 - i);
            // The start is rounded up to the next whole second, e.g. uptime 12345 ms starts at
            // 13000 ms, so the whole-second counts match the schedule.
            if (i == 0) start = SystemClock.uptimeMillis() / 1000 * 1000 + 1000; // on a whole second
            long wait = start + at[i] - SystemClock.uptimeMillis();
            // A negative wait means earlier steps overran the schedule and the gaps would no
            // longer be as listed.
            assertTrue("pair " + (i + 1), wait >= 0);
            idle(wait);
            short score = data.getCurrScore();
            tap(view, pair[0]);
            tap(view, pair[1]);
            idle(0);
            DrawConnectLine line = null;
            // The connect line is added to the wait list from another thread, so it is polled with
            // 1 ms real sleeps, giving up after 2000 tries.
            for (int n = 0; line == null; n++) {
                assertTrue(n < 2000);
                for (Object o : (List<?>) getField(view, "waitDrawObjectList")) if (o instanceof DrawConnectLine) line = (DrawConnectLine) o;
                Thread.sleep(1);
            }
            // The first pair has no earlier pair to be measured against, so only its line is
            // awaited.
            if (i == 0) continue;
            assertEquals("pair " + (i + 1), scores[i] + " " + colours[i] + " " + (helps + bonus[i]),
                    (data.getCurrScore() - score) + " " + getField(line, "lineColor") + " " + helps(hint, refresh));
        }
    }

    @Test
    public void timeBonusFallsByTheMinuteAndSaveExitClosesTheLevel() throws Exception {
        ActivityController<ClassicalGameActivity> game = startFromMenu();
        ClassicalGameActivity activity = game.get();
        // The level end is triggered through the listener directly, so no pairs need to be played.
        GameViewClassical.ClassicalGameListener listener = getField(activity, "classicalGameListener");
        DataGame data = getField(activity, "dataGame");
        TimerGameView timer = activity.findViewById(R.id.game_timer);
        int[] seconds = {0, 60, 61, 120, 121, 180, 240, 300, 301, 539, 540};
        // Up to 60 s gives 50, and each minute begun after that costs 10: 61 s gives 40, 121 s
        // gives 30, 240 s gives 20, 300 s gives 10 and 301 s gives 0.
        int[] bonus = {50, 50, 40, 40, 30, 30, 20, 10, 0, 0, 0};
        for (int i = 0; i < seconds.length; i++) {
            data.setCurrGameScore((short) 7);
            // The added 999 ms must not count: 60999 ms still counts as 60 s and earns 50.
            timer.setValue(seconds[i] * 1000 + 999);
            listener.allPairsFound();
            DataGame saved = Database.getInstance().getGameData((short) 12);
            // Each call stores the next level and game over. The score of 7 is kept below 540 s,
            // while at 540 s the stored score is 0.
            assertEquals(seconds[i] + " s", (i + 1) + " " + bonus[i] + " " + (seconds[i] < 540 ? 7 : 0) + " true",
                    saved.getLevel() + " " + saved.getBonusScore() + " " + saved.getCurrScore() + " " + saved.isGameOver());
        }
        // a pause drops the pending dialog; the game over is shown again on resume
        game.pause();
        // While paused the pending dialog is dropped; 3 s later no fragment is attached.
        idle(3000);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        game.resume();
        // Resume shows the game over again, here for the 540 s round, with score, bonus and total
        // all 0.
        idle(1100);
        FinishedGameDialog dialog = (FinishedGameDialog) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("0 0 0", text(dialog, R.id.score_pre_level) + " " + text(dialog, R.id.bonus_score) + " " + text(dialog, R.id.all_score));
        // Save and exit finishes the screen and closes the level: level 11 after the 11 rounds,
        // not over, no active session, time 0.
        dialog.getDialog().findViewById(R.id.save_exit).performClick();
        assertTrue(activity.isFinishing());
        DataGame closed = Database.getInstance().getGameData((short) 12);
        assertEquals("11 false false 0", closed.getLevel() + " " + closed.isGameOver() + " "
                + closed.isActivatedLevelSession() + " " + closed.getTimeInMillis());
    }

    @Test
    public void waitingAndLeavingKeepsTheElapsedTime() throws Exception {
        ActivityController<ClassicalGameActivity> game = startFromMenu();
        GameViewClassical view = surface(game.get(), 1920, 1080);
        settle(view);
        TimerGameView timer = game.get().findViewById(R.id.game_timer);
        // a stop and a quick restart leave one timer thread running: once the new worker shows,
        // the stopped one ends (no idle in between, so timers left by other tests keep theirs)
        Set<Thread> before = timerThreads();
        timer.stop();
        timer.start(timer.getTimeInMillis());
        Set<Thread> after = timerThreads();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
                && (before.containsAll(after) || after.size() > before.size()); after = timerThreads())
            Thread.sleep(20);
        assertEquals(before.size(), after.size());
        idle(0);
        game.pause().stop().destroy(); // no tap, no help
        // The time read after destroy is what the next start must show exactly.
        int elapsed = timer.getTimeInMillis();
        assertTrue(elapsed > 0);
        TimerGameView again = startFromMenu().get().findViewById(R.id.game_timer);
        assertEquals(elapsed, again.getTimeInMillis());
    }

    @Test
    public void restoresTheSavedTableInEitherOrientation() throws Exception {
        // The menu is launched first so that the database exists.
        launch(MainActivity.class, null);
        Database database = Database.getInstance();
        for (int saved : new int[]{14, 15})
            for (int now : new int[]{14, 15}) {
                // Orientation 14 is the 8 by 14 table and 15 the 14 by 8 one.
                int rows = saved == 14 ? 8 : 14, columns = saved == 14 ? 14 : 8;
                TableDataSave.TableDataList list = new TableDataSave.TableDataList();
                // Four corners and one inner cell, so a transposition that swaps or mirrors
                // wrongly shows up at a corner.
                int[][] cells = {{0, 0}, {0, columns - 1}, {rows - 1, 0}, {rows - 1, columns - 1}, {2, 5}};
                // Object ids 1 to 5, groups 1, 1, 2, 2, 3 (i / 2 + 1) and texture ids 11 to 15.
                for (int i = 0; i < cells.length; i++)
                    list.add(new TableDataSave(new ObjectID((short) (i / 2 + 1)), new ObjectID((short) (i + 1)),
                            new ObjectID((short) (i + 11)), (short) cells[i][0], (short) cells[i][1]));
                database.saveTableData(list, saved);
                // The orientation is switched through its preference and init, without any
                // activity.
                RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putInt("SCREEN_ORIENTATION", now).commit();
                ScreenOrientation.getInstance().init(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0));
                Map<Short, String> expected = new HashMap<>(), actual = new HashMap<>();
                for (TableDataSave d : list)
                    expected.put(d.getObjectId().toShort(), d.getGroupId().toShort() + " " + d.getTextureId().toShort() + " "
                            + (saved == now ? d.getRow() + "," + d.getColumn() : d.getColumn() + "," + d.getRow()));
                for (TableDataSave d : database.getTableDataSaved())
                    actual.put(d.getObjectId().toShort(), d.getGroupId().toShort() + " " + d.getTextureId().toShort() + " "
                            + d.getRow() + "," + d.getColumn());
                assertEquals(saved + " -> " + now, expected, actual);
            }
    }

    private static String text(FinishedGameDialog dialog, int id) {
        // Reads a text view from the dialog's window.
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    // ---- helpers ----

    private static ActivityController<ClassicalGameActivity> startFromMenu() {
        // Each screen is started from the one before by the intent it started, as a player would
        // move through them.
        MainActivity main = launch(MainActivity.class, null).get();
        main.findViewById(R.id.classical_game).performClick();
        UnlockItemGameActivity unlockActivity =
                launch(UnlockItemGameActivity.class, shadowOf(main).getNextStartedActivity()).get();
        unlockActivity.findViewById(R.id.start_game).performClick();
        return launch(ClassicalGameActivity.class, shadowOf(unlockActivity).getNextStartedActivity());
    }

    /** Starts a screen; in portrait it recreates itself in that orientation first, as on a device. */
    private static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // In portrait the screen is recreated, as a device does on rotation; idle(0) then runs
        // work already posted.
        if (ScreenOrientation.getInstance().getOrientation() == 15) controller.recreate();
        idle(0);
        return controller;
    }

    private static long lastPair;

    private static Map<ObjectID, Texture> textures(GameViewClassical view) throws Exception {
        // Chip id to the texture drawn for it; it changes as chips are removed.
        return getField(view, "textureMap");
    }

    private static GameViewClassical surface(Activity activity, int width, int height) {
        GameViewClassical view = activity.findViewById(R.id.classical_game_view);
        // The GL callbacks are called by hand; the size given decides the table's orientation and
        // the chip size.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, width, height);
        return view;
    }

    private static int helps(TextView hint, TextView refresh) {
        return count(hint) + count(refresh);
    }

    private static int count(TextView help) {
        // "+" shows that none of this help is left, so it counts as 0.
        return help.getText().equals("+") ? 0 : Integer.parseInt(help.getText().toString());
    }

    private static Map<ObjectID, String> cells(TableObjects table) {
        Map<ObjectID, String> cells = new HashMap<>();
        // Chip id to "row,column", so a shuffle or transposition can be compared as a map.
        for (TableObjects.IndexData d : table.getIndexData()) cells.put(d.getObjectId(), d.getRow() + "," + d.getColumn());
        return cells;
    }

    private static int offCell(GameViewClassical view) throws Exception {
        TableObjects table = getField(view, "tableObjects");
        int off = 0;
        for (TableObjects.IndexData d : table.getIndexData()) {
            Texture tx = textures(view).get(d.getObjectId());
            float[] c = cellCentre(view, d);
            // A chip is off its cell when the centre of its picture is more than 0.5 px away from
            // the cell centre on either axis.
            if (Math.abs(tx.getPosition().getX() + tx.getTextureSize().getWidth() / 2 - c[0]) > 0.5f
                    || Math.abs(tx.getPosition().getY() + tx.getTextureSize().getHeight() / 2 - c[1]) > 0.5f) off++;
        }
        return off;
    }

    private static void tapEmpty(GameViewClassical view, TableObjects.IndexData d) {
        float[] c = cellCentre(view, d);
        // Taps 1 px inside the top-left corner of the chip's cell, which the tests use as a tap on
        // empty space.
        Taps.tap(view, c[0] - view.getObjectSize().getWidth() / 2 + 1, c[1] - view.getObjectSize().getHeight() / 2 + 1);
    }

    private static void idle(long ms) {
        // One step of the main looper clock, unlike the frame-by-frame idle of the unlock tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void frame(GameViewClassical view) throws InterruptedException {
        view.onDrawFrame(null);
        // The 1 ms real sleep gives background threads a chance to run between frames.
        Thread.sleep(1);
        idle(20);
    }

    /** Frames until the removal animations are over and every chip stands in its cell. */
    private static void settle(GameViewClassical view) throws Exception {
        Map<ObjectID, Texture> textures = getField(view, "textureMap");
        TableObjects table = getField(view, "tableObjects");
        // Up to 500 frames; busy while clicks are blocked, work waits, a connect line or pair
        // removal is drawing, a chip has no texture, or any chip is off its cell.
        for (int i = 0; i < 500; i++) {
            frame(view);
            boolean busy = !(Boolean) getField(view, "canHandleClickedPosition");
            List<DrawObject> drawing = getField(view, "drawObjectList");
            busy |= !((List<?>) getField(view, "waitDrawObjectList")).isEmpty();
            for (DrawObject o : drawing)
                busy |= o instanceof DrawConnectLine || o instanceof DrawRemovePairs;
            for (TableObjects.IndexData d : table.getIndexData()) {
                Texture tx = textures.get(d.getObjectId());
                if (tx == null) { busy = true; break; }
                float[] c = cellCentre(view, d);
                busy |= Math.abs(tx.getPosition().getX() + tx.getTextureSize().getWidth() / 2 - c[0]) > 0.5f
                        || Math.abs(tx.getPosition().getY() + tx.getTextureSize().getHeight() / 2 - c[1]) > 0.5f;
            }
            if (!busy) return;
        }
        // Fails the test when 500 frames never reach a quiet table.
        throw new AssertionError("table did not settle");
    }

    private static float[] cellCentre(GameViewClassical view, TableObjects.IndexData d) {
        float w = view.getObjectSize().getWidth(), h = view.getObjectSize().getHeight();
        // Cell centre from the chip size and the view's padding: column 2, width 100 and padding
        // 10 give x = 2*100 + 50 + 10 = 260.
        return new float[]{d.getColumn() * w + w / 2 + view.getPaddingLeft(), d.getRow() * h + h / 2 + view.getPaddingTop()};
    }

    private static TableObjects.IndexData[] findPair(TableObjects table) throws InterruptedException {
        return findPair(table, 0);
    }

    /**
     * A pair a player sees, once the game's background search (after a move or a refresh) is
     * over, that leaves `ahead` more pairs to play one after another (direction NONE).
     */
    private static TableObjects.IndexData[] findPair(TableObjects table, int ahead) throws InterruptedException {
        // Waits, in 1 ms real sleeps up to 2000 times, until no thread runs the game's pair search
        // or pair removal, so the table is not read mid-change.
        for (int i = 0; searching(); i++) {
            assertTrue("search ends", i < 2000);
            Thread.sleep(1);
        }
        FindConnect way = new FindConnect(table, null);
        List<TableObjects.IndexData> all = table.getIndexData();
        for (TableObjects.IndexData a : all)
            for (TableObjects.IndexData b : all)
                if (a != b && a.getGroupId().equals(b.getGroupId()) && way.getWay(a, b) != null) {
                    // Every pair FindConnect connects must also connect by the game's own check.
                    assertTrue("the game's own search agrees", a.canConnect(b));
                    // A pair that would leave fewer than ahead pairs playable in a row is skipped.
                    if (ahead > 0 && !hasWays(without(table, a, b), ahead)) continue;
                    return new TableObjects.IndexData[]{a, b};
                }
        // No connectable pair: a dead end.
        return null;
    }

    /** Whether `count` pairs can be played one after another. */
    private static boolean hasWays(TableObjects table, int count) {
        // Depth-first over every connectable pair, removing it and recursing; count 0 succeeds at
        // once.
        if (count == 0) return true;
        FindConnect way = new FindConnect(table, null);
        for (TableObjects.IndexData a : table.getIndexData())
            for (TableObjects.IndexData b : table.getIndexData())
                if (a != b && a.getGroupId().equals(b.getGroupId()) && way.getWay(a, b) != null
                        && hasWays(without(table, a, b), count - 1)) return true;
        return false;
    }

    private static TableObjects without(TableObjects table, TableObjects.IndexData a, TableObjects.IndexData b) {
        // A fresh table holding every chip but a and b, at their same cells.
        TableObjects rest = new TableObjects(14);
        for (TableObjects.IndexData d : table.getIndexData())
            if (d != a && d != b) rest.add(d.getGroupId(), d.getObjectId(), d.getRow(), d.getColumn());
        return rest;
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> stack : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement e : stack.getValue())
                if (e.getClassName().equals(TimerGameView.class.getName() + "$TimeUpdate")) { threads.add(stack.getKey()); break; }
        return threads;
    }

    private static boolean searching() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().startsWith(FindConnect.class.getName()) || e.getClassName().contains("RemoveCar")) return true;
        return false;
    }

    interface Check {
        /**
         * A condition that may throw, so reflection can be used inside it.
         */
        boolean done() throws Exception;
    }

    private static void frameUntil(GameViewClassical view, Check check) throws Exception {
        for (int i = 0; !check.done(); i++) {
            // Gives up after 1000 frames with a failure rather than looping forever.
            assertTrue("frames run out", i < 1000);
            frame(view);
        }
    }

    /** Taps the middle of the chip's picture as drawn. */
    private static void tap(GameViewClassical view, TableObjects.IndexData d) throws Exception {
        // Aims at the picture as drawn, which may differ from the cell while chips move.
        Taps.tap(view, textures(view).get(d.getObjectId()));
    }
}
