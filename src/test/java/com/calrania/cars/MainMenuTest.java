/*
 * Starts the main menu under Robolectric and checks what a player meets on a first start and on
 * later starts: the seeded database rows, the button labels, the menu car driving in, each
 * button's intent, and the screen orientation. The orientation choice is stored in preferences and
 * honoured by every other screen. The car's animation is driven by calling the GL renderer
 * callbacks by hand. Before each onDrawFrame the main looper runs 20 ms, so the animation sees
 * time pass. Private state such as the car texture, its wheel and the SQLite handle is read by
 * reflection with getField.
 */
package com.calrania.cars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrania.cars.activity.ClassicalGameActivity;
import com.calrania.cars.activity.LeaderorderActivity;
import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.activity.ShowAdActivity;
import com.calrania.cars.activity.SurvivalGameActivity;
import com.calrania.cars.activity.UnlockItemGameActivity;
import com.calrania.cars.classicalgame.DataGameClassical;
import com.calrania.cars.database.Database;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.util.ScreenOrientation;
import com.calrania.cars.view.MainView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void tearDown() throws Exception {
        AppState.reset();
    }

    @Test
    public void newUserStartsTheAppAndUsesTheMenu() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The first start seeds exactly one row with id 1 in each game table.
        assertEquals(1, rows("ClassicalGameData WHERE id = 1"));
        assertEquals(1, rows("SurvivalGameData WHERE id = 1"));

        // The labels come from the app's resources, and the trailing space belongs to the rate
        // label.
        assertEquals("Cars ", text(activity, R.id.rate));
        assertEquals("Classic game", text(activity, R.id.classical_game));
        assertEquals("Survival game", text(activity, R.id.survival_game));
        assertEquals("Rotate screen", text(activity, R.id.change_scree_orientation));
        assertEquals("Leaderboard", text(activity, R.id.leader_border));
        assertEquals("Exit", text(activity, R.id.exit));

        // The GL thread's part: the car drives in from off-screen and parks centred on the road.
        MainView mainView = activity.findViewById(R.id.main_view);
        // The renderer callbacks are called directly on the test thread with null GL arguments, on
        // a 1920 by 1080 surface.
        mainView.onSurfaceCreated(null, null);
        mainView.onSurfaceChanged(null, 1920, 1080);
        mainView.onDrawFrame(null);
        Texture car = getField(mainView, "menuCar");
        float width = car.getTextureSize().getWidth();
        float x = car.getPosition().getX();
        // The car starts just off one edge: fully left of the screen at x = -width, or at the
        // right edge at x = 1920.
        assertTrue("starts off-screen at " + x, x == -width || x == 1920f);
        // The wheel matrix is cloned so that each later frame can be compared with this snapshot.
        float[] wheel = ((Texture) getField(car, "wheelTexture")).getRotationMatrix().clone();
        int moving = 0;
        // Loops until the car reaches the centred x, (1920 - width) / 2. The cap of 500 frames
        // makes a car that never arrives fail the assertions below instead of hanging the test.
        while (car.getPosition().getX() != (1920 - width) / 2f && moving < 500) {
            frame(mainView);
            float[] turned = ((Texture) getField(car, "wheelTexture")).getRotationMatrix().clone();
            assertFalse("wheels turn while the car moves", java.util.Arrays.equals(wheel, turned));
            // 576 is the centred x: (1920 - width) / 2 = 576 gives a width of 768. Every frame
            // must bring the car strictly closer to it.
            assertTrue(Math.abs(car.getPosition().getX() - 576f) < Math.abs(x - 576f));
            x = car.getPosition().getX();
            wheel = turned;
            moving++;
        }
        // One more frame after arrival: the car must stay at 576 and its wheels must stop turning.
        frame(mainView);
        assertEquals(576f, car.getPosition().getX(), 0.01f);
        // The car's bottom edge, y plus its height, sits at 0.7 of the 1080 height, which is 756.
        assertEquals(1080 * 0.7f, car.getPosition().getY() + car.getTextureSize().getHeight(), 0.01f);
        assertArrayEquals(wheel, ((Texture) getField(car, "wheelTexture")).getRotationMatrix(), 0f);
        // More than 10 frames shows that the car drove in rather than jumping to its spot.
        assertTrue("drove for " + moving + " frames", moving > 10);

        // Records which drawable is parked, so the test can check that a pause-resume keeps the
        // same car.
        Object parked = getField(mainView, "currentMenuCarData");
        int drawable = getField(parked, "drawable");
        // After a pause-resume and a new surface, the test expects a new Texture with the same
        // drawable, already parked at the centre instead of driving in again.
        controller.pause().resume();
        mainView.onSurfaceCreated(null, null);
        mainView.onSurfaceChanged(null, 1920, 1080);
        frame(mainView);
        Texture again = getField(mainView, "menuCar");
        assertTrue(again != car);
        assertEquals(drawable, (int) getField(getField(mainView, "currentMenuCarData"), "drawable"));
        assertEquals(576f, again.getPosition().getX(), 0.01f);
        assertEquals(car.getPosition().getY(), again.getPosition().getY(), 0.01f);

        // The menu's buttons.
        activity.findViewById(R.id.classical_game).performClick();
        // Classic game opens the unlock screen with GAME_ID 12 as a short, and Survival opens it
        // with 13.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockItemGameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((short) 12, started.getExtras().get("GAME_ID"));
        activity.findViewById(R.id.survival_game).performClick();
        assertEquals((short) 13, shadowOf(activity).getNextStartedActivity().getExtras().get("GAME_ID"));
        activity.findViewById(R.id.leader_border).performClick();
        assertEquals(LeaderorderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rate).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.calrania.cars", started.getDataString());
        // With nothing to handle the market link the click only logs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.exit).performClick();
        assertTrue(activity.isFinishing());
        controller.pause();
    }

    @Test
    public void firstStartSeedsBothGamesOnce() throws Exception {
        // Records of an earlier version become the totals; the first start writes row 1 once.
        ContentValues record = new ContentValues();
        // StatisticsGame rows for game_id 1 and 2 are inserted before the first start. The test
        // expects their max scores, 700 and 300, to become the classical (12) and survival (13)
        // totals.
        record.put("game_id", 1);
        record.put("max_score", 700);
        db().insert("StatisticsGame", null, record);
        record.put("game_id", 2);
        record.put("max_score", 300);
        db().insert("StatisticsGame", null, record);

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(700, Database.getInstance().getScore((short) 12));
        assertEquals(300, Database.getInstance().getScore((short) 13));
        // The seeded level is 0, and the flag IS_FIRST_START_VERSION_2_0 is stored as false. The
        // default of true stands for a first start that has not yet run.
        assertEquals(0, Database.getInstance().getGameData((short) 12).getLevel());
        assertFalse(first.getPreferences(Activity.MODE_PRIVATE).getBoolean("IS_FIRST_START_VERSION_2_0", true));

        // Progress made after the first start must survive a second start. There is still one row
        // each, classical keeps 9000 and level 3, and survival keeps the seeded 300.
        DataGameClassical played = (DataGameClassical) Database.getInstance().getGameData((short) 12);
        played.setAllScore(9000);
        played.setLevel(3);
        Database.getInstance().saveClassicalGameData(played);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, rows("ClassicalGameData"));
        assertEquals(1, rows("SurvivalGameData"));
        assertEquals(9000, Database.getInstance().getScore((short) 12));
        assertEquals(3, Database.getInstance().getGameData((short) 12).getLevel());
        assertEquals(300, Database.getInstance().getScore((short) 13));
    }

    @Test
    public void orientationSwitchesAndEveryScreenComesBackInIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        // The codes are 14 for landscape and 15 for portrait, as the requested orientations
        // asserted below show. The app starts in 14.
        assertEquals(14, ScreenOrientation.getInstance().getOrientation());
        menu.findViewById(R.id.change_scree_orientation).performClick();
        assertEquals(15, ScreenOrientation.getInstance().getOrientation());
        // The choice is stored in the activity's private preferences under SCREEN_ORIENTATION.
        assertEquals(15, menu.getPreferences(Activity.MODE_PRIVATE).getInt("SCREEN_ORIENTATION", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, menu.getRequestedOrientation());
        // Recreating the activity, as a real rotation would, brings the menu's view back.
        controller.recreate();
        assertNotNull(controller.get().findViewById(R.id.main_view));
        assertEquals(15, ScreenOrientation.getInstance().getOrientation());

        // Every other screen first asks for portrait and shows nothing, then comes back in it.
        Class<?>[] screens = {UnlockItemGameActivity.class, ClassicalGameActivity.class,
                SurvivalGameActivity.class, LeaderorderActivity.class, ShowAdActivity.class};
        // Each screen, on first creation with portrait chosen, requests portrait and leaves its
        // content empty. Recreation then fills exactly one child. GAME_ID 12 is put on every
        // intent.
        for (Class<?> screen : screens) {
            Intent intent = new Intent(menu, screen).putExtra("GAME_ID", (short) 12);
            @SuppressWarnings("unchecked")
            ActivityController<Activity> other =
                    Robolectric.buildActivity((Class<Activity>) screen, intent).setup();
            assertEquals(screen.getSimpleName(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                    other.get().getRequestedOrientation());
            assertEquals(screen.getSimpleName(), 0, content(other.get()).getChildCount());
            other.recreate();
            assertEquals(screen.getSimpleName(), 1, content(other.get()).getChildCount());
            other.pause();
        }

        // A later start reads the stored choice; switching back stores and requests landscape.
        ActivityController<MainActivity> restart = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, restart.get().getRequestedOrientation());
        assertNull(restart.get().findViewById(R.id.main_view));
        restart.recreate();
        MainActivity portrait = restart.get();
        portrait.findViewById(R.id.change_scree_orientation).performClick();
        assertEquals(14, ScreenOrientation.getInstance().getOrientation());
        assertEquals(14, portrait.getPreferences(Activity.MODE_PRIVATE).getInt("SCREEN_ORIENTATION", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, portrait.getRequestedOrientation());
        restart.recreate();
        assertNotNull(restart.get().findViewById(R.id.main_view));

        // needChangeOrientation: only portrait chosen and not yet recorded in the saved state.
        ScreenOrientation orientation = ScreenOrientation.getInstance();
        // The saved-state bundles carry the orientation last applied, as a short under
        // CURRENT_SCREEN_ORIENTATION.
        Bundle savedPortrait = new Bundle();
        savedPortrait.putShort("CURRENT_SCREEN_ORIENTATION", (short) 15);
        Bundle savedLandscape = new Bundle();
        savedLandscape.putShort("CURRENT_SCREEN_ORIENTATION", (short) 14);
        // With landscape chosen, no change is needed, with or without saved state.
        assertFalse(orientation.needChangeOrientation(null));
        assertFalse(orientation.needChangeOrientation(savedPortrait));
        // With portrait chosen, a missing or landscape saved state needs a change, while a saved
        // portrait means it is already applied.
        orientation.setOrientation(portrait, (short) 15);
        assertTrue(orientation.needChangeOrientation(null));
        assertTrue(orientation.needChangeOrientation(savedLandscape));
        assertFalse(orientation.needChangeOrientation(savedPortrait));
        restart.pause();
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Lets 20 ms of main-looper time pass so that time-based animation advances, then draws one
     * frame.
     */
    private static void frame(MainView mainView) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        mainView.onDrawFrame(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the Database singleton's private SQLiteDatabase handle by reflection.
     */
    private static SQLiteDatabase db() throws Exception {
        return getField(Database.getInstance(), "sqLiteDatabase");
    }

    /**
     * Counts rows; the argument is appended raw to the query, so it may carry a WHERE clause.
     */
    private static long rows(String tableAndWhere) throws Exception {
        return android.database.DatabaseUtils.longForQuery(db(), "SELECT count(*) FROM " + tableAndWhere, null);
    }
}
