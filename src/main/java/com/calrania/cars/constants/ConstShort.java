/*
 * Short codes shared across the game for object and pair progress events, the two game-mode ids,
 * screen orientations, rewarded outcomes and requests, and a braking end signal. No two constants
 * share a value, and 6 and 10 are unused, so each code maps to exactly one meaning.
 */
package com.calrania.cars.constants;

public class ConstShort
{
    public static final short OBJECTS_TEXTURE_CREATED = 1;
    public static final short OBJECTS_IN_POSITION = 2;
    public static final short PAIRS_CONNECTED = 3;
    public static final short PAIRS_REMOVED = 4;
    public static final short STARTED_SURVIVAL_GAME = 5;
    public static final short TABLE_OBJECTS_REFRESHED = 8;
    public static final short ALL_PAIRS_FOUND = 9;
    public static final short OBJECT_POSITION_UPDATED = 7;
    public static final short CLASSICAL_GAME_ID = 12;
    public static final short SURVIVAL_GAME_ID = 13;

    public static final short SCREEN_ORIENTATION_LANDSCAPE = 14;
    public static final short SCREEN_ORIENTATION_PORTRAIT = 15;

    /**
     * Success and failure results of a rewarded request come as a pair, separate from the request
     * codes below.
     */
    public static final short FAILED_GETS_REWARDED = 21;
    public static final short SUCCESS_GETS_REWARDED = 20;

    public static final short GET_REWARDED_BREAK = 19;
    public static final short GET_REWARDED_TIME = 18;
    public static final short GET_REWARDED_REFRESH_TABLE = 17;
    public static final short GET_HINT_REWARDED = 16;

    public static final short BRAKE_CARS_END = 11;
}
