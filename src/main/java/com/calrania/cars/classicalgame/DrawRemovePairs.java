/*
 * Removes matched textures from the shared map and plays a scale pulse on them before reporting
 * eventDraw. prepareToDraw takes each index entry out of the event's data list, leaving it empty,
 * and moves its texture from the map into a local list. It then queues two scale phases, 1 up to
 * 1.8 and 1.8 down to 0, both with 0.1. update applies the current value of the first unfinished
 * phase to every removed texture. Once both phases are gone, draw reports eventDraw and marks
 * itself for destruction.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.draw.DrawObject;
import com.calrania.cars.graphic.Texture;
import com.calrania.cars.model.ObjectID;
import com.calrania.cars.model.UpdateValue;
import com.calrania.cars.view.GameView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DrawRemovePairs extends DrawObject {
    private final List<Texture> removeTexture = new ArrayList<>();
    private final List<UpdateValue> updateValues = new ArrayList<>();

    DrawRemovePairs(ConcurrentHashMap<ObjectID, Texture> textureMap, EventDraw eventDraw, EventDrawListener eventDrawListener) {
        super(textureMap, eventDraw, eventDrawListener);
    }

    @Override
    public void draw() {
        for (Texture texture : removeTexture) {
            texture.draw();
        }

        if (updateValues.isEmpty()) {
            eventDrawListener.eventDrawObject(eventDraw);
            readyToDestroy();
        }
    }

    @Override
    public void prepareToDraw(GameView gameView) {
        super.prepareToDraw(gameView);

        @SuppressWarnings("unchecked") List<TableObjects.IndexData> data = (List<TableObjects.IndexData>) eventDraw.getData();
        while (!data.isEmpty()) {
            // If an entry's texture is already gone from the map, it marks itself ready and for
            // destruction at once, with no phase or report; textures taken before that point stay
            // out of the map.
            if (!remove(data.remove(0))) {
                readyToDraw();
                readyToDestroy();
                return;
            }
        }

        updateValues.add(new UpdateValue(UpdateValue.UpdateValueMode.SUMMARIZE, 1f, 1.8f, 0.1f));
        updateValues.add(new UpdateValue(UpdateValue.UpdateValueMode.SUBTRACT, 1.8f, 0f, 0.1f));

        readyToDraw();
    }

    private boolean remove(TableObjects.IndexData indexData) {
        Texture texture = textureMap.remove(indexData.getObjectId());
        if (texture == null) {
            return false;
        }
        texture.setBackgroundColor(255, 255, 255, 0.01f);
        removeTexture.add(texture);

        return true;
    }

    @Override
    public void update(int timeElapsed) {
        // The break keeps later phases waiting. When a phase ends it is removed and the loop goes
        // on, so the next phase starts in that same update.
        for (Iterator<UpdateValue> iterator = updateValues.iterator(); iterator.hasNext(); ) {
            UpdateValue updateValue = iterator.next();
            updateValue.update();
            for (Texture texture : removeTexture) {
                texture.scale(updateValue.getCurrentValue());
            }
            if (updateValue.isEnd()) {
                iterator.remove();
            } else {
                break;
            }
        }
    }
}
