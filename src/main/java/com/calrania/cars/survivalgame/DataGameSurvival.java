/*
 * Extends the shared game data with survival state: a score multiplier step and counts of car
 * pairs available and removed. The remaining car count is derived from those two counts, and the
 * no-argument constructor leaves all of them at zero.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.model.DataGame;

public class DataGameSurvival extends DataGame
{
    private float multiplierStep;
    private short carsPairsAvailable;
    private short carsPairsRemoved;

    public DataGameSurvival() { }

    public DataGameSurvival(int width, int height, short rows, short columns, int score,
                            boolean soundOn, boolean vibrateOn, boolean musicOn,
                            float multiplierStep, short carsPairsAvailable, short carsPairsRemoved)
    {
        super(width, height, rows, columns, score, soundOn, vibrateOn, musicOn);
        this.multiplierStep = multiplierStep;
        this.carsPairsAvailable = carsPairsAvailable;
        this.carsPairsRemoved = carsPairsRemoved;
    }

    public float getMultiplierStep() { return multiplierStep; }

    public short getCarsPairsAvailable() { return carsPairsAvailable; }

    public short getCarsPairsRemoved() { return carsPairsRemoved; }

    public void setMultiplierStep(float multiplierStep) { this.multiplierStep = multiplierStep; }

    public void setCarsPairsAvailable(short carsPairsAvailable)
    { this.carsPairsAvailable = carsPairsAvailable; }

    public void setCarsPairsRemoved(short carsPairsRemoved)
    { this.carsPairsRemoved = carsPairsRemoved; }

    /**
     * Adds one pair and has no upper bound.
     */
    public void plusCarsPairsRemoved() { carsPairsRemoved++; }

    /**
     * Two cars per unremoved pair. Example: 10 available and 3 removed give (10 - 3) * 2 = 14.
     * Nothing clamps the result, so it goes negative if more pairs are removed than are available.
     */
    public short getRemainderCars() { return (short) ((carsPairsAvailable - carsPairsRemoved) * 2); }
}
