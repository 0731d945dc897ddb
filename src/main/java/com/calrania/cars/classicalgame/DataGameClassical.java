package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.model.DataGame;

/**
 * Game data with the direction used by the classical mode.
 */
public class DataGameClassical extends DataGame {
    private DirectionClassical direction;

    /**
     * Starts as NONE rather than null.
     */
    public DataGameClassical() {
        direction = DirectionClassical.NONE;
    }

    public DataGameClassical(int score, int column, short row, short rows, int columns,
                             boolean option, boolean isSoundOn, boolean vibrate, DirectionClassical direction) {

        super(score, column, row, rows, columns, option, isSoundOn, vibrate);
        this.direction = direction;
    }

    public DirectionClassical getDirection() {
        return direction;
    }

    public void setDirection(DirectionClassical direction) {
        this.direction = direction;
    }

}
