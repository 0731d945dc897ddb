/*
 * Plays four short game sound effects through one SoundPool owned by a lazily created singleton.
 * createInstance must run before any play method, because each play method reads the static object
 * field and would throw NullPointerException while it is null. The inner PlaySound loads every
 * clip once and later plays each one by the id SoundPool returned.
 */
package com.calrania.cars.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.calrania.cars.R;

public class SoundManager
{
    private final PlaySound playSound;

    /**
     * Only the first call builds the instance. Later calls keep it and ignore their context.
     */
    public static void createInstance(Context context)
    {
        if (object == null)
            object = new SoundManager(context);
    }

    private SoundManager(Context context)
    {
        playSound = new PlaySound();
        playSound.init(context);
    }

    public static void playClick()
    {
        object.playSound.click();
    }

    public static void playFoundPairs()
    {
        object.playSound.foundPairs();
    }

    public static void playWrongPairs()
    {
        object.playSound.wrongPairs();
    }

    public static void playGameOverDefeat()
    {
        object.playSound.gameOverDefeat();
    }

    /**
     * Null until createInstance runs, and shared by every static play method.
     */
    private static SoundManager object;

    private class PlaySound
    {
        private SoundPool    soundPool;
        private int          click;
        private int          foundPairs;
        private int          wrongPairs;
        private int          gameOverDefeat;


        void init(Context context)
        {
            AudioAttributes                attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            // With one stream, at most one of these effects sounds at a time.
            SoundPool.Builder builder    = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes);
            soundPool = builder.build();
            // The click is loaded with priority 0 and the other three with priority 1. The ids
            // stored here are what play needs.
            click = soundPool.load(context, R.raw.button_click, 0);
            foundPairs = soundPool.load(context, R.raw.found_pair, 1);
            wrongPairs = soundPool.load(context, R.raw.wrong_pair, 1);
            gameOverDefeat = soundPool.load(context, R.raw.game_over_defeat, 1);
        }

        /**
         * Plays at full left and right volume, with stream priority 0, no loop and normal rate 1.
         */
        void click() {soundPool.play(click, 1, 1, 0, 0, 1);}

        void foundPairs() {soundPool.play(foundPairs, 1, 1, 0, 0, 1);}

        void wrongPairs() {soundPool.play(wrongPairs, 1, 1, 0, 0, 1);}

        void gameOverDefeat() { soundPool.play(gameOverDefeat, 1, 1, 0, 0, 1);}
    }
}
