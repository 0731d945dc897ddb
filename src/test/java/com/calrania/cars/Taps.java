package com.calrania.cars;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calrania.cars.graphic.Texture;

/** A finger's tap on a view, as the games' tests play them. */
public final class Taps {

    private Taps() {}

    /** Taps the middle of the picture as drawn. */
    public static void tap(View view, Texture texture) {
        tap(view, texture.getPosition().getX() + texture.getTextureSize().getWidth() / 2,
                texture.getPosition().getY() + texture.getTextureSize().getHeight() / 2);
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
