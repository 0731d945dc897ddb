/*
 * Holds an immutable three-coordinate point: the constructor sets the final fields once, and
 * afterwards only the getters read them.
 */
package com.calrania.cars.graphic;

/**
 * Immutable x, y, z point.
 */
public class Point {

    private final float x;
    private final float y;
    private final float z;

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

}
