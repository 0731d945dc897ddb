/*
 * Holds the front and rear wheel coordinates for one car sprite and facing; there are no setters,
 * so the values stay fixed after construction.
 */
package com.calrania.cars.survivalgame;

public class WheelsPosition {
    private float frontX;
    private float frontY;
    private float rearX;
    private float rearY;

    public WheelsPosition(float frontX, float frontY, float rearX, float rearY) {
        this.frontX = frontX;
        this.frontY = frontY;
        this.rearX = rearX;
        this.rearY = rearY;
    }

    // the first argument is ignored
    public WheelsPosition(float unused, float frontX, float frontY, float rearX, float rearY) {
        this.frontX = frontX;
        this.frontY = frontY;
        this.rearX = rearX;
        this.rearY = rearY;
    }

    public float getFrontX() {
        return frontX;
    }

    public float getFrontY() {
        return frontY;
    }

    public float getRearX() {
        return rearX;
    }

    public float getRearY() {
        return rearY;
    }
}
