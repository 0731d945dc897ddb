/*
 * Tests the unlock screen that sits between the menu and a game. Each test stores game totals
 * through Database, clicks a menu button and builds UnlockItemGameActivity from the intent the
 * menu started. The last unlocked item id lives in the "activity.UnlockItemGameActivity" shared
 * preferences, and its key decides which item the dialog offers next. playUnlock drives the
 * dialog's GL view by hand, calling its callbacks and tapping its item, until the dialog closes.
 * List rows are checked by the drawable resource their picture was created from. Choreographer is
 * paused in setUp, so every animation frame comes only through idle.
 */
package com.calrania.cars;

import static com.calrania.cars.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrania.cars.activity.ClassicalGameActivity;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.activity.UnlockItemGameActivity;
import com.calrania.cars.classicalgame.DataGameClassical;
import com.calrania.cars.classicalgame.ResourceTexturesClassical;
import com.calrania.cars.classicalgame.UnlockItemGameClassicalList;
import com.calrania.cars.database.Database;
import com.calrania.cars.dialog.UnlockItemGameDialog;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.DataTexture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.UnlockItemGame;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.survivalgame.DataGameSurvival;
import com.calrania.cars.survivalgame.UnlockItemGameSurvivalList;
import com.calrania.cars.view.UnlockItemGameListView;
import com.calrania.cars.view.UnlockedItemAnimationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnlockItemGameTest {

    @Before
    public void setUp() {
        // Animation frames then come as the clock is advanced, as on a device.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that stored totals, preferences and singletons reached through
        // AppState do not leak into the next test.
        AppState.reset();
    }

    @Test
    public void classicalTotalUnlocksTheReachedCarsOneAfterAnother() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Game data 12 is the classical game, as the cast shows.
        DataGameClassical game = (DataGameClassical) Database.getInstance().getGameData((short) 12);
        // The two values add up to the 15000 total the screen counts to: 14000 already earned plus
        // 1000 from the last game.
        game.setAllScore(14_000);
        game.setCurrGameScore((short) 1_000);
        Database.getInstance().saveClassicalGameData(game);
        // The menu only starts the unlock screen; the test builds it from that intent so that it
        // gets the same extras.
        menu.findViewById(R.id.classical_game).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<UnlockItemGameActivity> controller =
                Robolectric.buildActivity(UnlockItemGameActivity.class, intent).setup();
        UnlockItemGameActivity screen = controller.get();
        UnlockItemGameListView list = screen.findViewById(R.id.new_cars);

        assertEquals("Classic game", text(screen, R.id.title_game));
        assertEquals("Start game", text(screen, R.id.start_game));
        // 28 cars in the classical list, whatever the total.
        assertEquals(28, list.getAdapter().getItemCount());
        idle(600);
        // After 600 ms the total is still counting: strictly between 1 and 15000, so both a jump
        // straight to the end and a count that has not begun fail.
        int halfway = Integer.parseInt(text(screen, R.id.all_score).replace("Total score: ", ""));
        assertTrue("counting up: " + halfway, 1 < halfway && halfway < 15_000);
        idle(600);
        // A further 600 ms, 1.2 s in all, lets the count finish at exactly 14000 + 1000.
        assertEquals("Total score: 15000", text(screen, R.id.all_score));

        // The first car the total reaches is offered; the list is locked from it on.
        assertRow(list, 0, "5000", R.drawable.lock);
        // Car 1 (5000) is offered first; playing the dialog through stores its id.
        playUnlock(screen, R.drawable.new_car_front_1);
        assertEquals(1, storedId("PREVIOUS_UNLOCKED_ITEM_CLASSICAL"));
        // The list's own unlock animation needs this time before the row shows the car's picture
        // in place of the lock.
        idle(600);
        assertRow(list, 0, "5000", R.drawable.new_car_front_1);
        assertRow(list, 1, "15000", R.drawable.lock);
        // 15000 reaches the second car too: it follows the same way, then nothing more.
        playUnlock(screen, R.drawable.new_car_front_6);
        assertEquals(2, storedId("PREVIOUS_UNLOCKED_ITEM_CLASSICAL"));
        idle(600);
        // After car 2, car 3 needs 25000, beyond the total, so no third dialog opens.
        assertNull(dialog(screen));
        assertRow(list, 1, "15000", R.drawable.new_car_front_6);
        assertRow(list, 2, "25000", R.drawable.lock);
        assertRow(list, 27, "275000", R.drawable.lock);
        // The classical textures dealt for play include both newly unlocked fronts and still
        // number 28.
        List<Integer> dealt = classicalTextures();
        assertTrue(dealt.contains(R.drawable.new_car_front_1));
        assertTrue(dealt.contains(R.drawable.new_car_front_6));
        assertEquals(28, dealt.size());

        // Start game opens the classical game itself.
        screen.findViewById(R.id.start_game).performClick();
        assertEquals(ClassicalGameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Exit finishes the screen; the controller is then paused to end it as the framework
        // would.
        screen.findViewById(R.id.exit).performClick();
        assertTrue(screen.isFinishing());
        controller.pause();

        // A second visit with the same intent: stored id 2 and total 15000 offer nothing, and both
        // unlocked cars show their pictures at once.
        ActivityController<UnlockItemGameActivity> again =
                Robolectric.buildActivity(UnlockItemGameActivity.class, intent).setup();
        // 1100 ms covers the count-up and the time a dialog would need to appear, so the null
        // below is meaningful.
        idle(1100);
        assertNull(dialog(again.get()));
        UnlockItemGameListView secondList = again.get().findViewById(R.id.new_cars);
        assertRow(secondList, 0, "5000", R.drawable.new_car_front_1);
        assertRow(secondList, 1, "15000", R.drawable.new_car_front_6);
        again.pause();
    }

    @Test
    public void listsLookUpItemsByScoreAndId() {
        // Pure lookups on the two singleton lists, with no activity involved.
        UnlockItemGameClassicalList classical = UnlockItemGameClassicalList.getInstance();
        List<UnlockItemGame> cars = classical.getUnlockItems(15_000);
        assertEquals(28, cars.size());
        for (int i = 0; i < 28; i++) {
            assertEquals(i + 1, cars.get(i).getObjectId().toShort());
            // Needs rise by 10000 per car from 5000: car 1 needs 5000, car 2 needs 15000 and car
            // 28 needs 275000.
            assertEquals(5_000 + 10_000 * i, cars.get(i).getNeedScore());
            // A total of 15000 unlocks exactly the first two cars, 5000 and 15000, so the boundary
            // is inclusive.
            assertEquals(i >= 2, cars.get(i).isLock());
        }
        // The list's own first item is still locked after getUnlockItems(15_000) above, so that
        // query did not leave the instance's items unlocked.
        assertTrue(classical.get(0).isLock());
        // One below the first need finds nothing; exactly 5000 finds car 1.
        assertNull(classical.getFirstUnlockItem(4_999));
        assertEquals(1, classical.getFirstUnlockItem(5_000).getObjectId().toShort());
        assertEquals(2, classical.getNextUnlockItem(new ObjectID((short) 1)).getObjectId().toShort());
        // No item follows the last id 28, and an id the list does not hold has no successor
        // either.
        assertNull(classical.getNextUnlockItem(new ObjectID((short) 28)));
        assertNull(classical.getNextUnlockItem(new ObjectID((short) 29)));
        // Car 7's picture is new_car_front_2, so picture order does not follow id order.
        assertEquals(R.drawable.new_car_front_2, classical.getUnlockItem(new ObjectID((short) 7)).getImageResId());
        assertNull(classical.getUnlockItem(new ObjectID((short) 29)));

        UnlockItemGameSurvivalList survival = UnlockItemGameSurvivalList.getInstance();
        // 2999 is one short of the second need, so only the first upgrade (2000) is unlocked.
        List<UnlockItemGame> upgrades = survival.getUnlockItems(2_999);
        int[] needs = {2_000, 3_000, 6_000, 9_000, 12_000, 15_000};
        int[] images = {R.drawable.brake_level_1, R.drawable.brake_level_2, R.drawable.brake_level_3,
                R.drawable.add_time_level_1, R.drawable.add_time_level_2, R.drawable.add_time_level_3};
        assertEquals(6, upgrades.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(needs[i], upgrades.get(i).getNeedScore());
            assertEquals(images[i], upgrades.get(i).getImageResId());
            // Only index 0 is unlocked at 2999, which shows 3000 is not reached by a total one
            // below it.
            assertEquals(i > 0, upgrades.get(i).isLock());
        }
        assertNull(survival.getFirstUnlockItem(1_999));
        assertEquals(1, survival.getFirstUnlockItem(2_000).getObjectId().toShort());
        // After brake level 3 (id 3) comes add-time level 1 (id 4): the brake and add-time items
        // form one sequence.
        assertEquals(4, survival.getNextUnlockItem(new ObjectID((short) 3)).getObjectId().toShort());
        // Id 6, the last of six upgrades, has no next item.
        assertNull(survival.getNextUnlockItem(new ObjectID((short) 6)));
    }

    @Test
    public void storedIdDecidesTheNextOfferAndStartReadsTheSession() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Game data 12 is classical and 13 is survival; both are stored before any screen opens.
        DataGameClassical classical = (DataGameClassical) Database.getInstance().getGameData((short) 12);
        classical.setAllScore(15_000);
        Database.getInstance().saveClassicalGameData(classical);
        DataGameSurvival survival = (DataGameSurvival) Database.getInstance().getGameData((short) 13);
        survival.setAllScore(9_000);
        // The survival data is saved with an activated level session, which is what makes the
        // start button read Continue below.
        survival.activatedLevelSession();
        Database.getInstance().saveSurvivalGameData(survival);

        // The item after the stored one is offered once the total reaches it, and only then.
        unlockPreferences().edit().putInt("PREVIOUS_UNLOCKED_ITEM_CLASSICAL", 1).commit();
        UnlockItemGameActivity screen = open(menu, R.id.classical_game);
        assertRow(screen.findViewById(R.id.new_cars), 0, "5000", R.drawable.new_car_front_1);
        assertRow(screen.findViewById(R.id.new_cars), 1, "15000", R.drawable.lock);
        // The dialog carries the offered picture in its arguments under "UNLOCK_ITEM_GAME_IMAGE".
        assertEquals(R.drawable.new_car_front_6, dialog(screen).getArguments().getInt("UNLOCK_ITEM_GAME_IMAGE"));
        // With id 2 stored, car 3 needs 25000, above the 15000 total, so no dialog opens.
        unlockPreferences().edit().putInt("PREVIOUS_UNLOCKED_ITEM_CLASSICAL", 2).commit();
        screen = open(menu, R.id.classical_game);
        assertNull(dialog(screen));

        // Survival: brakes unlocked up to id 3, a total of 9000 reaches the first add-time.
        unlockPreferences().edit().putInt("PREVIOUS_UNLOCKED_ITEM_SURVIVAL", 3).commit();
        // Survival with id 3 stored and a total of 9000: the next item, add-time level 1, needs
        // exactly 9000 and is offered.
        screen = open(menu, R.id.survival_game);
        UnlockItemGameListView list = screen.findViewById(R.id.new_cars);
        assertEquals("Survival game", text(screen, R.id.title_game));
        assertEquals("Continue", text(screen, R.id.start_game));
        assertEquals(6, list.getAdapter().getItemCount());
        // Rows up to id 3 show their brake pictures; row 3 (9000) stays locked until the dialog
        // has been played.
        assertRow(list, 2, "6000", R.drawable.brake_level_3);
        assertRow(list, 3, "9000", R.drawable.lock);
        // Row 4 needs 12000, above the total, and stays locked afterwards.
        assertRow(list, 4, "12000", R.drawable.lock);
        playUnlock(screen, R.drawable.add_time_level_1);
        // Playing the dialog stores id 4 under the survival key, separately from the classical
        // one.
        assertEquals(4, storedId("PREVIOUS_UNLOCKED_ITEM_SURVIVAL"));
        idle(600);
        assertNull(dialog(screen));
        assertRow(list, 3, "9000", R.drawable.add_time_level_1);
        // With a session active, Start opens the survival game rather than a fresh start screen.
        screen.findViewById(R.id.start_game).performClick();
        assertEquals(SurvivalGameActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pausingMidAnimationLeavesTheItemUnlockedAndTheListUsable() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataGameClassical game = (DataGameClassical) Database.getInstance().getGameData((short) 12);
        // A total of exactly 5000 reaches car 1 only.
        game.setAllScore(5_000);
        Database.getInstance().saveClassicalGameData(game);
        menu.findViewById(R.id.classical_game).performClick();
        ActivityController<UnlockItemGameActivity> controller = Robolectric.buildActivity(
                UnlockItemGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        UnlockItemGameActivity screen = controller.get();
        UnlockItemGameListView list = screen.findViewById(R.id.new_cars);
        // 100 ms lets the dialog's fragment be added before the pause.
        idle(100);

        // Paused while the dialog runs: it closes, nothing is stored, the car is offered again.
        assertNotNull(dialog(screen));
        // Pausing while the dialog runs closes it without storing anything; storedId reads 0, the
        // default for a missing key.
        controller.pause();
        idle(100);
        assertNull(dialog(screen));
        assertEquals(0, storedId("PREVIOUS_UNLOCKED_ITEM_CLASSICAL"));
        // On resume the same car is offered again, which the playUnlock below proves by finding a
        // dialog with car 1's picture.
        controller.resume();
        idle(100);

        // Paused while the list's unlock animation runs.
        playUnlock(screen, R.drawable.new_car_front_1);
        // 200 ms into the list's unlock animation the layout is frozen, so rows do not move while
        // it plays.
        idle(200);
        assertTrue(list.isLayoutFrozen());
        controller.pause();
        // The adapter's private list already holds car 1 unlocked at this point, so the pause
        // cannot bring the lock back.
        List<UnlockItemGame> shown = getField(list.getUnlockItemGameAdapter(), "unlockItemGames");
        assertFalse(shown.get(0).isLock());
        controller.resume();
        // After resume the animation either completes or is dropped; either way the list must be
        // usable again, with id 1 stored and only row 1 locked.
        idle(1100);
        assertFalse(list.isLayoutFrozen());
        assertNull(dialog(screen));
        assertEquals(1, storedId("PREVIOUS_UNLOCKED_ITEM_CLASSICAL"));
        assertRow(list, 0, "5000", R.drawable.new_car_front_1);
        assertRow(list, 1, "15000", R.drawable.lock);
        controller.pause();
    }

    /**
     * Plays the dialog's GL thread: the lock alone for 2 s, then the lock fades while the item
     * grows. A tap on the item before the lock has faded does nothing; after it the item shrinks
     * and the dialog closes.
     */
    private static void playUnlock(UnlockItemGameActivity screen, int image) throws Exception {
        // The dialog is found through the fragment manager after pending work has run.
        UnlockItemGameDialog dialog = dialog(screen);
        assertNotNull("an unlock dialog is open", dialog);
        Dialog window = dialog.getDialog();
        UnlockedItemAnimationView view = window.findViewById(R.id.unlock_item_draw);
        // The view holds the picture of the item being offered; a mismatch means the wrong item
        // was chosen.
        assertEquals(image, (int) getField(view, "unlockItemGameImageResId"));
        tap(view, 10, 10); // before the surface is sized: nothing to hit
        assertFalse(getField(view, "clickedUnlockItemGame"));
        // The GL callbacks are called by hand, at the size the view was laid out to, as the render
        // thread would call them.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        Object drawer = getField(view, "drawUnlockItemGame");
        Texture item = getField(drawer, "unlockItemGameTexture");
        // The drawer's map gives each texture its current scale as an UpdateValue.
        Map<Texture, UpdateValue> scales = getField(drawer, "map");
        // The first frame starts the dialog's timing; the 2 s wait is measured from it.
        view.onDrawFrame(null);
        // At 1.9 s the lock is still at full scale 1 and the item at 0: nothing has started
        // fading.
        idle(1_900);
        view.onDrawFrame(null);
        assertEquals(1f, scales.get(getField(drawer, "lockTexture")).getCurrentValue(), 0f);
        assertEquals(0f, scales.get(item).getCurrentValue(), 0f);
        // The last 100 ms reach the 2 s mark, after which frames drive the fade.
        idle(100);
        // 20 frames of 16 ms is 320 ms into the fade; the lock is still visible, so the tap below
        // must be ignored.
        for (int frame = 0; frame < 20; frame++) {
            frame(view);
        }
        tap(view, item);
        assertFalse(getField(view, "clickedUnlockItemGame"));
        // 31 more frames, 816 ms after the 2 s mark in all, end the lock's value and bring the
        // item to scale 1 within 0.0001.
        for (int frame = 0; frame < 31; frame++) {
            frame(view);
        }
        assertTrue(scales.get(getField(drawer, "lockTexture")).isEnd());
        assertEquals(1f, scales.get(item).getCurrentValue(), 0.0001f);
        // Now the tap on the item counts.
        tap(view, item);
        assertTrue(getField(view, "clickedUnlockItemGame"));
        // At most 60 frames (960 ms) for the item to shrink and the dialog to close; the loop
        // stops as soon as the window is gone.
        for (int frame = 0; frame < 60 && window.isShowing(); frame++) {
            frame(view);
        }
        assertFalse("the dialog closed", window.isShowing());
    }

    private static void frame(UnlockedItemAnimationView view) {
        // One draw, then 16 ms of clock, about one 60 Hz frame.
        view.onDrawFrame(null);
        idle(16);
    }

    private static UnlockItemGameDialog dialog(UnlockItemGameActivity screen) {
        // Running due main-looper work first lets a pending fragment add or remove land before the
        // search; returns null when no unlock dialog is attached.
        idle(0);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnlockItemGameDialog) return (UnlockItemGameDialog) fragment;
        }
        return null;
    }

    private static UnlockItemGameActivity open(MainActivity menu, int button) {
        // The menu starts the unlock screen by intent; the screen is built from that intent so it
        // sees the same extras.
        menu.findViewById(button).performClick();
        UnlockItemGameActivity screen = Robolectric.buildActivity(UnlockItemGameActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // 1100 ms covers the total's count-up and lets any offered dialog open before the caller
        // checks.
        idle(1100);
        return screen;
    }

    private static void assertRow(UnlockItemGameListView list, int position, String score, int image) {
        // A row that is not laid out has no view holder, and the lookup below would return null,
        // so the list is scrolled to it and given 20 ms to lay out.
        list.scrollToPosition(position);
        idle(20);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(score, ((TextView) row.findViewById(R.id.score)).getText().toString());
        ImageView picture = row.findViewById(R.id.unlock_item_game_iamge_view);
        // The picture is compared by the drawable resource its background was created from; the
        // message names the row that failed.
        assertEquals("row " + position, image, shadowOf(picture.getBackground()).getCreatedFromResId());
    }

    private static List<Integer> classicalTextures() throws Exception {
        // getResource is private, so it is opened through reflection and called on the singleton.
        Method getResource = ResourceTexturesClassical.class.getDeclaredMethod("getResource");
        getResource.setAccessible(true);
        List<Integer> ids = new ArrayList<>();
        for (Object texture : (List<?>) getResource.invoke(ResourceTexturesClassical.getInstance())) {
            ids.add(((DataTexture) texture).getResourceId());
        }
        return ids;
    }

    private static android.content.SharedPreferences unlockPreferences() {
        // The same preferences file the unlock screen reads; tests write and read the stored ids
        // here directly.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("activity.UnlockItemGameActivity", Context.MODE_PRIVATE);
    }

    private static int storedId(String key) {
        // 0 when nothing was stored, which the pause test takes to mean no item was unlocked.
        return unlockPreferences().getInt(key, 0);
    }

    private static String text(UnlockItemGameActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Advances the clock frame by frame, so animations see each frame. */
    private static void idle(int millis) {
        // Steps of at most 16 ms: idle(40) runs 16, 16 and 8 ms. The do-while makes idle(0) still
        // run one idleFor(0), which runs whatever is already due.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis)));
            millis -= 16;
        } while (millis > 0);
    }
}


