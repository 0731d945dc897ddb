/*
 * Holds game state, adding a classical-mode movement direction to the shared DataGame fields. A
 * fresh instance starts with direction NONE. The full constructor forwards every other value to
 * DataGame unchanged and stores the given direction as is, so it is null if the caller passes
 * null.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.model.DataGame;

public class DataGameClassical extends DataGame {
    private DirectionClassical direction;

    public DataGameClassical() {
        direction = DirectionClassical.NONE;
    }

    public DataGameClassical(int level, int allScore, short currGameScore, short bonusScore,
                             int timeInMilliseconds, boolean isActivatedLevelSession,
                             boolean isGameOver, boolean isVictory, DirectionClassical direction) {

        super(level, allScore, currGameScore, bonusScore, timeInMilliseconds,
                isActivatedLevelSession, isGameOver, isVictory);
        this.direction = direction;
    }

    public DirectionClassical getDirection() {
        return direction;
    }

    public void setDirection(DirectionClassical direction) {
        this.direction = direction;
    }

}
