/*
 * Holds the survival mode's six unlockable upgrades as one shared list: three brake levels, then
 * three extra-time levels, each with a score needed to unlock it. initList adds each kind in
 * rising score order. The two lookups scan the whole list and keep the last item of their kind
 * that the score reaches, and that order is why the result is the highest level unlocked.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.R;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.UnlockItemGame;
import com.calrania.cars.model.UnlockItemGameList;

public class UnlockItemGameSurvivalList extends UnlockItemGameList {
    private static UnlockItemGameSurvivalList object;

    @Override
    protected void initList() {
        short id = 0;
        // ++id gives the items ids 1 to 6 in the order they are added; the brake levels need
        // 2,000, 3,000 and 6,000 points.
        add(new UnlockItemGameBreak(new ObjectID(++id), false, 2_000, R.drawable.brake_level_1, (short) 1_000, (short) 2_000));
        add(new UnlockItemGameBreak(new ObjectID(++id), false, 3_000, R.drawable.brake_level_2, (short) 1_500, (short) 2_500));
        add(new UnlockItemGameBreak(new ObjectID(++id), false, 6_000, R.drawable.brake_level_3, (short) 2_000, (short) 3_000));

        // The extra-time levels need 9,000, 12,000 and 15,000 points, and the extra times of 8,000
        // to 12,000 all fit in a short, whose maximum is 32,767.
        add(new UnlockItemGameHelpTime(new ObjectID(++id), false, 9_000, R.drawable.add_time_level_1, (short) 8_000));
        add(new UnlockItemGameHelpTime(new ObjectID(++id), false, 12_000, R.drawable.add_time_level_2, (short) 10_000));
        add(new UnlockItemGameHelpTime(new ObjectID(++id), false, 15_000, R.drawable.add_time_level_3, (short) 12_000));
    }

    /**
     * The list is built once; getInstance returns null until this has run.
     */
    public static void createInstance() {
        if (object == null) {
            object = new UnlockItemGameSurvivalList();
        }
    }

    public static UnlockItemGameSurvivalList getInstance() {
        return object;
    }

    private UnlockItemGameSurvivalList() {
    }

    /**
     * With a score of 10,000 only the 9,000 item qualifies, so id 4 is returned; any score below
     * 9,000 returns null.
     */
    public UnlockItemGameHelpTime getLastUnlockItemGameHelpTime(int score) {
        UnlockItemGameHelpTime lastItem = null;
        for (UnlockItemGame game : this) {
            if (game instanceof UnlockItemGameHelpTime) {
                if (score >= game.getNeedScore()) {
                    lastItem = (UnlockItemGameHelpTime) game;
                }
            }
        }

        return lastItem;
    }

    /**
     * With a score of 5,000 the 2,000 and 3,000 items qualify, and the later one, id 2, is
     * returned; below 2,000 the result is null.
     */
    public UnlockItemGameBreak getLastUnlockItemGameBreak(int score) {
        UnlockItemGameBreak lastItem = null;
        for (UnlockItemGame game : this) {
            if (game instanceof UnlockItemGameBreak) {
                if (score >= game.getNeedScore()) {
                    lastItem = (UnlockItemGameBreak) game;
                }
            }
        }

        return lastItem;
    }


    /**
     * Inner non-static classes need an enclosing list instance, which initList supplies.
     */
    public class UnlockItemGameBreak extends UnlockItemGame {
        private final short timeInMillsSlowDown;
        private final short timeAcceleration;

        UnlockItemGameBreak(ObjectID id, boolean isLock, int needScore, int imageResId, short timeInMillsSlowDown, short timeAcceleration) {
            super(id, isLock, needScore, imageResId);
            this.timeInMillsSlowDown = timeInMillsSlowDown;
            this.timeAcceleration = timeAcceleration;
        }

        public short getTimeInMillsSlowDown() {
            return timeInMillsSlowDown;
        }

        public short getTimeAcceleration() {
            return timeAcceleration;
        }
    }

    public class UnlockItemGameHelpTime extends UnlockItemGame {
        private final short addTimeInMills;

        UnlockItemGameHelpTime(ObjectID id, boolean isLock, int needScore, int imageResId, short addTimeInMills) {
            super(id, isLock, needScore, imageResId);
            this.addTimeInMills = addTimeInMills;
        }

        public short getAddTimeInMills() {
            return addTimeInMills;
        }
    }

}
