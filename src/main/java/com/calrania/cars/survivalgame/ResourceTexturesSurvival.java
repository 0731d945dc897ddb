/*
 * Keeps one shared table of 30 car sprites, each paired with its wheel positions for a car facing
 * right and for one facing left. createInstance must run first: until then getInstance returns
 * null. The table is filled once, with keys 1 to 30 taken in the order of the drawable array.
 * getWheelDataRight and getWheelDataLeft pick the wheel values for each key, and the package-level
 * getters read the finished map.
 */
package com.calrania.cars.survivalgame;

import com.calrania.cars.R;
import com.calrania.cars.model.ObjectID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceTexturesSurvival {
    /**
     * Stays null until createInstance runs; after that it always holds the same instance.
     */
    private static ResourceTexturesSurvival textureResource;

    private HashMap<ObjectID, DataTextureSurvival> map = new HashMap<>();

    private ResourceTexturesSurvival() {
    }

    /**
     * A second call does nothing, so initResource fills the map only once.
     */
    public static void createInstance() {
        if (textureResource == null) {
            textureResource = new ResourceTexturesSurvival();
            textureResource.initResource();
        }
    }

    public static ResourceTexturesSurvival getInstance() {
        return textureResource;
    }

    private void initResource() {
        int[] idArray = {
                R.drawable.car_side_1,
                R.drawable.car_side_2,
                R.drawable.car_side_3,
                R.drawable.car_side_4,
                R.drawable.car_side_5,
                R.drawable.car_side_6,
                R.drawable.car_side_7,
                R.drawable.car_side_8,
                R.drawable.car_side_9,
                R.drawable.car_side_10,
                R.drawable.car_side_11,
                R.drawable.car_side_12,
                R.drawable.car_side_13,
                R.drawable.car_side_14,
                R.drawable.car_side_15,
                R.drawable.car_side_16,
                R.drawable.car_side_17,
                R.drawable.car_side_18,
                R.drawable.car_side_19,
                R.drawable.car_side_20,
                R.drawable.car_side_21,
                R.drawable.car_side_22,
                R.drawable.car_side_23,
                R.drawable.car_side_24,
                R.drawable.car_side_25,
                R.drawable.car_side_26,
                R.drawable.car_side_27,
                R.drawable.car_side_28,
                R.drawable.car_side_29,
                R.drawable.car_side_30
        };

        // i goes up before each use, so the first drawable gets key 1 and the thirtieth gets key
        // 30, which matches the 1 to 30 range both wheel lookups cover; for example car_side_3
        // gets key 3 and falls in the 1 to 3 wheel group.
        short i = 0;
        for (int id : idArray) {
            i++;
            ObjectID key = new ObjectID(i);
            // Both wheel sets are worked out here, once per key, and stored with the texture
            // instead of being looked up on each draw.
            DataTextureSurvival dataTextureSurvival = new DataTextureSurvival(key, id, getWheelDataRight(key), getWheelDataLeft(key));
            // Lookups through getTextureData find an entry only when the ObjectID passed in is
            // equal to this key under ObjectID's own equality.
            map.put(key, dataTextureSurvival);
        }
    }

    /**
     * Returns a new list each call, so callers can change it without touching the map; the order
     * follows HashMap iteration, not key order.
     */
    List<DataTextureSurvival> getTexturesData() {
        return new ArrayList<>(map.values());
    }

    /**
     * Returns null for any id outside the 30 keys added in initResource.
     */
    DataTextureSurvival getTextureData(ObjectID id) {
        return map.get(id);
    }

    /**
     * Keys share wheel values in groups of three, and any key outside 1 to 30 gets null; for
     * example key 14 falls in the 13 to 15 group and gets frontX 0.769, frontY 0.743, rearX 0.224,
     * rearY 0.743.
     */
    private WheelsPosition getWheelDataRight(ObjectID id) {
        if (id.toShort() == 1 || id.toShort() == 2 || id.toShort() == 3) {
            return new WheelsPosition(0.812f, 0.72f, 0.173f, 0.73f);
        } else if (id.toShort() == 4 || id.toShort() == 5 || id.toShort() == 6) {
            return new WheelsPosition(0.772f, 0.74f, 0.177f, 0.74f);
        } else if (id.toShort() == 7 || id.toShort() == 8 || id.toShort() == 9) {
            return new WheelsPosition(0.788f, 0.76f, 0.192f, 0.76f);
        } else if (id.toShort() == 10 || id.toShort() == 11 || id.toShort() == 12) {
            return new WheelsPosition(0.78f, 0.74f, 0.195f, 0.74f);
        } else if (id.toShort() == 13 || id.toShort() == 14 || id.toShort() == 15) {
            return new WheelsPosition(0.769f, 0.743f, 0.224f, 0.743f);
        } else if (id.toShort() == 16 || id.toShort() == 17 || id.toShort() == 18) {
            return new WheelsPosition(0.75f, 0.731f, 0.19f, 0.731f);
        } else if (id.toShort() == 19 || id.toShort() == 20 || id.toShort() == 21) {
            return new WheelsPosition(0.812f, 0.745f, 0.236f, 0.745f);
        } else if (id.toShort() == 22 || id.toShort() == 23 || id.toShort() == 24) {
            return new WheelsPosition(0.805f, 0.745f, 0.222f, 0.745f);
        } else if (id.toShort() == 25 || id.toShort() == 26 || id.toShort() == 27) {
            return new WheelsPosition(0.802f, 0.735f, 0.198f, 0.735f);
        } else if (id.toShort() == 28 || id.toShort() == 29 || id.toShort() == 30) {
            return new WheelsPosition(0.794f, 0.735f, 0.207f, 0.735f);
        }

        return null;
    }

    /**
     * Uses the same groups of three as getWheelDataRight with the same Y values, while each X is
     * close to 1 minus the right-facing one; for example group 1 turns 0.812 into 0.188 and 0.173
     * into 0.827.
     */
    private WheelsPosition getWheelDataLeft(ObjectID id) {
        if (id.toShort() == 1 || id.toShort() == 2 || id.toShort() == 3) {
            return new WheelsPosition(0.188f, 0.72f, 0.827f, 0.73f);
        } else if (id.toShort() == 4 || id.toShort() == 5 || id.toShort() == 6) {
            return new WheelsPosition(0.227f, 0.74f, 0.825f, 0.74f);
        } else if (id.toShort() == 7 || id.toShort() == 8 || id.toShort() == 9) {
            return new WheelsPosition(0.211f, 0.76f, 0.807f, 0.76f);
        } else if (id.toShort() == 10 || id.toShort() == 11 || id.toShort() == 12) {
            return new WheelsPosition(0.221f, 0.74f, 0.804f, 0.74f);
        } else if (id.toShort() == 13 || id.toShort() == 14 || id.toShort() == 15) {
            return new WheelsPosition(0.232f, 0.743f, 0.7765f, 0.743f);
        } else if (id.toShort() == 16 || id.toShort() == 17 || id.toShort() == 18) {
            return new WheelsPosition(0.248f, 0.731f, 0.809f, 0.731f);
        } else if (id.toShort() == 19 || id.toShort() == 20 || id.toShort() == 21) {
            return new WheelsPosition(0.188f, 0.745f, 0.763f, 0.745f);
        } else if (id.toShort() == 22 || id.toShort() == 23 || id.toShort() == 24) {
            return new WheelsPosition(0.195f, 0.745f, 0.778f, 0.745f);
        } else if (id.toShort() == 25 || id.toShort() == 26 || id.toShort() == 27) {
            return new WheelsPosition(0.198f, 0.735f, 0.802f, 0.735f);
        } else if (id.toShort() == 28 || id.toShort() == 29 || id.toShort() == 30) {
            return new WheelsPosition(0.207f, 0.735f, 0.794f, 0.735f);
        }

        return null;
    }
}
