/*
 * Thirteen directions, each tied to a short code from 0 to 12. toShort gives a direction's code
 * and parse turns a code back into its direction, so parse(d.toShort()) returns d for every
 * constant.
 */
package com.calrania.cars.constants;

public enum DirectionClassical {
    NONE((short) 0),
    UP((short) 1),
    RIGHT((short) 2),
    DOWN((short) 3),
    LEFT((short) 4),
    HORIZONTAL_CENTER((short) 5),
    HORIZONTAL_EDGE((short) 6),
    VERTICAL_CENTER((short) 7),
    VERTICAL_EDGE((short) 8),
    TOP_BOTTOM((short) 9),
    BOTTOM_TOP((short) 10),
    LEFT_RIGHT((short) 11),
    RIGHT_LEFT((short) 12);

    private final short value;

    DirectionClassical(short value) {
        this.value = value;
    }

    /**
     * Maps 1 to 12 through an explicit switch rather than the stored values. 0 and any other short
     * outside that range, such as 13 or -1, fall through to NONE, so a new constant also needs its
     * own case here.
     */
    public static DirectionClassical parse(short val) {
        switch (val) {
            case 1:
                return UP;

            case 2:
                return RIGHT;

            case 3:
                return DOWN;

            case 4:
                return LEFT;

            case 5:
                return HORIZONTAL_CENTER;

            case 6:
                return HORIZONTAL_EDGE;

            case 7:
                return VERTICAL_CENTER;

            case 8:
                return VERTICAL_EDGE;

            case 9:
                return TOP_BOTTOM;

            case 10:
                return BOTTOM_TOP;

            case 11:
                return LEFT_RIGHT;

            case 12:
                return RIGHT_LEFT;

            default:
                return NONE;
        }
    }

    public short toShort() {
        return value;
    }
}
