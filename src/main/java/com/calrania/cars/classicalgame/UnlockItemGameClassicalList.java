/*
 * Keeps the classical mode's unlockable car images in one shared list. initList fills it with 28
 * entries in a fixed order, each pairing a drawable with a colour group and a rising score
 * threshold. getUnlockItemsClassical returns fresh copies on every call, with each copy's lock
 * flag set from a given score. getInstance returns null until createInstance has run. TempValue
 * only carries drawable/group pairs from the literal table into the loop that builds the real
 * items.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.R;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.UnlockItemGame;
import com.calrania.cars.model.UnlockItemGameList;

import java.util.ArrayList;
import java.util.List;

public class UnlockItemGameClassicalList
    extends UnlockItemGameList
{
    /**
     * Shared instance; it stays null until createInstance runs, and later createInstance calls
     * keep the first instance instead of replacing it.
     */
    private static UnlockItemGameClassicalList object = null;
    public static void createInstance () {
        if (object == null) {
            object = new UnlockItemGameClassicalList();
        }
    }

    public static UnlockItemGameClassicalList getInstance() {
        return object;
    }

    @Override
    protected void initList() {
        // Each row of six pairs drawables with colour groups in the order red, yellow, pink,
        // green, blue, orange, and the last row stops after green, giving 28 entries. The order of
        // this list decides each entry's id and score threshold in the loop below.
        List<TempValue> list = new ArrayList<>();
        list.add(new TempValue(R.drawable.new_car_front_1,  ResourceTexturesClassical.TextureGroupID.RED_ID));
        list.add(new TempValue(R.drawable.new_car_front_6,  ResourceTexturesClassical.TextureGroupID.YELLOW_ID));
        list.add(new TempValue(R.drawable.new_car_front_11, ResourceTexturesClassical.TextureGroupID.PINK_ID));
        list.add(new TempValue(R.drawable.new_car_front_16, ResourceTexturesClassical.TextureGroupID.GREEN_ID));
        list.add(new TempValue(R.drawable.new_car_front_21, ResourceTexturesClassical.TextureGroupID.BLUE_ID));
        list.add(new TempValue(R.drawable.new_car_front_25, ResourceTexturesClassical.TextureGroupID.ORANGE_ID));

        list.add(new TempValue(R.drawable.new_car_front_2,  ResourceTexturesClassical.TextureGroupID.RED_ID));
        list.add(new TempValue(R.drawable.new_car_front_7,  ResourceTexturesClassical.TextureGroupID.YELLOW_ID));
        list.add(new TempValue(R.drawable.new_car_front_12, ResourceTexturesClassical.TextureGroupID.PINK_ID));
        list.add(new TempValue(R.drawable.new_car_front_17, ResourceTexturesClassical.TextureGroupID.GREEN_ID));
        list.add(new TempValue(R.drawable.new_car_front_22, ResourceTexturesClassical.TextureGroupID.BLUE_ID));
        list.add(new TempValue(R.drawable.new_car_front_26, ResourceTexturesClassical.TextureGroupID.ORANGE_ID));

        list.add(new TempValue(R.drawable.new_car_front_3,  ResourceTexturesClassical.TextureGroupID.RED_ID));
        list.add(new TempValue(R.drawable.new_car_front_8,  ResourceTexturesClassical.TextureGroupID.YELLOW_ID));
        list.add(new TempValue(R.drawable.new_car_front_13, ResourceTexturesClassical.TextureGroupID.PINK_ID));
        list.add(new TempValue(R.drawable.new_car_front_18, ResourceTexturesClassical.TextureGroupID.GREEN_ID));
        list.add(new TempValue(R.drawable.new_car_front_23, ResourceTexturesClassical.TextureGroupID.BLUE_ID));
        list.add(new TempValue(R.drawable.new_car_front_27, ResourceTexturesClassical.TextureGroupID.ORANGE_ID));

        list.add(new TempValue(R.drawable.new_car_front_4,  ResourceTexturesClassical.TextureGroupID.RED_ID));
        list.add(new TempValue(R.drawable.new_car_front_9,  ResourceTexturesClassical.TextureGroupID.YELLOW_ID));
        list.add(new TempValue(R.drawable.new_car_front_14, ResourceTexturesClassical.TextureGroupID.PINK_ID));
        list.add(new TempValue(R.drawable.new_car_front_19, ResourceTexturesClassical.TextureGroupID.GREEN_ID));
        list.add(new TempValue(R.drawable.new_car_front_24, ResourceTexturesClassical.TextureGroupID.BLUE_ID));
        list.add(new TempValue(R.drawable.new_car_front_28, ResourceTexturesClassical.TextureGroupID.ORANGE_ID));

        list.add(new TempValue(R.drawable.new_car_front_5,  ResourceTexturesClassical.TextureGroupID.RED_ID));
        list.add(new TempValue(R.drawable.new_car_front_10, ResourceTexturesClassical.TextureGroupID.YELLOW_ID));
        list.add(new TempValue(R.drawable.new_car_front_15, ResourceTexturesClassical.TextureGroupID.PINK_ID));
        list.add(new TempValue(R.drawable.new_car_front_20, ResourceTexturesClassical.TextureGroupID.GREEN_ID));

        // Ids start at 1 because index is incremented before it is used. Thresholds start at 5,000
        // and grow by 10,000 per entry, so entry 1 needs 5,000, entry 2 needs 15,000 and entry 28
        // needs 275,000. Every entry is created locked.
        short index = 0;
        int needScore = 5_000;
        for (TempValue value : list) {
            index++;
            add(new UnlockItemGameClassical(new ObjectID(index), true, needScore, value.resId, value.groupId));
            needScore += 10_000;
        }
    }

    /**
     * Copies each stored item, so setting the lock flag leaves the shared list unchanged. An item
     * is unlocked when its threshold is at most score: with a score of 15,000, items 1 and 2
     * unlock and item 3 (25,000) stays locked. The cast expects every stored item to be this
     * subclass, which is what initList adds.
     */
    public List<UnlockItemGameClassical> getUnlockItemsClassical(int score) {
        List<UnlockItemGameClassical> list = new ArrayList<>();

        for (UnlockItemGame item : this) {
            UnlockItemGameClassical newItem = new UnlockItemGameClassical((UnlockItemGameClassical) item);
            newItem.setLock(item.getNeedScore() > score);
            list.add(newItem);
        }

        return list;
    }

    /**
     * Unlock item that also records which colour texture group its image belongs to. The copy
     * constructor carries that group over to the copy.
     */
    class UnlockItemGameClassical
            extends UnlockItemGame {
        private ResourceTexturesClassical.TextureGroupID groupId;

        UnlockItemGameClassical(ObjectID id, boolean lock, int needScore, int resId, ResourceTexturesClassical.TextureGroupID groupId) {
            super(id, lock, needScore, resId);
            this.groupId = groupId;
        }

        UnlockItemGameClassical(UnlockItemGameClassical object) {
            super(object);
            this.groupId = object.groupId;
        }

        ResourceTexturesClassical.TextureGroupID getGroupId() {
            return groupId;
        }
    }

    private class TempValue
    {
        private int resId;
        private ResourceTexturesClassical.TextureGroupID groupId;

        TempValue(int resId, ResourceTexturesClassical.TextureGroupID groupId) {
            this.resId = resId;
            this.groupId = groupId;
        }
    }
}
