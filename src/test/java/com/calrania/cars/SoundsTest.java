/*
 * Plays each sound event and checks it reaches the app's SoundPool. Reflection walks from
 * SoundManager's static "object" through "playSound" to its "soundPool", and Robolectric's
 * ShadowSoundPool records every resource played. A menu click supplies the button sound, and three
 * static SoundManager calls supply the rest. The whole sequence then must show exactly one
 * playback per resource.
 */
package com.calrania.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.media.SoundPool;

import com.calrania.cars.activity.MainActivity;
import com.calrania.cars.sound.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that state held through AppState does not carry into the next
        // test.
        AppState.reset();
    }

    @Test
    public void eventsPlayTheirLoadedSounds() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches two private levels down by field name, so renaming "object", "playSound" or
        // "soundPool" in the sound classes breaks this line rather than an assertion.
        Object playSound = getField(getStaticField(SoundManager.class, "object"), "playSound");
        ShadowSoundPool pool = shadowOf((SoundPool) getField(playSound, "soundPool"));

        // A click on the leaderboard border is what plays button_click; found_pair must not have
        // played before its own event is fired below.
        menu.findViewById(R.id.leader_border).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.button_click));
        assertFalse(pool.wasResourcePlayed(R.raw.found_pair));

        SoundManager.playFoundPairs();
        SoundManager.playWrongPairs();
        SoundManager.playGameOverDefeat();
        int[] sounds = {R.raw.button_click, R.raw.found_pair, R.raw.wrong_pair, R.raw.game_over_defeat};
        for (int sound : sounds) {
            // Exactly one playback each: the single click gave button_click, and each direct call
            // gave its own sound once, so a second playback on any event fails here.
            assertEquals(1, pool.getResourcePlaybacks(sound).size());
        }
    }
}
