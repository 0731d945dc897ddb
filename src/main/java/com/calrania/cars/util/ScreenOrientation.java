package com.calrania.cars.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Lazy singleton: getInstance returns null until createInstance has run.
 */
public class ScreenOrientation {
    private short orientation;
    private static ScreenOrientation object;

    private ScreenOrientation() {}

    public static void createInstance() {
        if (object == null) {
            object = new ScreenOrientation();
        }
    }

    public static ScreenOrientation getInstance() {
        return object;
    }

    public void init(SharedPreferences sharedPreferences) {
        // 14 is the default when nothing is stored, so with no saved choice the orientation is
        // landscape. It reads what setOrientation stores only when given the activity's private
        // preferences.
        orientation = (short) sharedPreferences.getInt("SCREEN_ORIENTATION", 14);
    }

    public void setOrientation(Activity activityCallback, short screenOrientation) {
        orientation = screenOrientation;
        SharedPreferences.Editor editor = activityCallback.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putInt("SCREEN_ORIENTATION", screenOrientation);
        // apply writes asynchronously, but the field is already updated for this process.
        editor.apply();
        setOrientation(activityCallback);
    }

    // 15 stands for portrait, anything else for landscape
    public void setOrientation(Activity activityCallback) {
        activityCallback.setRequestedOrientation(orientation == 15 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * True only when portrait is chosen and the saved state does not record portrait. A null
     * bundle counts as 0, so the first launch in portrait returns true.
     */
    public boolean needChangeOrientation(Bundle savedInstanceState) {
        short currentOrientation =  savedInstanceState != null ? savedInstanceState.getShort("CURRENT_SCREEN_ORIENTATION", (short)0) : 0;
        return orientation == 15 && currentOrientation != 15;
    }

    public short getOrientation() {
        return orientation;
    }
}
