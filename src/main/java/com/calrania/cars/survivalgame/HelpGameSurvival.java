/*
 * Holds how many time and brake helps the player has and whether the time help was used in the
 * current game; initDefaultValue refills depleted counts and clears the used flag.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.model.HelpGame;

public class HelpGameSurvival extends HelpGame {

    private static final short MIN_QUANTITY_HELP_TIME = 2;
    private static final short MIN_QUANTITY_HELP_BRAKE = 2;

    private short quantityHelpTime;
    private short quantityHelpBrake;
    private boolean isUsedHelpTime;

    public HelpGameSurvival(){
    }

    public HelpGameSurvival(short quantityHelpTime, short quantityHelpBrake, boolean isUsedHelpTime) {
        this.quantityHelpTime = quantityHelpTime;
        this.quantityHelpBrake = quantityHelpBrake;
        this.isUsedHelpTime = isUsedHelpTime;
    }

    public short getQuantityHelpTime() {
        return quantityHelpTime;
    }

    public short getQuantityHelpBrake() {
        return quantityHelpBrake;
    }

    public void setQuantityHelpTime(short quantityHelpTime) {
        this.quantityHelpTime = quantityHelpTime;
    }

    public void setQuantityHelpBrake(short quantityHelpBrake) {
        this.quantityHelpBrake = quantityHelpBrake;
    }

    @Override
    public void initDefaultValue(int level) {
        // A count at zero or below gets 2 added, so 0 becomes 2 and -1 becomes 1; positive counts
        // stay as they are.
        if (quantityHelpTime <= 0){
            quantityHelpTime += MIN_QUANTITY_HELP_TIME;
        }
        if (quantityHelpBrake <= 0){
            quantityHelpBrake += MIN_QUANTITY_HELP_BRAKE;
        }
        isUsedHelpTime = false;
    }

    public boolean isUsedHelpTime() {
        return isUsedHelpTime;
    }

    public void setUsedHelpTime(boolean usedHelpTime) {
        isUsedHelpTime = usedHelpTime;
    }
}
