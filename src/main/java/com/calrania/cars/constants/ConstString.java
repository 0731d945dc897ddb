/*
 * String keys shared across the game for orientation, victory, game id, scores, rewarded counts
 * and first-start flags. Each value matches its constant's name except AMOUNT_REWARDED, whose text
 * is COUNT_REWARDED, so anything stored under that key uses the latter text.
 */
package com.calrania.cars.constants;

public class ConstString
{
    public static final String CURRENT_SCREEN_ORIENTATION = "CURRENT_SCREEN_ORIENTATION";
    public static final String IS_VICTORY_GAME = "IS_VICTORY_GAME";
    public static final String GAME_ID = "GAME_ID";
    public static final String SCORE_PRE_LEVEL = "SCORE_PRE_LEVEL";

    public static final String AMOUNT_REWARDED = "COUNT_REWARDED";
    public static final String BONUS_SCORE = "BONUS_SCORE";
    public static final String NEED_CONFIRM_SHOW_AD_DIALOG = "NEED_CONFIRM_SHOW_AD_DIALOG";
    public static final String SCREEN_ORIENTATION = "SCREEN_ORIENTATION";

    public static final String IS_FIRST_START_VERSION_2_0 = "IS_FIRST_START_VERSION_2_0";
}
