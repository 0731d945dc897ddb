/*
 * Process-wide holder of the preferred screen orientation. createInstance must run before
 * getInstance returns a non-null object. init loads the saved value, landscape by default, and
 * setOrientation stores, saves and applies a new choice to an activity.
 */
package com.calrania.cars.util;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.ConstString;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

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
        orientation = (short) sharedPreferences.getInt(ConstString.SCREEN_ORIENTATION, ConstShort.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void setOrientation(Activity activityCallback, short screenOrientation) {
        orientation = screenOrientation;
        SharedPreferences.Editor editor = activityCallback.getPreferences(Activity.MODE_PRIVATE).edit();
        editor.putInt(ConstString.SCREEN_ORIENTATION, screenOrientation);
        // apply writes the preference asynchronously; the field is already updated, so the request
        // below uses the new value at once.
        editor.apply();
        setOrientation(activityCallback);
    }

    // 15 stands for portrait, anything else for landscape
    public void setOrientation(Activity activityCallback) {
        activityCallback.setRequestedOrientation(orientation == ConstShort.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean needChangeOrientation(Bundle savedInstanceState) {
        // Reads the orientation recorded in the saved state, or 0 when there is no state. Example:
        // with portrait preferred, a fresh start (null bundle) gives true and a bundle already
        // recording portrait gives false; with landscape preferred the result is always false.
        short currentOrientation =  savedInstanceState != null ? savedInstanceState.getShort(ConstString.CURRENT_SCREEN_ORIENTATION, (short)0) : 0;
        return orientation == ConstShort.SCREEN_ORIENTATION_PORTRAIT && currentOrientation != ConstShort.SCREEN_ORIENTATION_PORTRAIT;
    }

    public short getOrientation() {
        return orientation;
    }
}
