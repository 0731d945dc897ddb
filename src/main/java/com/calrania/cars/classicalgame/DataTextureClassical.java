package com.calrania.cars.classicalgame;

import com.calrania.cars.model.DataTexture;
import com.calrania.cars.model.ObjectID;

public class DataTextureClassical extends DataTexture implements Comparable<DataTexture>{
    private ResourceTexturesClassical.TextureGroupID groupId;
    private boolean isNewItem;

     DataTextureClassical(ObjectID textureId, int resourceId, ResourceTexturesClassical.TextureGroupID groupId, boolean isNewItem) {
        super(textureId, resourceId);
        this.groupId = groupId;
        this.isNewItem = isNewItem;
    }

     ResourceTexturesClassical.TextureGroupID getGroupId() {
        return groupId;
    }

    /**
     * Only isNewItem decides the order: a new item sorts before an old one, and two items of one
     * kind compare equal.
     */
    @Override
    public int compareTo(DataTexture o) {
        // The other object must be a DataTextureClassical, or the cast throws ClassCastException.
        DataTextureClassical data = (DataTextureClassical) o;
        if (isNewItem != data.isNewItem) {
            if (data.isNewItem) {
                return 1;
            }
            return -1;
        } else {
            return 0;
        }
    }
}
