/*
 * Registers car drawables as DataTextureClassical entries sorted into six color groups, and hands
 * them to table setup. initResource gives the 28 built-in drawables ids 1 to 28. It then adds
 * entries for items unlocked by the stored classical score, with ids placed past the built-in ones
 * and flagged true. The one shared instance is built by createInstance and read by getInstance,
 * which returns null until createInstance has run. getResource picks a fixed number of entries per
 * group for a new table, and getTextureData looks an entry up by id when a saved table is
 * restored.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.R;
import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.database.Database;
import com.calrania.cars.model.ObjectID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceTexturesClassical {


    /**
     * Number of entries each group supplies to a table; the six sizes add up to 28, matching
     * drawableIds.
     */
    public enum MaxSizeGroup {
        RED((short) 5),
        YELLOW((short) 5),
        PINK((short) 5),
        GREEN((short) 5),
        BLUE((short) 4),
        ORANGE((short) 4);

        final short value;

        MaxSizeGroup(short value) {
            this.value = value;
        }

        static short getValue(TextureGroupID textureGroupID) {
            switch (textureGroupID) {
                case RED_ID:
                    return RED.value;

                case YELLOW_ID:
                    return YELLOW.value;

                case PINK_ID:
                    return PINK.value;

                case GREEN_ID:
                    return GREEN.value;

                case BLUE_ID:
                    return BLUE.value;

                case ORANGE_ID:
                    return ORANGE.value;

                // NONE and any other id map to 0, so such a group contributes no entries.
                default:
                    return TextureGroupID.NONE.value;
            }
        }
    }

    public enum TextureGroupID {
        NONE((short) 0),
        RED_ID((short) 1),
        YELLOW_ID((short) 2),
        PINK_ID((short) 3),
        GREEN_ID((short) 4),
        BLUE_ID((short) 5),
        ORANGE_ID((short) 6);

        public final short value;

        TextureGroupID(short value) {
            this.value = value;
        }
    }

    /**
     * groups holds every entry of each color, built-in and unlocked; mapTextureDrawable indexes
     * the same entries by object id.
     */
    private HashMap<TextureGroupID, List<DataTextureClassical>> groups;
    private HashMap<ObjectID, DataTextureClassical> mapTextureDrawable;

    private static ResourceTexturesClassical textureResource;

    public ResourceTexturesClassical() {
        this.mapTextureDrawable = new HashMap<>();
        this.groups = new HashMap<>();
    }

    public static void createInstance() {
        if (textureResource == null) {
            textureResource = new ResourceTexturesClassical();
            textureResource.initResource();
        }
    }

    public static ResourceTexturesClassical getInstance() {
        return textureResource;
    }

    /**
     * Rebuilding reads the score again, so items unlocked since the last build join their groups.
     */
    public void refreshResource() {
        groups.clear();
        initResource();
    }

    private void initResource() {
        int[] drawableIds =
                {R.drawable.car_front_1, R.drawable.car_front_2, R.drawable.car_front_3, R.drawable.car_front_4,
                        R.drawable.car_front_5, R.drawable.car_front_6, R.drawable.car_front_7, R.drawable.car_front_8,
                        R.drawable.car_front_9, R.drawable.car_front_10, R.drawable.car_front_11, R.drawable.car_front_12,
                        R.drawable.car_front_13, R.drawable.car_front_14, R.drawable.car_front_15, R.drawable.car_front_16,
                        R.drawable.car_front_17, R.drawable.car_front_18, R.drawable.car_front_19, R.drawable.car_front_20,
                        R.drawable.car_front_21, R.drawable.car_front_22, R.drawable.car_front_23, R.drawable.car_front_24,
                        R.drawable.car_front_25, R.drawable.car_front_26, R.drawable.car_front_27, R.drawable.car_front_28};

        TextureGroupID[] textureGroupIDS = TextureGroupID.values();

        // The pre-increment makes base IDs run from 1 to 28. drawValueIndex walks drawableIds in
        // group declaration order.
        short objectValueIndex = 0;
        short drawValueIndex = 0;
        for (TextureGroupID textureGroupID : textureGroupIDS) {
            if (textureGroupID.equals(TextureGroupID.NONE))
                continue;

            List<DataTextureClassical> list = groups.get(textureGroupID);
            if (list == null)
                list = new ArrayList<>();
            // The group sizes use up drawableIds exactly: RED takes indices 0–4, YELLOW 5–9, PINK
            // 10–14, GREEN 15–19, BLUE 20–23 and ORANGE 24–27.
            short max = MaxSizeGroup.getValue(textureGroupID);
            for (short i = 0; i < max; i++) {
                ObjectID objectID = new ObjectID(++objectValueIndex);
                DataTextureClassical dataTexture = new DataTextureClassical(objectID, drawableIds[drawValueIndex++], textureGroupID, false);
                list.add(dataTexture);
                mapTextureDrawable.put(objectID, dataTexture);
            }
            groups.put(textureGroupID, list);
        }

        Database database = Database.getInstance();
        int score = database.getScore(ConstShort.CLASSICAL_GAME_ID);
        UnlockItemGameClassicalList unlockItemGameClassicalList = UnlockItemGameClassicalList.getInstance();
        List<UnlockItemGameClassicalList.UnlockItemGameClassical> listItems = unlockItemGameClassicalList.getUnlockItemsClassical(score);
        // With nothing unlocked at this score, only the built-in entries exist.
        if (listItems.isEmpty())
            return;

        List<DataTextureClassical> list;
        for (UnlockItemGameClassicalList.UnlockItemGameClassical unlockItemGameClassical : listItems) {
            if (unlockItemGameClassical.isLock())
                continue;

            // Unlocked ids are shifted past the built-in ones: objectValueIndex is 28 here, so an
            // item whose id is 3 becomes 31.
            ObjectID objectId = new ObjectID((short) (unlockItemGameClassical.getObjectId().toShort() + objectValueIndex));
            DataTextureClassical dataTexture = new DataTextureClassical(objectId, unlockItemGameClassical.getImageResId(), unlockItemGameClassical.getGroupId(), true);
            // The item's group must be one of the six filled above, because NONE has no list and
            // list.add would then be called on null.
            list = groups.get(unlockItemGameClassical.getGroupId());
            mapTextureDrawable.put(objectId, dataTexture);
            list.add(dataTexture);
        }
    }

    /**
     * Returns a new list, so callers such as InitTableTextures can remove from it without changing
     * groups. Each group list is sorted in place by DataTextureClassical's ordering and its first
     * max entries are taken, so that ordering decides whether built-in or unlocked entries are
     * used. Every group holds at least max entries because initResource adds max built-ins. Group
     * order follows HashMap iteration.
     */
    ArrayList<DataTextureClassical> getResource() {
        ArrayList<DataTextureClassical> arrayList = new ArrayList<>();
        for (TextureGroupID textureGroupID : groups.keySet()) {
            List<DataTextureClassical> list = groups.get(textureGroupID);
            Collections.sort(list);

            short max = MaxSizeGroup.getValue(textureGroupID);
            for (short i = 0; i < max; i++) {
                arrayList.add(list.get(i));
            }
        }

        return arrayList;
    }

    /**
     * Returns null for an id that was never registered.
     */
    DataTextureClassical getTextureData(ObjectID objectID) {
        return mapTextureDrawable.get(objectID);
    }
}
