/*
 * Builds one Texture per table object and stores it in the shared texture map keyed by object id,
 * then tells the listener that the objects' textures exist. Which texture each object gets comes
 * from one of two sources. With a group map, each group takes the next entry from
 * ResourceTexturesClassical.getResource, so every member of a group shares one look. With a saved
 * TableDataList, each row names its texture id directly. All the work happens in prepareToDraw,
 * and draw and update do nothing.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.Size;
import com.calrania.cars.util.TextureCache;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InitTableTextures extends DrawObject {
    /**
     * Holds one object's cell and drawable until prepareToDraw has set carSize, which create reads
     * along with the inherited sizes and paddings, so create only runs after that point.
     */
    private class CreateTextureData {
        private ObjectID objectId;
        private ObjectID textureId;
        private short row;
        private short column;
        private int drawable;

        CreateTextureData(ObjectID objectId, ObjectID textureId, short row, short column, int drawable) {
            this.objectId = objectId;
            this.textureId = textureId;
            this.row = row;
            this.column = column;
            this.drawable = drawable;
        }

        Texture create() {
            int textureDataId = TextureCache.loadTexture(resources, drawable);
            Texture texture = new Texture(textureId, textureDataId, surfaceSize, carSize);
            // Centers the car inside its cell: with a cell width of 100 the car is 85 wide, so
            // column 2 gives 200 + paddingLeft + 7.5.
            float pX = column * objectSize.getWidth() + paddingLeft + (objectSize.getWidth() - carSize.getWidth()) / 2f;
            float pY = row * objectSize.getHeight() + paddingTop + (objectSize.getHeight() - carSize.getHeight()) / 2f;
            texture.setPosition(pX, pY);
            return texture;
        }
    }

    private Size carSize;
    private final HashMap<ObjectID, List<TableObjects.IndexData>> groupMap;
    private final TableDataSave.TableDataList tableDataList;
    private List<CreateTextureData> createTextureDataList;

    /**
     * Each constructor fills one source and leaves the other null; prepareToDraw checks groupMap
     * first.
     */
    InitTableTextures(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDraw eventDraw, EventDrawListener eventDrawListener, TableDataSave.TableDataList tableDataList) {
        super(textureMap, eventDraw, eventDrawListener);
        this.createTextureDataList = new ArrayList<>();
        this.groupMap = null;
        this.tableDataList = tableDataList;
    }

    InitTableTextures(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDraw eventDraw, EventDrawListener eventDrawListener, HashMap<ObjectID, List<TableObjects.IndexData>> groupMap) {
        super(textureMap, eventDraw, eventDrawListener);
        this.createTextureDataList = new ArrayList<>();
        this.groupMap = groupMap;
        tableDataList = null;
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);
        // Clearing first keeps textures from an earlier table out of the shared map.
        this.textureMap.clear();
        // The car is 85% of the cell width and 70% as tall as it is wide: a 100-wide cell gives 85
        // by 59.5.
        float width = 0.85f * objectSize.getWidth();
        float height = 0.7f * width;
        carSize = new Size(width, height);
        ResourceTexturesClassical resourceTextures = ResourceTexturesClassical.getInstance();
        if (groupMap != null) {
            ArrayList<DataTextureClassical> textureClassicalArrayList = resourceTextures.getResource();
            for (ObjectID key : groupMap.keySet()) {
                // remove(0) hands each group a different texture entry, so there must be no more
                // groups than entries in the list, or remove throws once it is empty.
                DataTextureClassical textureClassical = textureClassicalArrayList.remove(0);
                List<TableObjects.IndexData> list = groupMap.get(key);
                for (TableObjects.IndexData indexData : list) {
                    CreateTextureData createTextureData = new CreateTextureData(indexData.getObjectId(), textureClassical.getTextureId(), indexData.getRow(), indexData.getColumn(), textureClassical.getResourceId());
                    this.createTextureDataList.add(createTextureData);
                }
            }
        } else if (tableDataList != null) {
            for (TableDataSave tableDataSave : tableDataList) {
                // The saved texture id must be registered in ResourceTexturesClassical, since an
                // unknown id returns null here.
                DataTextureClassical textureClassical = resourceTextures.getTextureData(tableDataSave.getTextureId());
                CreateTextureData createTextureData = new CreateTextureData(tableDataSave.getObjectId(), textureClassical.getTextureId(), tableDataSave.getRow(), tableDataSave.getColumn(), textureClassical.getResourceId());
                this.createTextureDataList.add(createTextureData);
            }
        }

        for (CreateTextureData createTextureData : this.createTextureDataList) {
            textureMap.put(createTextureData.objectId, createTextureData.create());
        }

        // The listener is told before the object marks itself ready to draw and ready to be
        // destroyed.
        this.eventDrawListener.eventDrawObject(ConstShort.OBJECTS_TEXTURE_CREATED);
        readyToDraw();
        readyToDestroy();
    }

    @Override
    public void draw() {
    }

    @Override
    public void update(int deltaTime) {
    }
}
